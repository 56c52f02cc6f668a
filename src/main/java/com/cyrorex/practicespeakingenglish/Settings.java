/*
 * Holds app settings in static fields backed by one private SharedPreferences file named by
 * prefName. The single-key SaveSetting overloads write one value at once. SaveSetting(Context)
 * writes the first-launch flag, the result count and the spoken sentences together.
 * LoadSetting(Context) reads those back, along with score and Facebook id, into the static fields.
 * Spoken sentences are stored as a count under totalSentences plus one string per index under the
 * keys sentence0, sentence1 and so on.
 */
package com.cyrorex.practicespeakingenglish;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class Settings {
    /**
     * Null until LoadSetting(Context) builds it; SaveSetting(Context) skips it while it is null.
     */
    public static ArrayList<String> sentencesSpoken;

    /**
     * Never written to preferences, so it starts false on each process start.
     */
    public static boolean mustSyncData = false;
    public static boolean isFirstLaunch = true;
    public static String facebookId = "";

    public static String prefName = "PracticeSpeakingEnglish";

    public static int score = 0;
    public static int maxSentencesResult = 3;

    /**
     * commit writes synchronously and blocks the caller until done. The overloads differ only in
     * value type.
     */
    public static void SaveSetting(Context context, String key, int value){
        SharedPreferences mypref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mypref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void SaveSetting(Context context, String key, boolean value){
        SharedPreferences mypref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mypref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void SaveSetting(Context context, String key, String value){
        SharedPreferences mypref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mypref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void SaveSetting(Context context){
        Log.d(">>>>>>>>>>>>>>", "save setting");
        SharedPreferences mypref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mypref.edit();
        editor.putBoolean("isFirstLaunch", isFirstLaunch);
        editor.putInt("maxSentencesResult", maxSentencesResult);

        // Only the current count and indices are written. Keys from a longer earlier list remain
        // but are never read, since loading stops at totalSentences. Saving 5 sentences and then 3
        // leaves sentence3 and sentence4 unread.
        if(sentencesSpoken != null) {
            editor.putInt("totalSentences", sentencesSpoken.size());
            for(int i = 0; i < sentencesSpoken.size(); i++){
                editor.putString("sentence" + i, sentencesSpoken.get(i));
            }
        }

        editor.commit();
    }

    public static String LoadSetting(Context context, String key, String defaultValue){
        SharedPreferences mypref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return mypref.getString(key, defaultValue);
    }

    public static Boolean LoadSetting(Context context, String key, boolean defaultValue){
        SharedPreferences mypref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return mypref.getBoolean(key, defaultValue);
    }

    public static int LoadSetting(Context context, String key, int defaultValue){
        SharedPreferences mypref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return mypref.getInt(key, defaultValue);
    }

    /**
     * Missing keys fall back to defaults: first launch true, score 0, three results and an empty
     * id.
     */
    public static void LoadSetting(Context context){
        SharedPreferences mypref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        isFirstLaunch = mypref.getBoolean("isFirstLaunch", true);
        int totalSentences = mypref.getInt("totalSentences", 0);
        score = mypref.getInt("score", 0);
        sentencesSpoken = new ArrayList<>();
        if(totalSentences > 0) {
            for(int i = 0; i < totalSentences; i++){
                String currentSentence = mypref.getString("sentence" + i, "");
                // Empty entries are dropped, so the loaded list can be shorter than
                // totalSentences.
                if(!currentSentence.equals("")) sentencesSpoken.add(currentSentence);
            }
        }
        maxSentencesResult = mypref.getInt("maxSentencesResult", 3);
        facebookId = mypref.getString("facebookId", "");
    }
}
