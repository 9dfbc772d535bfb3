/*
 * Singleton that writes error and warning lines to Android's log; a null message is logged as
 * "null".
 */
package logging;

import android.util.Log;

public final class Logger {
    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}
