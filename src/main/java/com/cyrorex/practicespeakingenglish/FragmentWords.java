/*
 * Shows a word list read from a raw text resource, with a letter index, a search box, a random
 * pick and spoken practice, and keeps a done flag for each word. LoadWordsAsync fills words, dict
 * and mapIndex off the UI thread and loads the flags. It then builds AdapterWords and the index
 * buttons on the UI thread; the adapter is null until then, so handlers check it first. Speech
 * results arrive through ShowListenResult or SearchListenResult and set flags, which onPause
 * saves. When the day has changed since the last sync, CheckSyncTime raises Settings.mustSyncData
 * and onResume runs SyncData, which merges server flags and uploads the merged list.
 */
package com.cyrorex.practicespeakingenglish;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class FragmentWords extends Fragment implements View.OnClickListener {
    /**
     * Shared instance handed out by GetInstance and replaced by onCreate.
     */
    static FragmentWords mInstance;

    AdapterWords adapter;
    ArrayList<String> words = new ArrayList<>();
    /**
     * Maps each word to the rest of its source line after the first space, leading space included;
     * a repeated word keeps its last line's text.
     */
    HashMap<String, String> dict = new HashMap<>();
    ListView lvWords;
    EditText txtSearch;
    View rootView;
    /**
     * First letter in lowercase mapped to the position of the first word starting with it;
     * LinkedHashMap keeps the letters in file order, which is the order of the index buttons.
     */
    Map<String, Integer> mapIndex = new LinkedHashMap<>();
    LinearLayout layoutIndex;
    ImageButton btnListenSearch;
    /**
     * Word last chosen for practice; ShowListenResult compares against it, and it is "" after a
     * search by voice.
     */
    String currentWord;
    /**
     * One 0/1 flag per word, in the same order as words; 1 means the word was spoken correctly or
     * marked done by the server.
     */
    private ArrayList<Integer> m_WordsDoneIndex = new ArrayList<Integer>();
    ImageButton btnRandom;
    ImageButton btnClear;
    Random mRandom = new Random();

    @Override
    public void onClick(View v) {
        // Clearing the search removes the filter, because mapIndex holds positions in the full,
        // unfiltered list.
        txtSearch.setText("");
        TextView selectedTextView = (TextView) v;
        // Scrolls to the first word of the tapped letter, e.g. "b" maps to the position of the
        // first word starting with b.
        lvWords.setSelection(mapIndex.get(selectedTextView.getText()));
    }

    /**
     * Creates the fragment lazily on first call and returns the same one afterwards.
     */
    public static FragmentWords GetInstance() {
        if (mInstance == null) {
            mInstance = new FragmentWords();
        }
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation Android recreates this page itself; the recreated one becomes the instance.
        mInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_words, container, false);

        txtSearch = rootView.findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while there is text to clear.
                btnClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);

                if (adapter != null) {
                    // Filtering waits for the adapter, which exists only after the words are
                    // loaded.
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnListenSearch = rootView.findViewById(R.id.btnListenSearch);
        btnListenSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.setText("");
                currentWord = "";
                // Sets the behavior to search mode so the recognized text can be used as a query
                // instead of being compared with a word.
                Common.behavior = Common.Behaviors.Words_search;
                Listen("");
            }
        });

        btnRandom = rootView.findViewById(R.id.btnRandom);
        btnRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The words are loaded once the adapter exists.
                if (adapter == null) return;
                // Picks any index in the full list; writing it into the search box filters the
                // list down to that word through the TextWatcher.
                int i = mRandom.nextInt(words.size());
                txtSearch.setText(words.get(i));
            }
        });

        btnClear = rootView.findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.setText("");
            }
        });

        layoutIndex = rootView.findViewById(R.id.side_index);

        lvWords = rootView.findViewById(R.id.lvWords);

        lvWords.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item is taken from the adapter by position, so it is the right word even
                // while a filter is active.
                currentWord = (String) lvWords.getItemAtPosition(position);
                ((MainActivity) getActivity()).Speak(currentWord);
                // Shows the word's entry from dict, i.e. the source-line text that follows the
                // word.
                Snackbar.make(v, dict.get(currentWord), Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
            }
        });

        new LoadWordsAsync().execute();

        // This runs before onResume, so a day change found here starts a sync on the same
        // start-up.
        CheckSyncTime();

        return rootView;
    }

    @Override
    public void onPause() {
        // Flags are written on every pause, so progress made since the last save is kept even if
        // the process is then ended.
        SaveWordsDoneIndex();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (Settings.mustSyncData) {
            // The flag is cleared before starting, so a later resume does not start a second sync.
            Settings.mustSyncData = false;
            new SyncData().execute("");
        }
        super.onResume();
    }

    void CheckDuplicate() {

        // Logs every word except the last whose final character is a comma.
        for (int i = 0; i < words.size() - 1; i++) {
            String temp = words.get(i);
            if (temp.substring(temp.length() - 1).equals(",")) {
                Log.d(">>>>>>>>>>>>>>>", temp + " " + i);
            }
        }
    }

    private void DisplayIndex() {
        for (String index : mapIndex.keySet()) {
            // One inflated TextView per letter in mapIndex, each using this fragment's onClick to
            // jump.
            TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.side_index_item, null);
            textView.setText(index);
            textView.setOnClickListener(this);
            layoutIndex.addView(textView);
        }
    }

    void ShowListenResult(ArrayList<String> textMatchList) {
        if (textMatchList.isEmpty()) {
            Toast.makeText(getActivity(), getText(R.string.str_NoResult).toString(), Toast.LENGTH_SHORT).show();
        } else {
            String result = textMatchList.get(0);
            // With no word chosen there is nothing to compare, so a result is ignored.
            if (currentWord != null) {
                // The first, most likely result counts as a match when it equals the word ignoring
                // case, e.g. "Apple" matches "apple".
                if (currentWord.toLowerCase().equals(result.toLowerCase())) {
                    // Both the flag and the adapter mark are addressed by the position of the
                    // lowercased word in words.
                    m_WordsDoneIndex.set(words.indexOf(currentWord.toLowerCase()), 1);

                    adapter.SetDone(words.indexOf(currentWord.toLowerCase()));
                    adapter.notifyDataSetChanged();
                    // A match also plays the correct sound and adds one point.
                    SoundMgr.GetInstance().PlaySound(SoundMgr.sfx_correct);
                    ((MainActivity) getActivity()).UpdateScore(1);
                } else {
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    SoundMgr.GetInstance().PlaySound(SoundMgr.sfx_wrong);
                }
            }
        }
    }

    void SearchListenResult(ArrayList<String> textMatchList) {
        if (textMatchList.isEmpty()) {
            Toast.makeText(getActivity(), getText(R.string.str_NoResult).toString(), Toast.LENGTH_SHORT).show();
        } else {
            // Writing the recognized text into the search box filters the list through the
            // TextWatcher.
            txtSearch.setText(textMatchList.get(0));
        }
    }

    void LoadWordsDoneIndex() {
        String strDone = Settings.LoadSetting(getActivity(), "strDone", "");

        // With no saved string, every word starts as not done, which needs words to be loaded
        // first.
        if (strDone.equals("")) {
            for (int i = 0; i < words.size(); i++) {
                m_WordsDoneIndex.add(0);
            }
        } else {
            // Commas are stripped and each remaining character is read as one digit, e.g. "1,0,1"
            // gives flags 1, 0, 1; the list length then follows the saved string, not the word
            // count.
            strDone = strDone.replace(",", "");
            for (int i = 0; i < strDone.length(); i++) {
                m_WordsDoneIndex.add(Integer.parseInt(strDone.substring(i, i + 1)));
            }
        }
    }

    public void SaveWordsDoneIndex() {
        Log.d(">>>>>>>>>>>", "SaveWordsDoneIndex");
        String strDone = "";
        for (int i = 0; i < m_WordsDoneIndex.size(); i++) {
            // Flags are joined without separators, e.g. 1, 0, 1 becomes "101".
            strDone += m_WordsDoneIndex.get(i).toString();
        }
        Settings.SaveSetting(getActivity(), "strDone", strDone);
    }

    class LoadWordsAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                InputStream is = getResources().openRawResource(R.raw.three_thousand_words);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                int wordIndex = 0;
                // Only lines with a space yield a word, so wordIndex stays equal to the word's
                // position in words and mapIndex positions match the list.
                while ((line = br.readLine()) != null) {
                    int firstSpaceIndex = line.indexOf(" ");

                    if (firstSpaceIndex != -1) {
                        words.add(line.substring(0, firstSpaceIndex));
                        dict.put(line.substring(0, firstSpaceIndex), line.substring(firstSpaceIndex, line.length()));

                        // Only the first word for each letter is recorded, e.g. if "apple" is word
                        // 0 and "art" word 5, "a" stays at 0.
                        if (mapIndex.get(line.substring(0, 1).toLowerCase()) == null) {
                            mapIndex.put(line.substring(0, 1).toLowerCase(), wordIndex);
                        }
                        wordIndex++;
                    }
                }
                Log.d(">>>>>>>>>>>", "load total words: " + wordIndex);
                br.close();


                // Called after reading so that the all-zero case can size the flag list to the
                // loaded words.
                LoadWordsDoneIndex();
                return null;
            } catch (IOException e) {
                Log.d(">>>>>>>>>>", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The adapter is created on the UI thread and shares the words and flag lists filled
            // in the background.
            adapter = new AdapterWords(getActivity(), words, m_WordsDoneIndex);
            lvWords.setAdapter(adapter);

            DisplayIndex();
            super.onPostExecute(aVoid);
        }
    }

    public class SyncData extends AsyncTask<String, Void, String> {

        /**
         * True only when the upload response contains "success"; stays false when no upload
         * happens.
         */
        Boolean mResult = false;
        /**
         * Number of positions that the server reported as done.
         */
        int mDoneCount = 0;

        @Override
        protected String doInBackground(String... params) {

            SyncData();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The list's words are marked here on the UI thread, from the flags merged above.
            for (int i = 0; i < words.size(); i++) {
                if (m_WordsDoneIndex.get(i) == 1) adapter.SetDone(i);
            }
            adapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getString(mResult ? R.string.str_syncOnlineSuccess : R.string.str_syncOnlineFailed), Toast.LENGTH_SHORT).show();
            // A failed sync leaves the score as it is.
            if (mResult) {
                // UpdateScore gets mDoneCount when the score is zero, otherwise mDoneCount minus
                // the current score; e.g. score 5 with 8 done words passes 3.
                if (Settings.score == 0) {
                    ((MainActivity) getActivity()).UpdateScore(mDoneCount);
                } else {
                    ((MainActivity) getActivity()).UpdateScore(mDoneCount - Settings.score);
                }
            }
            // The time is saved whether or not the sync succeeded, so CheckSyncTime asks for
            // another sync only after the day changes.
            Settings.SaveSetting(getActivity(), "lastSyncTime", DateTime.DateToString(DateTime.GetNow()));
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        void SyncData() {
            // Without a facebookId nothing is sent, mResult stays false, and the failure message
            // is shown.
            if (!Settings.facebookId.equals("")) {
                HashMap<String, String> postDataParams = new HashMap<>();
                postDataParams.put("facebookid", Settings.facebookId);

                String result = Common.performPostCall("http://sync.example/get_data.php", postDataParams);
                // An empty reply leaves the local flags as they are and uploads them.
                if (result.equals("")) {
                    SaveDataOnline();
                } else {
                    int maxSize;
                    // Merging stops at the shorter of the word list and the reply, e.g. a reply
                    // "0110" sets flags 1 and 2 and gives mDoneCount 2.
                    if (words.size() > result.length()) {
                        maxSize = result.length();
                    } else {
                        maxSize = words.size();
                    }

                    for (int i = 0; i < maxSize; i++) {
                        // Only a '1' sets a flag, so a local 1 is never cleared by the server.
                        if (result.substring(i, i + 1).equals("1")) {
                            m_WordsDoneIndex.set(i, 1);
                            mDoneCount++;
                        }
                    }

                    SaveDataOnline();
                }
            }
        }

        void SaveDataOnline() {
            String strDone = "";
            // Uploads one digit per loaded word, in list order, from the merged flags.
            for (int i = 0; i < words.size(); i++) {
                strDone += m_WordsDoneIndex.get(i);
            }
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("facebookid", Settings.facebookId);
            postDataParams.put("data", strDone);
            mResult = Common.performPostCall("http://sync.example/index.php", postDataParams).contains("success");
        }

    }

    void CheckSyncTime() {
        String lastSyncTime = Settings.LoadSetting(getActivity(), "lastSyncTime", "");
        if (!lastSyncTime.equals("")) {
            Date date = null;
            try {
                date = Common.sdf.parse(lastSyncTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                Calendar calendarLastSync = Calendar.getInstance();
                calendarLastSync.setTimeInMillis(date.getTime());

                Calendar calendar = Calendar.getInstance();
                // Different day-of-year or different year means a new day; the year check covers
                // the same day-of-year in another year.
                if (calendarLastSync.get(Calendar.DAY_OF_YEAR)
                        != calendar.get(Calendar.DAY_OF_YEAR)
                        || calendarLastSync.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
                    // No sync is requested when nothing was saved yet or the saved time fails to
                    // parse.
                    Settings.mustSyncData = true;
                }
            }
        }
    }

    public void Listen(int position) {
        // Position is in the adapter's possibly filtered list; the flag is then found by the
        // word's position in words.
        currentWord = (String) lvWords.getItemAtPosition(position);
        // Listening starts only for words not yet done, in compare mode so the result is checked
        // against currentWord.
        if (m_WordsDoneIndex.get(words.indexOf(currentWord)) == 0) {
            Common.behavior = Common.Behaviors.Words_compare;
            Listen(currentWord);
        }
    }

    void Listen(String wordToRepeat) {
        ((MainActivity) getActivity()).StartListenActivity(wordToRepeat, 1);
    }

}
