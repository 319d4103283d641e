/*
 * Finds bracketed emoticon labels such as "[smile]" in text and checks each one against BrowDao.
 * findBrowBeans maps each hit's start offset to its BrowDataBean, and every other method reads
 * that map. Each hit is taken to cover the label length plus two bracket characters. Using this,
 * the editor deletes whole emoticons, lengths count an emoticon as one character, text is split
 * into placeholder form and rebuilt, and TextView text gets image or animated GIF spans.
 */
package app.image;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelranor.zsyl.R;
import cn.pelranor.zsyl.qmdd.common.bean.BrowDataBean;
import cn.pelranor.zsyl.qmdd.friend.db.BrowDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.imageload.ImageLoader;
import app.span.AnimatedGifDrawable;
import app.span.BrowImageSpan;
import app.span.GifImageSpan;
import app.span.SpanUpdateListener;
import app.text.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EmoticonHelper {
	/**
	 * Lazily matches a "[" followed by non-blank characters up to the first "]", so a label
	 * containing a space never matches.
	 */
	private static Pattern browPattern = Pattern.compile("\\[(\\S+?)\\]");
	
	/**
	 * Deletes the character before the cursor, or the whole emoticon when the cursor sits inside
	 * one or right after it; only the selection start is read.
	 */
	public static void deleteBrowAtCursor(EditText editText) {
		Editable editable = editText.getText();
		int len = editable.length();

		if (len <= 0) {
			return;
		}
		int iCursor = editText.getSelectionStart();
		if (iCursor <= 0) {
			return;
		}
		int iCursorStart = iCursor - 1;
		int iCursorEnd = iCursor;
		SpannableString sp = SpannableString.valueOf(editable.toString());
		HashMap data = findBrowBeans(sp);
		Iterator iterator = data.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = (Integer)iterator.next();
			int start = key.intValue();
			// The end offset is exclusive. For "a[smile]" the emoticon at 1 ends at 1 + 5 + 2 = 8,
			// so a cursor at 8 widens the range to 1..8 and removes all of "[smile]".
			int end = start + ((BrowDataBean)data.get(key)).brow_img_label.length() + 2;
			// 光标前一个字符落在表情内时，整个表情一起删除
			if ((iCursor > start) && (iCursor <= end)) {
				iCursorStart = start;
				iCursorEnd = end;
			}
		}

		editable.delete(iCursorStart, iCursorEnd);
	}

	public static int getVisibleLength(String text) {
		if (FormatUtils.nullToEmpty(text).length() == 0) {
			return 0;
		}
		SpannableString sp = SpannableString.valueOf(text);
		int len = sp.length();
		HashMap map = findBrowBeans(sp);
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			int iBrowStart = ((Integer)iterator.next()).intValue();
			int iBrowLen = ((BrowDataBean)map.get(iBrowStart)).brow_img_label.length() + 2;
			// Each emoticon counts as one character. For "ab[smile]", length 9 minus (7 - 1) gives
			// 3; null or empty text gives 0.
			len -= iBrowLen - 1;
		}

		return len;
	}

	/**
	 * Consumes a list shaped like splitByBrow's output. Element 0 is the placeholder, and each
	 * placeholder occurrence in text, left to right, becomes the next remaining element. For
	 * example, "a[-]b[-]" with ["[-]", "X", "Y"] gives "aXbY". Non-empty text needs at least the
	 * placeholder in the list.
	 */
	public static String replaceTokens(String text, ArrayList tokens) {
		if (text.isEmpty()) {
			return "";
		}
		String replacement = (String)tokens.remove(0);
		int replacementLen = replacement.length();
		int index = text.indexOf(replacement);
		int lastIndex = 0;
		StringBuilder spOrignText = new StringBuilder();
		while (index >= 0) {
			if (lastIndex < index) {
				spOrignText.append(text.substring(lastIndex, index));
			}

			if (tokens.isEmpty() == false) {
				spOrignText.append((String)tokens.remove(0));
			}

			lastIndex = index + replacementLen;
			index = text.indexOf(replacement, lastIndex);
		}

		if ((index == -1) && (lastIndex < text.length())) {
			spOrignText.append(text.substring(lastIndex));
		}
  
		// Elements left over after the last occurrence are appended in order; occurrences met
		// after the list runs out are dropped.
		while (tokens.isEmpty() == false) {
			spOrignText.append((String)tokens.remove(0));
		}
		return spOrignText.toString();
	}
 

	/**
	 * Returns [placeholder, tokens..., rewritten text], or null for empty text. For "hi[smile]"
	 * without "[-]" it returns ["[-]", "[smile]", "hi[-]"], and replaceTokens("hi[-]", the list
	 * without its last element) gives "hi[smile]" back.
	 */
	public static ArrayList splitByBrow(String text) {
		if (text.isEmpty()) {
			return null;
		}
		ArrayList tokens = new ArrayList();
		ArrayList replaceTokens = new ArrayList();
		SpannableString sp = SpannableString.valueOf(text);
		String replacement = "[-]";
		int index = text.indexOf(replacement);
		// Tries candidate characters in order and keeps the first bracketed one absent from text;
		// if all are present, the last one stays in use.
		if (index >= 0) {//在字符串中找不到“[-]”时，直接使用“[-]”
			String strContent = "<-+=0123456789*>";
			for (int i=0; i < strContent.length(); i++) {
				replacement = "[" + ((Character)strContent.charAt(i)).toString() + "]";
				index = text.indexOf(replacement);
				if (index == -1) {
					break;
				}
			}
		}
		String token = null;
		tokens.add(replacement);
		HashMap map = findBrowBeans(sp);
		Iterator iterator = new TreeMap(map).keySet().iterator(); 
		while (iterator.hasNext()) {
			int start = ((Integer)iterator.next()).intValue();
			int end = start + ((BrowDataBean)map.get(start)).brow_img_label.length() + 2;
			token = "[" + ((BrowDataBean)map.get(start)).brow_img_label + "]";
			// A placeholder at the emoticon's own start means the emoticon is the placeholder
			// itself, so it is kept as placeholder tokens and never replaced.
			if ((index >= 0) && (index == start)) {
				while ((index >= 0) && (index < end)) {
					tokens.add(replacement);
					index = text.indexOf(replacement, index + 1);
				}
			} else {
				// Literal placeholder occurrences before this emoticon are listed first, so
				// replaceTokens puts them back in position.
				while ((index >= 0) && (index < start)) {
					tokens.add(replacement);
					index = text.indexOf(replacement, index + 1);
				}

				tokens.add(token);
				replaceTokens.add(token);
			}
		}

		iterator = replaceTokens.iterator();
		while (iterator.hasNext()) {
			token = (String)iterator.next();
			text = text.replace(token, replacement);
		}

		tokens.add(text);
		return tokens;
	}

	/**
	 * Sets one span per emoticon directly on sp, which is also returned. Each span is sized at 7/5
	 * of the view's text size, so 20 px text gives 28. A hit with an empty image path keeps its
	 * plain text.
	 */
	public static SpannableString applyBrowSpans(Context context, SpannableString sp, final TextView view, boolean bSmallImg) {
		int iDefaultSize = (int)(view.getTextSize() * 7 / 5);
		 HashMap map = findBrowBeans(sp);
		 Iterator iterator = map.keySet().iterator();
		 while (iterator.hasNext()) {
			 int start = ((Integer)iterator.next()).intValue();
			 BrowDataBean bean = (BrowDataBean)map.get(start);
			 int end = start + bean.brow_img_label.length() + 2;

			 String brow_img = null;
			 if ((bSmallImg == true) && (bean.brow_img.length() > 0)) {
				brow_img =  bean.brow_img; 
			 } else {
				 brow_img = bean.brow_cover_map;  
			 }
			 if ((bSmallImg == true) && (brow_img.endsWith(".gif"))) {
				 // The listener invalidates the view so that loaded images and new frames get
				 // drawn; R.drawable.lucid shows until then.
				 AnimatedGifDrawable gif = new AnimatedGifDrawable(context.getResources().getDrawable(R.drawable.lucid), AppState.cachePath, brow_img, iDefaultSize, new SpanUpdateListener() {
						@Override
						public void update() {
							view.postInvalidate();
						}
					});
				 GifImageSpan spStr = new GifImageSpan(gif);
				 // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge stays
				 // outside the span.
				 sp.setSpan(new WeakReference(spStr).get(), start, end, 33);
				 continue;
			 }

			 BrowImageSpan imageSpan;
			 if (brow_img.length() > 0) {
				 if ((bSmallImg == false) && (bean.brow_img.length() > 0)) {
					 // Large mode shows the cover image while fetching the small image into the
					 // cache.
					 ImageLoader.getInstance(context).fetchAsync(AppState.cachePath, bean.brow_img);
				 }
 
				imageSpan = null;
				if (bSmallImg ==  true)
					imageSpan =  new BrowImageSpan(context.getResources().getDrawable(R.drawable.lucid), AppState.cachePath, brow_img, iDefaultSize, new SpanUpdateListener() {
						@Override
						public void update() {
							view.postInvalidate();
						}
					});
				else {
					 imageSpan = new BrowImageSpan(AppState.cachePath, brow_img, iDefaultSize);
				}
				sp.setSpan(new WeakReference(imageSpan).get(), start, end, 33);
			 }
		 }

		 return sp;
	}

	public static SpannableString buildBrowText(Context context, String text, TextView view, boolean bSmallImg) {
		if (FormatUtils.nullToEmpty(text).length() == 0) {
			return SpannableString.valueOf("");
		}
		SpannableString sp = SpannableString.valueOf(text);
		SpannableString spString = applyBrowSpans(context, sp, view, bSmallImg);

		return spString;
	}

	/**
	 * When a match's label is unknown but contains another "[", the match is rescanned without its
	 * first character and offsets are shifted back. "[[smile]" yields an unknown "[smile", then
	 * the inner "[smile]" found at 0 is stored at 0 + 1 + 0 = 1.
	 */
	private static HashMap findBrowBeans(SpannableString spStr) {
		Matcher m = browPattern.matcher(spStr);
		HashMap map = new HashMap();
		while (m.find()) {
			String group = m.group(0);
			int iStart = m.start();

			BrowDataBean bean = null;
			if (group.isEmpty() == false) {
				bean = BrowDao.getBrowDataByName(group.substring(1, group.length() - 1));
			} 

			if (bean != null) {
				map.put(Integer.valueOf(iStart), bean);
				continue;
			}
			if (group.indexOf("[", 1) <= 0) {
				continue;
			}

			HashMap subMap = findBrowBeans(new SpannableString(group.substring(1)));
			Iterator iterator = subMap.keySet().iterator();
			while (iterator.hasNext()) {
				int iSubStart = ((Integer)iterator.next()).intValue();
				map.put(Integer.valueOf(iStart + 1 + iSubStart), (BrowDataBean)subMap.get(Integer.valueOf(iSubStart))); 
			}
		}
		return map;
	}
}
