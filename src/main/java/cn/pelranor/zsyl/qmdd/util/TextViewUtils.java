package cn.pelranor.zsyl.qmdd.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

/**
 * Formatting/measurement helpers for TextView content.
 */
public abstract class TextViewUtils {
	/**
	 * Measures clamped text and returns the ellipsized copy.
	 * Measures text after clamping it with a ellipsize suffix
	 * If text overflows, it appends a ellipsize suffix to it
	 *
	 * @param src    TextView
	 * @param width  TextView width
	 * @param text   Text
	 * @param suffix the suffix to append to the text
	 */
	public static String ellipsizeWithSuffix(TextView src, int width, String text, String suffix, int maxLines) {
		text = text.replace("\n", "");

		StringBuffer appendText = new StringBuffer(text);
		appendText.append(suffix);

		StaticLayout sl = new StaticLayout(appendText, src.getPaint(), width, null, 1f, 0f,
				true);
		if (sl.getLineCount() > maxLines - 1) {
			int endPos = sl.getLineEnd(maxLines - 1);
			appendText.delete(endPos - suffix.length(), appendText.length());
			appendText.append(suffix);
		}
		return appendText.toString();
	}

	/**
	 * Measures clamped text and returns the ellipsized copy.
	 * Measures text after clamping it with a ellipsize suffix
	 * If text overflows, it appends a ellipsize suffix to it
	 *
	 * @param src     TextView
	 * @param width   TextView width
	 * @param text    Text
	 * @param suffix  placeholder measured with the text to reserve room at the cut; it is removed again
	 * @param suffix2 the suffix to append to the text when the text has more than maxLines lines
	 */
	public static String ellipsizeWithSuffixes(TextView src, int width, String text, String suffix, String suffix2, int maxLines) {
		text = text.replace("\n", "");

		StringBuffer appendText = new StringBuffer(text);
		appendText.append(suffix);

		StaticLayout sl = new StaticLayout(appendText, src.getPaint(), width, null, 1f, 0f, true);

		int endPos = sl.getLineEnd(Math.min(maxLines, sl.getLineCount()) - 1);
		appendText.delete(endPos - suffix.length(), appendText.length());

		if (sl.getLineCount() > maxLines) {
			appendText.append(suffix2);
		}

		return appendText.toString();
	}

	/**
	 * Counts the visual lines produced for {@code text} at the given width.
	 */
	public static int countLines(TextView src, int width, String text) {
		StringBuffer appendText = new StringBuffer(text);

		StaticLayout sl = new StaticLayout(appendText, src.getPaint(), width, null, 1f, 0f,
				true);
		return sl.getLineCount();
	}

	/**
	 * Sets the hint while forcing a specific hint size in pixels.
	 * 在设置hint的同时，设定hint的文本大小
	 */
	public static void setHintTextSize(TextView tv, float px) {
		// 调节hint的字号
		String hint_temp = tv.getHint().toString();

		if (hint_temp.length() <= 0) {
			return;
		}

		SpannableString hint = new SpannableString(hint_temp);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int) px);
		hint.setSpan(ass, 0, hint_temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setHint(hint);
	}
}
