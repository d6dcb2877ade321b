package kr.co.welrirex.playercore;

/**
 * Hands what the library did on to the one listener that the app sets.
 */
public class CoreLib {

    /**
     * What the app is told. Its ids are those given to AudioManager.play.
     */
    public interface Listener {
        void onAudioPlayed(int id);

        void onAudioResumed(int id);

        void onAudioPaused(int id);

        void onAudioStopped(int id);

        void onPhotoSaved(String fileName);
    }

    private static Listener listener;

    /**
     * Sets the listener, or none with null.
     */
    public static void setListener(Listener l) {
        listener = l;
    }

    public static void notifyAudioPlayed(int id) {
        if (listener != null) {
            listener.onAudioPlayed(id);
        }
    }

    public static void notifyAudioResumed(int id) {
        if (listener != null) {
            listener.onAudioResumed(id);
        }
    }

    public static void notifyAudioPaused(int id) {
        if (listener != null) {
            listener.onAudioPaused(id);
        }
    }

    public static void notifyAudioStopped(int id) {
        if (listener != null) {
            listener.onAudioStopped(id);
        }
    }

    public static void photoSetFileName(String fileName) {
        if (listener != null) {
            listener.onPhotoSaved(fileName);
        }
    }
}
