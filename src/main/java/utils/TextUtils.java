/*
 * True for null or zero-length text; whitespace-only text counts as non-empty.
 */
package utils;

public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
