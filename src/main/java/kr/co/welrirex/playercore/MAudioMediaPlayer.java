/*
 * Wraps MediaPlayer to keep a wall-clock start time that is pushed later by paused spans, and
 * remembers the last seek target. The position itself still comes from the player.
 */
package kr.co.welrirex.playercore;

import android.media.MediaPlayer;

import java.util.Calendar;

public class MAudioMediaPlayer extends MediaPlayer{
    long currentTime = 0;
    long pausedTime = 0;
    int seekTo = 0;
    public void start()throws IllegalStateException {
        super.start();
        if (pausedTime <= 0)
            currentTime = Calendar.getInstance().getTimeInMillis();
        
    }
    
    public void seekTo(int msec) throws IllegalStateException {
    	seekTo = msec;
        super.seekTo(msec);
    }

    public void resume() throws IllegalStateException {
        super.start();

        // last pause exists
        if (pausedTime!=0) {
            // Moves the start time later by the pause length; a 3000 ms pause shifts it by 3000
            // ms.
            currentTime = currentTime + (Calendar.getInstance().getTimeInMillis() - pausedTime);
        }
        pausedTime =0;
    }
    
    public void pause() throws IllegalStateException {
        super.pause();
        pausedTime = Calendar.getInstance().getTimeInMillis();
    }
    
    public long getPlayingTime(){
        return  super.getCurrentPosition();
    }
}
