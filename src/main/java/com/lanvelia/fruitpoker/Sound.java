/*
 * Plays the game's audio: short effects through a SoundPool, and a gamble loop plus a win jingle
 * through two MediaPlayer objects. The constructor loads everything and computes one playback
 * volume from the music stream's current level. Each effect method plays its sample only after a
 * load has completed and while sound is unmuted. The two players share state: the jingle's
 * completion handler rebuilds both players and restarts the loop, and stopGambleSound rebuilds
 * each player it stops so the next start works.
 */
package com.lanvelia.fruitpoker;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

public class Sound {
	
	Activity activity;
	
	private SoundPool soundPool;
	private AudioManager audioManager;
	private static final int MAX_STREAMS=5;
	private static final int streamType=AudioManager.STREAM_MUSIC;
	/**
	 * Set true by the first load callback for any sample, whatever its status, and never reset.
	 */
	private boolean loaded;
	/**
	 * Fraction of the stream's maximum, read once at construction; e.g. index 9 of maximum 15
	 * gives 0.6. Later changes to the device volume do not update it.
	 */
	private float volume;

	/**
	 * Starts true, so nothing plays until a caller clears it; every play method reads it at call
	 * time.
	 */
	public boolean mute=true;
	
	private int soundIdDeal;
	private int soundIdUnHold;
	private int soundIdHold;
	private int soundIdCherryBonus;
	private int soundIdCherryCount;
	private int soundIdCollect;
	private int soundIdFour;
	private int soundIdBet;
	private int soundIdAllFours;
	
	MediaPlayer gamblePlayer;
	MediaPlayer winPlayer;
	MediaPlayer collectPlayer;
	MediaPlayer betPlayer;
	
	@SuppressWarnings("deprecation")
	public Sound(Activity activity)
	{
		
		this.activity=activity;
		
		// MediaPlayer.create returns null on failure, which is why the other methods null-check
		// both players.
		gamblePlayer=MediaPlayer.create(this.activity, R.raw.gamble);
		try {
			gamblePlayer.prepare();
		}
		catch (Exception e) {}
		
		winPlayer=MediaPlayer.create(this.activity, R.raw.gamble_win);
		try {
			winPlayer.prepare();
		}
		catch (Exception e) {}
		
		// AudioManager audio settings for adjusting the volume
		audioManager = (AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);
		// Kept as float so the division below is not integer division, which would give 0 for any
		// level under the maximum.
		float currentVolumeIndex = audioManager.getStreamVolume(streamType);
		
		// get the maximum device volume
		float maxVolumeIndex  = audioManager.getStreamMaxVolume(streamType);
		  
		//Setting our audio stream: Music! 
		volume = currentVolumeIndex / maxVolumeIndex;
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		this.activity.setVolumeControlStream(streamType);
		
		// SoundPool.Builder exists only from API 21. Older devices use the deprecated constructor,
		// which is why the warning is suppressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			AudioAttributes attributes=new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			SoundPool.Builder builder=new SoundPool.Builder();
			builder.setAudioAttributes(attributes).setMaxStreams(MAX_STREAMS);
			this.soundPool=builder.build();
		}
		else
		{
			soundPool = new SoundPool(MAX_STREAMS,AudioManager.STREAM_MUSIC,0);
		}

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
	    {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
			{
				loaded = true;
			}
	    });
		
		// assign the sound files to their variables
		soundIdDeal=soundPool.load(this.activity, R.raw.deal2, 1);
		soundIdHold=soundPool.load(this.activity, R.raw.hold, 1);
		soundIdUnHold=soundPool.load(this.activity, R.raw.unhold, 1);
		soundIdCherryCount=soundPool.load(this.activity, R.raw.count, 1);
		soundIdCollect=soundPool.load(this.activity, R.raw.collect, 1);
		soundIdBet=soundPool.load(this.activity, R.raw.bet, 1);
		soundIdFour=soundPool.load(this.activity, R.raw.four, 1);
		soundIdCherryBonus=soundPool.load(this.activity, R.raw.cherrybonus, 1);
		soundIdAllFours=soundPool.load(this.activity,R.raw.fruitbonus,1);
	}

	public void playAllFoursSound()
	{
		if(loaded && !mute)
		{
			// Same volume on the left and right channels, priority 1, loop 0 so the clip plays
			// once, and normal rate 1.0.
			soundPool.play(soundIdAllFours, volume, volume, 1, 0, 1.0f);
		}
	}
	
	public void playFourSound()
	{
		if(loaded && !mute)
		{
			soundPool.play(soundIdFour, volume, volume, 1, 0, 1.0f);
		}
	}
	
	public void playBetSound()
	{
		if(loaded && !mute)
		{
			soundPool.play(soundIdBet, volume, volume, 1, 0, 1.0f);
		}
	}
	
	public void playDealSound()
	{
		if(loaded && !mute)
		{
			soundPool.play(soundIdDeal, volume, volume, 1, 0, 1.0f);
		}
	}
	
	public void playUnHoldSound()
	{
		if(loaded && !mute)
		{
			soundPool.play(soundIdUnHold, volume, volume, 1, 0, 1.0f);
		}
	}
	
	public void playHoldSound()
	{
		if(loaded && !mute)
		{
			soundPool.play(soundIdHold, volume, volume, 1, 0, 1.0f);
		}
	}
	
	public void playCherryBonusSound()
	{
		if(loaded && !mute)
		{
			soundPool.play(soundIdCherryBonus, volume, volume, 1, 0, 1.0f);
		}
	}

	public void playCherryCountSound()
	{
		if(loaded && !mute)
		{
			soundPool.play(soundIdCherryCount, volume, volume, 1, 0, 1.0f);
		}
	}

	public void playCollectSound()
    {
        if (loaded && !mute) {
            soundPool.play(soundIdCollect, volume, volume, 1, 0, 1.0f);
        }
    }
    
    public void playWinSound()
    {
    	if (winPlayer==null || mute)
    	{
			return;
		}
    	// When the jingle ends, both players are released and rebuilt from their resources, and
    	// unless muted the gamble loop starts again on the new player.
    	winPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) 
			{
				Log.i("SOUND","onComplete hit");
				// A released player cannot be started again, so a new one is created from the
				// resource.
				winPlayer.stop();
				winPlayer.reset();
				winPlayer.release();
				winPlayer=null;
				winPlayer=MediaPlayer.create(activity, R.raw.gamble_win);
				try {
					winPlayer.prepare();
				}
				catch (Exception e) {}
				if (gamblePlayer!=null)
				{
					gamblePlayer.stop();
					gamblePlayer.reset();
					gamblePlayer.release();
					gamblePlayer=null;
				}
				gamblePlayer=MediaPlayer.create(activity, R.raw.gamble);
				try {
					gamblePlayer.prepare();
				}
				catch (Exception e) {}
				// Mute is checked again because it may have been set while the jingle was playing.
				if (!mute)
				{
					gamblePlayer.start();
				}
			}
		});
		winPlayer.start();
    }
    
    public void playGambleSound()
    {
    	// The loop does not start over a playing jingle; the jingle's completion handler starts it
    	// afterwards.
    	if (gamblePlayer==null || (winPlayer!=null && winPlayer.isPlaying()) || mute)
    	{
			return;
		}
    	gamblePlayer.start();
    }
    
    public void stopGambleSound()
    {
    	// Runs while muted too, so a jingle or loop that began before muting is stopped.
    	if (winPlayer!=null && winPlayer.isPlaying())
    	{
    		winPlayer.stop();
			winPlayer.reset();
			winPlayer.release();
			winPlayer=null;
			winPlayer=MediaPlayer.create(activity, R.raw.gamble_win);
			try {
				winPlayer.prepare();
			}
			catch (Exception e) {}
    	}
    	
    	if (gamblePlayer!=null)
    	{
    		gamblePlayer.stop();
    		gamblePlayer.reset();
			gamblePlayer.release();
			gamblePlayer=null;
			gamblePlayer=MediaPlayer.create(activity, R.raw.gamble);
			try {
				gamblePlayer.prepare();
			}
			catch (Exception e) {}
    	}
    	
    }
}
