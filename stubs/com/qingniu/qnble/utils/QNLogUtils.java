package com.qingniu.qnble.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the scale maker's BLE library logger: lines go to android's Log while logging is
 * enabled, and every line goes to the external log listener, if one is set.
 */
public class QNLogUtils {
    private static final String TAG = "QNBle";
    private static boolean logEnable = true;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (logEnable) {
            Log.d(tag, msg);
        }
        external(tag, msg);
    }

    public static void logAndWrite(String tag, String msg) {
        if (logEnable) {
            Log.i(tag, msg);
        }
        external(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (logEnable) {
            Log.e(tag, String.valueOf(msg));
        }
        external(tag, msg);
    }

    public static void companyLog(String... parts) {
        log(TAG, TextUtils.join(" ", parts));
    }

    private static void external(String tag, String msg) {
        QNExternalLogListener listener = QNExternalLogManager.getInstance().getQnExternalLogListener();
        if (listener != null) {
            listener.onExternalLog(tag + ": " + msg);
        }
    }
}
