/*
 * These Robolectric tests drive AudioManager by id and check two things: what reaches the app
 * through a CoreLib listener, recorded as text in the list told, and the times that getPlayingTime
 * reports. ShadowMediaPlayer plays the registered files, and idle advances the main looper clock,
 * so a player's position grows by exactly the milliseconds idled. Several sounds of the same file
 * share one player, and the tests trace how each keeps its own time as the others pause, resume
 * and stop. audioObjectList and the listener are static, so each test clears both when it ends.
 */
package kr.co.welrirex.playercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {
    /**
     * The paths need no real files: the shadow player answers only for those registered with
     * addMediaInfo.
     */
    static final String SONG = "/sdcard/song.mp3";
    static final String SHORT = "/sdcard/short.mp3";
    static final String MISSING = "/sdcard/missing.mp3";

    /**
     * Each callback appends one entry such as "played 1", so comparing toString checks both the
     * order and the count of calls.
     */
    final List<String> told = new ArrayList<String>();

    @Before
    public void setUp() {
        // Duration 60000 ms with no preparation delay, so a sound is prepared as soon as the
        // looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new MediaInfo(60000, 0));
        // Only 3000 ms long, so idling past that point reaches the end of the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SHORT), new MediaInfo(3000, 0));
        CoreLib.setListener(new CoreLib.Listener() {
            public void onAudioPlayed(int id) { told.add("played " + id); }
            public void onAudioResumed(int id) { told.add("resumed " + id); }
            public void onAudioPaused(int id) { told.add("paused " + id); }
            public void onAudioStopped(int id) { told.add("stopped " + id); }
            public void onPhotoSaved(String fileName) { told.add("photo " + fileName); }
        });
    }

    @After
    public void tearDown() {
        // The sound map is static and would carry into the next test, so ids 1 to 3, all that any
        // test uses, are stopped; stop returns false for an id that plays nothing.
        for (int id = 1; id <= 3; id++) {
            AudioManager.stop(id);
        }
        // Cleared so that later tests do not append to this test's list.
        CoreLib.setListener(null);
    }

    static void idle(long ms) {
        // A delay of 0 still runs the tasks already posted, such as the prepare callback that
        // leads to "played".
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The sound starts at its seek, the app is told, its time is read by id. */
    @Test
    public void playStartsAtTheSeekAndTimeRunsFromThere() {
        // The seek is in seconds, so 1.5f becomes a start at 1500 ms, and 1000 ms later the time
        // reads 2500.
        AudioManager.play(1, SONG, 1.5f, 1.0f, false, false);
        idle(0);
        assertEquals("[played 1]", told.toString());
        assertEquals(1500, AudioManager.getPlayingTime(1));
        idle(1000);
        assertEquals(2500, AudioManager.getPlayingTime(1));
    }

    /** The same file played again shares the player, its time less its offset. */
    @Test
    public void sameFileAgainSharesThePlayerWithItsOffset() {
        AudioManager.play(1, SONG, 0, 1.0f, false, false);
        idle(2000);
        AudioManager.play(2, SONG, 0, 1.0f, false, false);
        // The second sound finds the first as a root playing SONG, so it is given the same player.
        assertEquals(AudioManager.audioObjectList.get(1).player, AudioManager.audioObjectList.get(2).player);
        idle(1000);
        assertEquals(3000, AudioManager.getPlayingTime(1));
        // The shared player is at 3000 ms, and sound 2 reports that less 1700 ms, which gives
        // 1300.
        assertEquals(1300, AudioManager.getPlayingTime(2));
        assertEquals("[played 1, played 2]", told.toString());
    }

    /** The time stands still while paused. */
    @Test
    public void pauseAndResumeHoldTheTime() {
        AudioManager.play(1, SONG, 0, 1.0f, false, false);
        idle(1000);
        assertTrue(AudioManager.pause(1));
        idle(1000);
        assertEquals(1000, AudioManager.getPlayingTime(1));
        assertTrue(AudioManager.resume(1));
        idle(500);
        assertEquals(1500, AudioManager.getPlayingTime(1));
        assertEquals("[played 1, paused 1, resumed 1]", told.toString());
    }

    /** A stopped parent hands the player to its child, which goes on playing. */
    @Test
    public void stopHandsThePlayerToTheChild() {
        AudioManager.play(1, SONG, 0, 1.0f, false, false);
        idle(2000);
        AudioManager.play(2, SONG, 0, 1.0f, false, false);
        idle(1000);
        assertTrue(AudioManager.stop(1));
        assertTrue(told.contains("stopped 1"));
        // After stop the id is gone from the map, so pause answers false.
        assertFalse(AudioManager.pause(1));
        idle(1000);
        // The child goes on from 1300 ms: one more second on the player gives 2300.
        assertEquals(2300, AudioManager.getPlayingTime(2));
        assertTrue(AudioManager.audioObjectList.get(2).player.isPlaying());
    }

    /** The chain hand-over: the promoted sound drives the player, later sounds keep their time. */
    @Test
    public void promotedSoundPausesThePlayerAndLaterSoundsKeepTheirTime() {
        AudioManager.play(1, SONG, 0, 1.0f, false, false);
        idle(2000);
        AudioManager.play(2, SONG, 0, 1.0f, false, false);
        idle(2000);
        AudioManager.play(3, SONG, 0, 1.0f, false, false);
        idle(1000);
        // The player is at 5000 ms; sound 3 started at 4000 and reads 1300, the player's time less
        // 3700.
        assertEquals(1300, AudioManager.getPlayingTime(3));
        AudioManager.stop(1);
        idle(0);
        // Once sound 1 stops, sound 2 reads 3300, which is 5000 less its 1700, while sound 3 still
        // reads 1300.
        assertEquals(3300, AudioManager.getPlayingTime(2));
        assertEquals(1300, AudioManager.getPlayingTime(3));

        // The promoted sound now drives the shared player, so pausing it stops the player and
        // sound 3's time stands still.
        AudioManager.pause(2);
        idle(1000);
        assertFalse(AudioManager.audioObjectList.get(2).player.isPlaying());
        assertEquals(1300, AudioManager.getPlayingTime(3));
        AudioManager.resume(2);
        idle(1000);
        AudioManager.stop(2);
        idle(0);
        // After one more second of play, sound 3 reads 2300, and from then on it runs on its own:
        // 500 ms later it reads 2800.
        assertEquals(2300, AudioManager.getPlayingTime(3));
        idle(500);
        assertEquals(2800, AudioManager.getPlayingTime(3));
        AudioManager.stop(3);

        // Both are played with no idle between them, so the hand-over also holds before either
        // sound has been prepared.
        AudioManager.play(1, SONG, 0, 1.0f, false, false);
        AudioManager.play(2, SONG, 0, 1.0f, false, false);
        idle(1000);
        AudioManager.stop(1);
        AudioManager.pause(2);
        assertFalse(AudioManager.audioObjectList.get(2).player.isPlaying());
    }

    /** A sound that plays to its end, or fails, is told stopped and leaves the list. */
    @Test
    public void endOrErrorStopsTheSound() {
        AudioManager.play(1, SHORT, 0, 1.0f, false, false);
        // Idling 3500 ms passes the end of the 3000 ms file, so the sound is reported stopped and
        // leaves the map.
        idle(3500);
        assertEquals("[played 1, stopped 1]", told.toString());
        assertFalse(AudioManager.resume(1));

        AudioManager.play(2, SONG, 0, 1.0f, false, false);
        idle(100);
        // The error listener is called with what=1, extra=0; the sound must end just as it would
        // at the end of the file.
        shadowOf(AudioManager.audioObjectList.get(2).player).invokeErrorListener(1, 0);
        assertTrue(told.contains("stopped 2"));
        assertEquals(0, AudioManager.getPlayingTime(2));
        assertFalse(AudioManager.audioObjectList.containsKey(2));

        // setDataSource now throws for this path, so the sound is reported stopped without ever
        // being played.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MISSING), new FileNotFoundException(MISSING));
        AudioManager.play(3, MISSING, 0, 1.0f, false, false);
        assertTrue(told.contains("stopped 3"));
        assertFalse(told.contains("played 3"));
        assertFalse(AudioManager.audioObjectList.containsKey(3));
    }

    /** The volume reaches the player. */
    @Test
    public void setVolumeReachesThePlayer() {
        AudioManager.play(1, SONG, 0, 1.0f, false, false);
        idle(0);
        AudioManager.setVolume(1, 0.25f);
        ShadowMediaPlayer player = shadowOf(AudioManager.audioObjectList.get(1).player);
        // Both channels get the same value, so one number sets the left and the right volume
        // alike.
        assertEquals(0.25f, player.getLeftVolume(), 0);
        assertEquals(0.25f, player.getRightVolume(), 0);
    }

    /** An id that plays nothing is a harmless mistake. */
    @Test
    public void unknownIdAnswersFalseAndZero() {
        // None of the calls throws, and told stays empty, so an unknown id sends nothing to the
        // listener.
        assertFalse(AudioManager.pause(9));
        assertFalse(AudioManager.resume(9));
        assertFalse(AudioManager.stop(9));
        AudioManager.setVolume(9, 0.5f);
        assertEquals(0, AudioManager.getPlayingTime(9));
        assertTrue(told.isEmpty());
    }
}
