package kr.co.welrirex.playercore;

import android.util.Log;

/**
 * The library's log, written at error level.
 */
public class ULog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
