package com.wellera.emojiUtil;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * Draws the emoji of a text a little larger than the letters around them, as the chat keyboard
 * shows them.
 */
final class EmojiSpans {

    private static final float EMOJI_SCALE = 1.2f;

    private EmojiSpans() {
    }

    static void apply(Spannable text) {
        for (RelativeSizeSpan span : text.getSpans(0, text.length(), RelativeSizeSpan.class)) {
            text.removeSpan(span);
        }
        int i = 0;
        while (i < text.length()) {
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            if (codePoint >= 0x1F300 || (codePoint >= 0x2600 && codePoint <= 0x27BF)) {
                text.setSpan(new RelativeSizeSpan(EMOJI_SCALE), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
    }
}
