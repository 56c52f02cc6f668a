/*
 * Runs the free-talk page. The user types a sentence and can hear it spoken through MainActivity.
 * A listen request asks MainActivity for up to Settings.maxSentencesResult recognized sentences,
 * which arrive in DisplayResultListened and fill the list. A recognized sentence that equals the
 * typed text is marked and, the first time it is spoken, adds 5 to the score. A static instance
 * lets other code reach the live page.
 */
package com.cyrorex.practicespeakingenglish;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentTalking extends Fragment
{

	View rootView;
	/**
	 * Set to true once onCreateView has built and wired the views.
	 */
	boolean isInited = false;

	ListView lvResult;
	EditText txtText;
	Button btnIntroSpeak;
	Button btnListen;
	ImageButton btnSpeak;
	ImageButton btnClear;
	TextView lblNumOfResult;

	AdapterSentences adapter;

	public FragmentTalking()
	{
	}

	static FragmentTalking mInstance = null;

	/**
	 * Creates an instance lazily on first call. onCreate later replaces it with whichever instance
	 * the system actually attaches.
	 */
	public static FragmentTalking GetInstance()
	{
		if(mInstance == null)
			mInstance = new FragmentTalking();

		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After a rotation Android recreates this page itself; the recreated one becomes the instance.
		mInstance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The view is inflated and wired only once per instance. Later calls return the cached
		// view, so the typed text and listeners survive.
		if(rootView != null)
			return rootView;
		else
		{
			rootView = inflater.inflate(R.layout.fragment_talking, container,
					false);

			lvResult = rootView.findViewById(R.id.lvResult);
			txtText = rootView.findViewById(R.id.txtText);
			txtText.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					// btnClear is found further down in this method. This callback runs only on
					// later text changes, by which time that field is set.
					btnClear.setVisibility(s.length() == 0 ? View.GONE
							: View.VISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			btnSpeak = rootView.findViewById(R.id.btnSpeak);
			btnSpeak.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if(txtText.getText() != null)
					{
						String text = txtText.getText().toString();
						Speak(text);
					}
				}
			});

			btnListen = rootView.findViewById(R.id.btnListen);
			btnListen.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Passes an empty sentence to repeat, so recognition starts with no target
					// phrase.
					Listen("");
				}
			});

			btnIntroSpeak = rootView.findViewById(R.id.btnIntroSpeak);
			btnIntroSpeak.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Slides the intro button 1000 pixels to the right, moving it off its place
					// instead of hiding it.
					btnIntroSpeak.animate().translationX(1000);
				}
			});

			btnClear = rootView.findViewById(R.id.btnClear);
			btnClear.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					txtText.setText("");
				}
			});

			lblNumOfResult = rootView.findViewById(R.id.lblNumOfResult);
			lblNumOfResult.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					ShowNumberResultPopup();
				}
			});
			// The label shows the current result count and opens the chooser when tapped.
			lblNumOfResult.setText(String.valueOf(Settings.maxSentencesResult));

			// A second watcher on the same field; the icon follows whether any text remains.
			txtText.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					btnSpeak.setImageResource(s.length() == 0 ? R.drawable.ic_volume_down_black_24dp
							: R.drawable.ic_volume_down_white_24dp);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			// add listener
			lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapter, View v,
						int position, long id)
				{
					// Each row holds a recognized sentence string, so tapping a row reads that
					// sentence aloud.
					String value = (String) adapter.getItemAtPosition(position);
					Speak(value);
				}
			});

			isInited = true;

			return rootView;
		}
	}

	void ShowNumberResultPopup()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Offers counts 1 to 9. The checked item is the current count minus 1; for example, a
		// count of 3 checks index 2.
		builder.setSingleChoiceItems(
				new String[] { "1 ", "2", "3", "4", "5", "6 ", "7", "8", "9" },
				Settings.maxSentencesResult - 1,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The choice is saved as soon as it is tapped, and picking index 4 stores
						// 5. The positive button has no listener and only closes the dialog.
						Settings.maxSentencesResult = which + 1;
						lblNumOfResult.setText(String.valueOf(Settings.maxSentencesResult));
					}
				});
		builder.setTitle(getString(R.string.str_maxResult));
		builder.setPositiveButton(getString(R.string.str_select), null);
		builder.show();
	}

	void Speak(String word)
	{
		((MainActivity) getActivity()).Speak(word);
	}

	void Listen(String wordToRepeat)
	{
		// The listen mode is recorded in the shared Common.behavior before the recognition
		// activity is started.
		Common.behavior = Common.Behaviors.Talking_listen;

		((MainActivity) getActivity()).StartListenActivity(wordToRepeat,
				Settings.maxSentencesResult);
	}

	public void DisplayResultListened(ArrayList<String> result)
	{
		// Stays -1 when the field is empty or nothing matches, so no row gets marked.
		int matchIndex = -1;

		String currentSentence = txtText.getText().toString().toLowerCase();
		if(!currentSentence.equals(""))
		{
			// The comparison ignores case, and the loop does not stop early, so the last equal
			// result wins. For example, typing "Hello" against ["hello", "Hello"] gives index 1.
			for(int i = 0; i < result.size(); i++)
				if(result.get(i).toLowerCase().equals(currentSentence))
					matchIndex = i;

			boolean isDup = false;
			// score a matched sentence only the first time it is spoken
			if(matchIndex > -1 && Settings.sentencesSpoken != null)
			{
				for(int i = 0; i < Settings.sentencesSpoken.size(); i++)
				{
					if(Settings.sentencesSpoken.get(i).toLowerCase()
							.equals(currentSentence))
					{
						isDup = true;
						break;
					}
				}

				if(!isDup)
				{
					((MainActivity) getActivity())
							.UpdateScore(5);
					// The sentence is stored lowercased, so saying it again in any letter case
					// counts as a duplicate and scores nothing.
					Settings.sentencesSpoken.add(currentSentence);
				}
			}
		}

		// A fresh adapter is built for each result set, so the previous list and its mark are
		// replaced entirely.
		adapter = new AdapterSentences(this.getActivity(), result, matchIndex);
		lvResult.setAdapter(adapter);
	}
}
