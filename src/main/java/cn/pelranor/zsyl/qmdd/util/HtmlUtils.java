package cn.pelranor.zsyl.qmdd.util;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import app.text.FormatUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

/**
 * Android 对于 Html 的解析
 * 1. 过滤 script/style 等标签
 * 2. 字符串转 Html
 */
public abstract class HtmlUtils {
	/**
	 * Parses HTML input into a spanned text value, keeping line breaks.
	 * 把 Html 格式的字符串解析成 Html
	 *
	 * @param text 要解析的字符串
	 * @return 解析成功后返回的 Spanned
	 */
	public static Spanned fromHtml(String text) {
		return fromHtmlWithMode(text, true);
	}

	/**
	 * Parses HTML input into a spanned text value.
	 * 把 Html 格式的字符串解析成 Html
	 *
	 * @param text 要解析的字符串
	 * @param mode 是否换行
	 * @return 解析成功后返回的 Spanned
	 */
	public static Spanned fromHtmlWithMode(String text, boolean mode) {
		return toSpanned(text, mode, true);
	}

	/**
	 * Converts raw HTML text into spanned output using the shared HTML rendering rules.
	 * 把 Html 格式的字符串解析成 Html
	 *
	 * @param text             要解析的字符串
	 * @param mode             是否换行
	 * @param removeEscapeChar 是否要去除转义符号
	 * @return 解析成功后返回的 Spanned
	 */
	public static Spanned toSpanned(String text, boolean mode, boolean removeEscapeChar) {
		String strHtml = preprocessHtml(text, mode, removeEscapeChar);

		return Html.fromHtml(strHtml, null, new FontTagHandler());
	}

	/**
	 * Escapes HTML-sensitive characters.
	 * 把 Html 中的特殊字符替换
	 */
	public static String escapeHtml(String userInput) {
		return userInput.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * Strips or converts raw HTML into plain text using the shared HTML rendering rules.
	 * 过滤 script/style 标签，并按模式处理其余标签和空白符
	 */
	private static String preprocessHtml(String html, boolean mode, boolean removeEscapeChar) {
		String strHtml = "";
		if (html == null) {
			return strHtml;
		}

		//1.忽略大小写匹配
		String regEx = "<script[^>]*?>[\\s\\S]*?<\\/script>"; //script
		strHtml = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");
		regEx = "<style[^>]*?>[\\s\\S]*?<\\/style>"; //style
		strHtml = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE).matcher(strHtml).replaceAll("");

		if (!mode) { //滤掉所有html标签和空白符
			String regEx_video = "<video[^>]*?>[\\s\\S]*?<\\/video>"; //video
			strHtml = Pattern.compile(regEx_video, Pattern.CASE_INSENSITIVE).matcher(strHtml).replaceAll("【视频】");
			String regEx_img = "<image[^>]*?>[\\s\\S]*?<\\/image>"; //image
			strHtml = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE).matcher(strHtml).replaceAll("【图片】");
			String regEx_html = "<[^>]+>"; //HTML tag
			strHtml = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE).matcher(strHtml).replaceAll("");
			if (removeEscapeChar) {
				String regEx_space = "\\s*|\t"; //空格/回车/换行/制表符
				strHtml = Pattern.compile(regEx_space, Pattern.CASE_INSENSITIVE).matcher(strHtml).replaceAll("");
				String regEx_space1 = "\r|\n"; //回车/换行
				strHtml = Pattern.compile(regEx_space1, Pattern.CASE_INSENSITIVE).matcher(strHtml).replaceAll("");
				String regEx_space2 = "&nbsp;"; //空格
				strHtml = Pattern.compile(regEx_space2, Pattern.CASE_INSENSITIVE).matcher(strHtml).replaceAll("");
			}
		} else { //把回车/换行替换成<br/>
			String regEx_space1 = "\r|\n"; //回车/换行
			strHtml = Pattern.compile(regEx_space1, Pattern.CASE_INSENSITIVE).matcher(strHtml).replaceAll("<br/>");
		}
		return strHtml;
	}

	public static class FontTagHandler implements Html.TagHandler {
		private int startIndex = 0;
		private int endIndex = 0;
		final HashMap attributes = new HashMap();

		/**
		 * Reads HTML attributes from the parser into the local attribute map.
		 * 1、先把参数中的属性值读取出来（进行反射）
		 * 2、把读到的属性值，放入到自定义的 attributes 中
		 */
		private void readFontAttributes(final XMLReader xmlReader) {
			try {
				Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
				elementField.setAccessible(true);
				Object element = elementField.get(xmlReader);
				Field attsField = element.getClass().getDeclaredField("theAtts");
				attsField.setAccessible(true);
				Object atts = attsField.get(element);
				Field dataField = atts.getClass().getDeclaredField("data");
				dataField.setAccessible(true);
				String[] data = (String[]) dataField.get(atts);
				Field lengthField = atts.getClass().getDeclaredField("length");
				lengthField.setAccessible(true);
				int len = (Integer) lengthField.get(atts);

				for (int i = 0; i < len; i++) {
					// the index 1 attribute is the attribute name, index 4 is the value
					attributes.put(data[(i * 5) + 1], data[(i * 5) + 4]);
				}
			} catch (Exception ignore) {
			}
		}

		/**
		 * 根据标签中的属性值来添加 对应的 Span
		 */
		public void applyFontSpans(String tag, Editable output, final XMLReader xmlReader) {
			endIndex = output.length();
			String color = (String) attributes.get("color");
			String sizeAttribute = (String) attributes.get("size");
			String size = sizeAttribute == null ? null : sizeAttribute.split("px")[0];
			if (FormatUtils.nullToEmpty(color).length() > 0) {
				try {
					output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IllegalArgumentException ignore) {
				}
			}
			if (FormatUtils.nullToEmpty(size).length() > 0) {
				try {
					output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (NumberFormatException ignore) {
				}
			}
		}

		public void recordStart(String tag, Editable output, final XMLReader xmlReader) {
			startIndex = output.length();
		}

		@Override
		public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
			if (tag.equalsIgnoreCase("font")) {
				//读取标签中的属性值，把它放到 HashMap 中缓存起来
				if (opening) {
					attributes.clear();
				}
				readFontAttributes(xmlReader);
				//因为 handleTag 方法会被调用两次，所以把他们分开处理，才有结束位置和开始位置
				if (opening) { // handle <font>
					recordStart(tag, output, xmlReader);
				} else { // handle </font>
					applyFontSpans(tag, output, xmlReader);
				}
			}
		}
	}
}
