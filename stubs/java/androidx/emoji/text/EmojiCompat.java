// Stand-in for androidx.emoji (emoji compat, not served by the registry): only the members this app calls.
package androidx.emoji.text;

import android.util.Log;

/**
 * Holds the process-wide instance. No emoji font is loaded: emoji are drawn by the system font.
 */
public class EmojiCompat {
    private static final String TAG = "EmojiCompat";
    private static volatile EmojiCompat sInstance;

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        if (sInstance == null) {
            sInstance = new EmojiCompat();
            Log.d(TAG, "init with " + config.getClass().getSimpleName() + " (system font is used)");
        }
        return sInstance;
    }

    public abstract static class Config {
        protected Config() {
        }
    }
}
