// Stand-in for androidx.emoji bundled config (not served by the registry): only the members this app calls.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

/**
 * Carries no font: the stand-in EmojiCompat draws nothing itself.
 */
public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    public BundledEmojiCompatConfig(Context context) {
        super();
    }
}
