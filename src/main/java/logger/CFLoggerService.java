/*
 * Singleton that writes debug and error lines to Android's log under the given tag; String.valueOf
 * turns a null message into "null".
 */
package logger;

import android.util.Log;

public final class CFLoggerService {
    private static final CFLoggerService INSTANCE = new CFLoggerService();

    private CFLoggerService() {
    }

    public static CFLoggerService getInstance() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
