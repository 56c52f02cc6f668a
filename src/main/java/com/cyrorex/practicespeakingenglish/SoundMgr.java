/*
 * Creates on first request a single instance holding one SoundPool with the correct and wrong
 * sound effects. Init must run before PlaySound, which plays a loaded sample once at full volume.
 */
package com.cyrorex.practicespeakingenglish;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundMgr {

    private static SoundMgr mInstance = null;
    Context mContext;
    SoundPool mSoundPool;


    public static int sfx_correct;
    public static int sfx_wrong;

    public static SoundMgr GetInstance()
    {
        if(mInstance == null)
            mInstance = new SoundMgr();

        return mInstance;
    }

    public void Init(Context context)
    {
        mContext = context;
        // Up to 10 streams at once, on the music stream.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        LoadSounds();
    }

    void LoadSounds()
    {
        // load returns sample ids at once, but decoding is asynchronous.
        sfx_correct = mSoundPool.load(mContext, R.raw.sfx_correct, 1);
        sfx_wrong = mSoundPool.load(mContext, R.raw.sfx_error, 1);
    }

    void PlaySound(int sfxId)
    {
        mSoundPool.play(sfxId, 1, 1, 1, 0, 1);
    }
}
