/*
 * Main screen of the app: it sets up the tabbed pages, a text-to-speech engine, speech
 * recognition, a score label, and Facebook login and share. onCreate loads the static Settings
 * fields before it reads them, and starts a background task that fills SoundMgr and
 * Common.isVoiceEnable. StartListenActivity launches the system recognizer. The matches come back
 * in onActivityResult, which hands them to FragmentWords or FragmentTalking depending on the
 * global Common.behavior. Score and other settings go to shared preferences on resume, whenever
 * the score changes, and on pause.
 */
package com.cyrorex.practicespeakingenglish;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Ties a recognizer launch in StartListenActivity to its result in onActivityResult. Every
     * result, this one included, is afterwards also passed to the superclass and to the Facebook
     * callback manager.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;
    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;
    TabLayout tabLayout;

    /**
     * Created in onCreate with this activity as its init listener, and stopped and shut down in
     * onDestroy.
     */
    TextToSpeech mTextToSpeech;

    TextView lblScore;
    Toolbar mToolbar;

    /**
     * Receives login results forwarded from onActivityResult, so it must exist before the login
     * button registers its callback.
     */
    CallbackManager callbackManager;
    ProfilePictureView mImageAvatar;
    LoginButton loginButton;
    /**
     * Built on the first share request and reused for later ones.
     */
    ShareDialog shareDialog;

    /**
     * Does the slow setup off the UI thread: the sound pool and the recognizer check. The speech
     * engine is made in onCreate, so Speak can use it at once; it reports readiness later through
     * onInit.
     */
    public class Loading extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the background thread, so the SoundMgr sample ids may still be unset when
            // onCreate returns.
            SoundMgr.GetInstance().Init(MainActivity.this);

            // Sets Common.isVoiceEnable from a package query, off the UI thread.
            CheckVoiceRecognition();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread after the background work, so the view can be
            // touched here.
            NestedScrollView scrollView = findViewById(R.id.nestedScrollView);
            scrollView.setFillViewport(true);
            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before the callback manager and before setContentView inflates
        // the login widget.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.main_menu);

        mTextToSpeech = new TextToSpeech(this, this);
        new Loading().execute();
        // Must run before the lines below that read Settings.facebookId and
        // Settings.isFirstLaunch, since it fills those static fields from preferences.
        Settings.LoadSetting(this);

        lblScore = findViewById(R.id.lblScore);

        mImageAvatar = findViewById(R.id.imageAvatar);
        // Logs the stored id, or the word null when none is saved.
        Log.d(">>>>>>fb id", Settings.facebookId.equals("") ? "null" : Settings.facebookId);
        mImageAvatar.setProfileId(Settings.facebookId);

        // The listener reads loginButton only when the avatar is tapped, and by then it has been
        // assigned below. Each tap flips the button between visible and gone.
        mImageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(loginButton.getVisibility() == View.GONE)
                    loginButton.setVisibility(View.VISIBLE);
                else loginButton.setVisibility(View.GONE);
            }
        });

        loginButton = findViewById(R.id.btnLogin);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(">>>>>>>Login result", loginResult.toString());
                Toast.makeText(MainActivity.this, getString(R.string.str_loginFacebookSuccess), Toast.LENGTH_LONG).show();

                // Keeps the profile id both in memory and in preferences, sets mustSyncData, and
                // shows the new avatar.
                Profile profile = Profile.getCurrentProfile();
                Settings.facebookId = profile.getId();
                Settings.mustSyncData = true;
                Settings.SaveSetting(MainActivity.this, "facebookId", Settings.facebookId);
                mImageAvatar.setProfileId(profile.getId());
            }

            @Override
            public void onCancel() {
                Toast.makeText(MainActivity.this, "Login attempt canceled.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(MainActivity.this, "Login attempt failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // A change from no token, which is a login, hides the login button. A change to no token,
        // which is a logout, clears the avatar and the stored id in memory and in preferences.
        AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                if(oldAccessToken == null) {
                    loginButton.setVisibility(View.GONE);
                }
                else if(currentAccessToken == null)
                {
                    Toast.makeText(MainActivity.this, getString(R.string.str_logoutFacebookSuccess), Toast.LENGTH_SHORT).show();
                    mImageAvatar.setProfileId("");
                    Settings.facebookId = "";
                    Settings.SaveSetting(MainActivity.this, "facebookId", Settings.facebookId);
                }
            }
        };


        mToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolbar);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // Runs only on the first launch as read from preferences. The flag cleared here is written
        // out by Settings.SaveSetting in onPause. getDisplayLanguage names the language in the
        // device's own language, so a French device gives "français", which is not "English", and
        // the language dialog opens.
        if(Settings.isFirstLaunch)
        {
            Settings.isFirstLaunch = false;
            String language = Locale.getDefault().getDisplayLanguage();
            if(!language.equals("English"))
            {
                ChangeLanguage();
            }
        }
    }

    @Override
    public void onInit(int status) {
        // Once the engine has started, it is set to US English. Missing or unsupported language
        // data shows a toast, and a failed start is only logged.
        if (status == TextToSpeech.SUCCESS) {
            int result = mTextToSpeech.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA ) {
                Toast.makeText(this, "This Language missing data",   Toast.LENGTH_SHORT).show();
            }
            else if (result == TextToSpeech.LANG_NOT_SUPPORTED ) {
                Toast.makeText(this, "This Language is not supported",   Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Log.d(">>>>>>TTS", "Initilization Failed!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE)
        {
            if(resultCode == RESULT_OK)
            {
                // Each entry in the list is one candidate transcription, best first, up to the
                // count requested in StartListenActivity.
                ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // Routed by the global Common.behavior at the moment the result arrives; any other
                // behavior value drops the list.
                if(Common.behavior == Common.Behaviors.Words_search)
                    FragmentWords.GetInstance().SearchListenResult(textMatchList);
                else if(Common.behavior == Common.Behaviors.Words_compare)
                    FragmentWords.GetInstance().ShowListenResult(textMatchList);

                else if(Common.behavior == Common.Behaviors.Talking_listen)
                    FragmentTalking.GetInstance().DisplayResultListened(textMatchList);
            }
            else
            {
                // Each failure code is tested on its own. A canceled request, or any code not
                // listed, shows nothing.
                if(resultCode == RecognizerIntent.RESULT_AUDIO_ERROR)
                    showToastMessage("Audio Error");
                if(resultCode == RecognizerIntent.RESULT_CLIENT_ERROR)
                    showToastMessage("Client Error");
                if(resultCode == RecognizerIntent.RESULT_NETWORK_ERROR)
                    showToastMessage("Network Error");
                if(resultCode == RecognizerIntent.RESULT_NO_MATCH)
                    showToastMessage("No Match");
                if(resultCode == RecognizerIntent.RESULT_SERVER_ERROR)
                    showToastMessage("Server Error");
            }
        }
        // Login results reach the login button callback only through this forwarding to the
        // callback manager.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Adding zero refreshes the label from Settings.score and writes it back to preferences,
        // picking up any change made to the shared score elsewhere.
        UpdateScore(0);
        Log.d(">>>>>>>>>>>", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Saves the first-launch flag, the result count and the spoken sentences. Score and
        // Facebook id are saved at the points where they change.
        Settings.SaveSetting(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(mTextToSpeech !=null){
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }
        super.onDestroy();
        // Ends the process, so all static state, including the Settings fields and the SoundMgr
        // instance, is rebuilt from preferences on the next start. A configuration change such as a
        // rotation only recreates the activity.
        if (!isChangingConfigurations()) System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each known item opens a dialog. The call then also falls through to the superclass for
        // every item.
        switch (item.getItemId()) {
            case R.id.btnShare:
                ShareFacebook();
                break;

            case R.id.btnChangeLanguage:
                ChangeLanguage();
                break;

            case R.id.btnHelp:
                ShowHelp();
                break;

            case R.id.btnAbout:
                ShowAboutPopup();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Takes a View, a signature that fits a click handler bound from a layout.
     */
    public void on_lblScoreClick(View v)
    {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_reward)
                .setTitle(getString(R.string.str_scoreTitle))
                .setMessage(getString(R.string.str_scoreContent))
                .setNegativeButton(getString(R.string.btnClose), null).show();
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of the package. Any exception is
     * swallowed, so a failure logs nothing.
     */
    void GenerateHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.cyrorex.practicespeakingenglish",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(">>>>>>>>>>>KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {

        }
    }

    void ChangeLanguage()
    {
        // The app changes no locale itself; the OK button only sends the user to the system
        // screen.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.str_currentLanguage))
                .setMessage(getString(R.string.str_helpChangeLanguage))
                .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system language screen by its public action.
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.btnClose), null).show();
    }

    void ShowAboutPopup()
    {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name is appended to the app name in the dialog title.
        String version = pInfo.versionName;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(getLayoutInflater().inflate(R.layout.dialog_about, null))
                .setIcon(R.drawable.logo2)
                .setTitle(getString(R.string.app_name) + " " + version)
                .setNegativeButton(R.string.btnClose, null).show();
    }

    public void Speak(String s){

        // Null or empty text is ignored. QUEUE_FLUSH cuts off anything still being spoken, so only
        // the newest text plays.
        if(s == null || s.equals("")) return;
        mTextToSpeech.speak(s, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void CheckVoiceRecognition() {
        // Check if voice recognition is present
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // Zero handlers for the recognition intent means StartListenActivity would have nothing to
        // launch.
        if (activities.size() == 0)
            Common.isVoiceEnable = false;
        else {
            Common.isVoiceEnable = true;
        }
    }

    /**
     * wordToRepeat must be non-null, because equals is called on it. An empty word gives an empty
     * prompt. Otherwise the prompt is the str_repeat text followed by the word in quotes, so hello
     * becomes that text plus a space and "hello". numOfResult caps how many candidates come back
     * in EXTRA_RESULTS.
     */
    public void StartListenActivity(String wordToRepeat, int numOfResult)
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        if(wordToRepeat.equals("")) intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
        else intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    getString(R.string.str_repeat) + " \"" +
                    wordToRepeat + "\"");
        // The web-search model is meant for short free-form phrases.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numOfResult);
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    void showToastMessage(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    void ShareFacebook(){
        if(shareDialog == null)
            shareDialog = new ShareDialog(this);
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_facebook_128)
                .setTitle(getString(R.string.str_shareTitle))
                .setMessage(getString(R.string.str_shareContent))
                .setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If link content cannot be shown, the OK button simply closes the dialog
                        // and nothing is shared.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentTitle(getString(R.string.str_title))
                                    .setContentDescription(getString(R.string.str_description))
                                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.cyrorex.practicespeakingenglish"))
                                    .build();

                            shareDialog.show(linkContent);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btnClose), null).show();
    }

    void ShowHelp(){
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_help_black_24dp)
                .setTitle(getString(R.string.str_help))
                .setMessage(getString(R.string.str_helpMain))
                .setNegativeButton(getString(R.string.btnClose), null).show();
    }

    /**
     * Adds deltaScore, which may be negative, to the shared score, shows it, and saves it at once.
     * For example, a score of 10 with a delta of -2 shows "8" and stores 8 under "score". Java int
     * addition wraps past the int range.
     */
    void UpdateScore(int deltaScore){
        Settings.score += deltaScore;
        lblScore.setText("" + Settings.score);
        Settings.SaveSetting(this, "score", Settings.score);
    }
}
