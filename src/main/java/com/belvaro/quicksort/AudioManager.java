/*
 * Keeps shared sound players in static fields behind a lazily created single instance. Calling
 * setActivity stores the activity and builds the lose, win, click and refresh players from raw
 * resources, after which any class can play them through the public fields.
 */
package com.belvaro.quicksort;

import android.app.Activity;
import android.media.MediaPlayer;

public class AudioManager {
	/**
	 * Public and static, so callers reach the players without the instance; the four that init
	 * builds stay null until setActivity runs.
	 */
	public static  MediaPlayer loseSoundMediaPlayer;
	public static  MediaPlayer winSoundMediaPlayer;
	public static  MediaPlayer clickSoundMediaPlayer;
	public static  MediaPlayer drawSoundMediaPlayer;
	public static  MediaPlayer startSoundMediaPlayer;
	public static  MediaPlayer chatSendSoundMediaPlayer;
	public static  MediaPlayer chatReceiveSoundMediaPlayer;
	public static  MediaPlayer nextUserSoundMediaPlayer; 
	public static  MediaPlayer sosSoundMediaPlayer; 
	public static  MediaPlayer beepSoundMediaPlayer; 
	public static  MediaPlayer refreshSoundMediaPlayer; 
	public static  MediaPlayer noSoundMediaPlayer; 
	private static Activity activity;
	private static AudioManager audioManager=null;

	public static AudioManager getInstance(){
		
		if(audioManager==null){
			audioManager=new AudioManager();
		}
		
		return audioManager;
	}
	
	/**
	 * The activity must be set before the players exist, since init builds them from it; each call
	 * releases the previous players and creates them again.
	 */
	public void setActivity(Activity activity){
		AudioManager.activity=activity;
		init();
	}
	
	private static void init(){
		
		// Old players are released before re-creation, so repeated setActivity calls free their
		// native resources.
		if(loseSoundMediaPlayer!=null) loseSoundMediaPlayer.release();
		if(winSoundMediaPlayer!=null) winSoundMediaPlayer.release();
		if(clickSoundMediaPlayer!=null) clickSoundMediaPlayer.release();
		if(refreshSoundMediaPlayer!=null) refreshSoundMediaPlayer.release();
		// MediaPlayer.create returns an already prepared player, or null if creation fails.
		loseSoundMediaPlayer=MediaPlayer.create(activity, R.raw.lose);
		winSoundMediaPlayer=MediaPlayer.create(activity, R.raw.win);
		clickSoundMediaPlayer=MediaPlayer.create(activity, R.raw.click);
		refreshSoundMediaPlayer=MediaPlayer.create(activity, R.raw.refresh);
		
	}

}
