/*
 * Shows text cut to trimLength + 1 characters plus a grey " ... more" suffix, and expands to the
 * full text on the first tap. Every setText call stores the full text, rebuilds the trimmed copy
 * and displays whichever one the trim flag selects. The tap clears the flag once and, when the
 * view is tagged with a Post, records the expansion on that post.
 */
package com.brinoto.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.brinoto.R;
import com.brinoto.models.Post;

public class ExpandableTextView extends AppCompatTextView {

		private static final int DEFAULT_TRIM_LENGTH = 70;
		private static final String ELLIPSIS = " ... more";

		private CharSequence originalText;
		private CharSequence trimmedText;
		private BufferType bufferType;
		private boolean trim = true;
		private int trimLength = DEFAULT_TRIM_LENGTH;

		public ExpandableTextView(Context context) {
				this(context, null);
		}

		public ExpandableTextView(Context context, AttributeSet attr) {
				super(context, attr);

				setOnClickListener(new OnClickListener() {
						@Override public void onClick(View v) {
								// Taps on expanded text do nothing; setTrim(true) collapses it,
								// but only after the next setText or setTrimLength redraws.
								if (trim) {
										trim = !trim;
										Object tag = v.getTag();
										if (tag != null && tag instanceof Post) {
												((Post) tag).setTrimText(false);
										}
										setText();
								}
						}
				});
		}

		private CharSequence getDisplayableText() {
				return trim ? trimmedText : originalText;
		}

		private CharSequence getTrimmedText(CharSequence text) {
				// Reads originalText, not the argument, so originalText must already be set.
				// Example: length 70 and text of 100 characters gives characters 0–70 (71 of them)
				// plus the suffix; text of 70 characters or fewer is returned unchanged.
				if (originalText != null && originalText.length() > trimLength) {
						SpannableStringBuilder trimmed = new SpannableStringBuilder(originalText, 0,
								trimLength + 1).append(ELLIPSIS);
						// The span covers only the appended suffix, from index trimLength + 1 to
						// its end.
						trimmed.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_hint)),
								trimLength + 1,
								trimLength + 1 + ELLIPSIS.length(), 0);
						return trimmed;
				} else {
						return originalText;
				}
		}

		@Override public void setText(CharSequence text, BufferType type) {
				originalText = text;
				trimmedText = getTrimmedText(text);
				// Kept so later redraws from the tap or setTrimLength reuse the caller's buffer
				// type.
				bufferType = type;
				setText();
		}

		private void setText() {
				super.setText(getDisplayableText(), bufferType);
		}

		public CharSequence getOriginalText() {
				return originalText;
		}

		public int getTrimLength() {
				return trimLength;
		}

		public void setTrim(boolean trim) {
				this.trim = trim;
		}

		public void setTrimLength(int trimLength) {
				this.trimLength = trimLength;
				// Rebuilds and redisplays straight away, so the new length takes effect without
				// another setText call.
				trimmedText = getTrimmedText(originalText);
				setText();
		}
}
