package com.mivonor.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;

/**
 * Builds a text from segments; a span set after append applies to that last segment.
 */
public class SpannableStringUtils {

    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        private final SpannableStringBuilder mText = new SpannableStringBuilder();
        private int mLastStart;

        private Builder(CharSequence text) {
            append(text);
        }

        /** Adds a segment, which the next setClickSpan applies to. */
        public Builder append(CharSequence text) {
            mLastStart = mText.length();
            mText.append(text);
            return this;
        }

        /** Makes the last appended segment clickable. */
        public Builder setClickSpan(ClickableSpan span) {
            mText.setSpan(span, mLastStart, mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpannableStringBuilder create() {
            return mText;
        }
    }
}
