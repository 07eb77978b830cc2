package com.wellera.emojiUtil;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView for chat text with emoji. Unless the system default is asked for, emoji are drawn a
 * little larger than the text around them.
 */
public class EmojiconTextView extends AppCompatTextView {

    private boolean useSystemDefault;
    private CharSequence rawText;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
        if (rawText != null) {
            setText(rawText);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        rawText = text;
        if (text == null || useSystemDefault) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiSpans.apply(builder);
        super.setText(builder, BufferType.SPANNABLE);
    }
}
