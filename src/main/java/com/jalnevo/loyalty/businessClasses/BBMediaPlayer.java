/*
 * Plays the app's short feedback sounds through one shared instance that holds a tone generator
 * and five players preloaded from raw resources. getInstance builds the instance on first use, and
 * each play method starts its matching preloaded player. removeInstance releases everything, so
 * the next getInstance builds a fresh set. Every play method swallows any exception, so a sound
 * failure does not reach the caller.
 */
package com.jalnevo.loyalty.businessClasses;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

import com.jalnevo.loyalty.R;

public class BBMediaPlayer {

	private static BBMediaPlayer instance;

	private ToneGenerator mToneGenerator;

	private MediaPlayer mpLock;
	private MediaPlayer mpUnlock;
	private MediaPlayer  mpPunch;
	private MediaPlayer mpTada;
	private MediaPlayer mpVoucher;


	/**
	 * The context is used only on the call that creates the instance. Later calls return the
	 * existing instance and ignore the context.
	 */
	public static BBMediaPlayer getInstance(Context context) {
		if (instance == null)
			instance = new BBMediaPlayer(context);

		return instance;
	}

	protected  BBMediaPlayer(Context context) {
		// Tones play on the notification stream at the generator's maximum volume.
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME); 


		mpLock = MediaPlayer.create(context,R.raw.b2);
		mpLock.setVolume(1.0f, 1.0f);
		// The listener does nothing, so the player stays in its completed state and the next start
		// plays the clip again from the beginning.
		mpLock.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		mpUnlock = MediaPlayer.create(context,R.raw.b3);
		mpUnlock.setVolume(1.0f, 1.0f);
		mpUnlock.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});

		mpPunch = MediaPlayer.create(context,R.raw.punch);
		mpPunch.setVolume(1.0f, 1.0f);
		mpPunch.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});

		mpTada = MediaPlayer.create(context,R.raw.tada);
		mpTada.setVolume(1.0f, 1.0f);
		mpTada.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		mpVoucher = MediaPlayer.create(context,R.raw.win);
		mpVoucher.setVolume(1.0f, 1.0f);
		mpVoucher.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				
			}
		});
	}

	/**
	 * Releases the players and the tone generator, then drops the reference.
	 */
	public static void removeInstance() {
		if (instance != null) {
			instance.mToneGenerator.release();
			for (MediaPlayer mp : new MediaPlayer[] {instance.mpLock, instance.mpUnlock, instance.mpPunch, instance.mpTada, instance.mpVoucher})
				mp.release();
		}
		// This runs outside the null check, so calling the method twice, or before any
		// getInstance, just leaves the field null.
		instance = null;
	}

	public void beep(int buttonPress) {
		try {
			// The caller picks the tone type, and the tone sounds for 300 milliseconds.
			mToneGenerator.startTone(buttonPress, 300);
		} catch (Exception e){}
	}
	public void playLock() {
		try {
			mpLock.start();
		} catch (Exception e){}
	}

	public void playUnLock() {
		try {
			mpUnlock.start();
		} catch (Exception e){}
	}

	public void playPunch() {
		try {
			mpPunch.start();
		} catch (Exception e){}
	}
	public void playTada() {
		try {
			mpTada.start();
		} catch (Exception e){}
	}

	public void playVoucher() {
		try {
			mpVoucher.start();
		} catch (Exception e){}
	}

}
