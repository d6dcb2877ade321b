package kr.co.welrirex.playercore;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays, pauses, resumes and stops sounds by the id that the app gives them. A file that a root
 * sound already plays is played again by a child that shares its player.
 */
public class AudioManager {
    static final String TAG = "AudioManager";

    static Map<Integer, AudioObject> audioObjectList = new HashMap<Integer, AudioObject>();

    static void addAudioObjectList(int id, AudioObject audioObject) {
        audioObjectList.put(id, audioObject);
    }

    static void removeAudioObjectList(int id) {
        audioObjectList.remove(id);
    }

    /**
     * Plays the file at path as id.
     *
     * @param startSeek Start position in seconds
     * @param volume    Playback volume
     * @param repeat    Whether or not the audio loops
     * @param record    Record flag stored with the audio
     */
    public static void play(int id, String path, float startSeek, float volume, boolean repeat, boolean record) {
        AudioObject parents = null;
        for (AudioObject mao : audioObjectList.values()) {
            if (mao.isParents() && mao.isEqual(path)) {
                parents = mao;
                break;
            }
        }
        new AudioObject(id, parents).setData(path, startSeek, volume, repeat, record);
    }

    /**
     * False when id plays nothing.
     */
    public static boolean pause(int id) {
        AudioObject mao = audioObjectList.get(id);
        return mao != null && mao.pause();
    }

    public static boolean resume(int id) {
        AudioObject mao = audioObjectList.get(id);
        return mao != null && mao.resume();
    }

    public static boolean stop(int id) {
        AudioObject mao = audioObjectList.get(id);
        if (mao == null) {
            return false;
        }
        mao.release();
        removeAudioObjectList(id);
        return true;
    }

    public static void setVolume(int id, float volume) {
        AudioObject mao = audioObjectList.get(id);
        if (mao != null) {
            mao.setVolume(volume);
        }
    }

    /**
     * The playing time in milliseconds, 0 when id plays nothing.
     */
    public static long getPlayingTime(int id) {
        AudioObject mao = audioObjectList.get(id);
        return mao == null ? 0 : mao.getPlayingTime();
    }
}
