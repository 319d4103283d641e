package app.support;

import java.util.Arrays;

/**
 * 文本缩进工具类。
 * <p>对多行文本在每个换行符之后追加缩进。</p>
 */
public abstract class TextIndent {

	/**
	 * 生成指定长度的字符序列字符串。
	 * @param count 字符重复次数，0 返回空字符串。
	 * @param ch 要重复的字符。
	 * @return 由 count 个 ch 组成的字符串，长度严格等于 count。
	 * @example 输入 (3, 'a') 返回 "aaa"；输入 (0, 'x') 返回 ""（空字符串，非 null）。
	 */
	public static String repeatChar(int count, char ch) {
		// A negative count makes the array allocation throw NegativeArraySizeException. Zero gives
		// an empty string.
		char[] data = new char[count];
		Arrays.fill(data, ch);
		return new String(data);
	}

	/**
	 * 在多行文本的每个换行符之后增加指定数量的空格（第一行不缩进）。
	 * @param input 待缩进的原始文本，可为多行字符串。
	 * @param indentSpaces 每个换行后增加的空格数量。
	 * @return 每个换行符后增加了 indentSpaces 个空格的新字符串；若输入为 null 则返回 null（不抛异常）。输入为空字符串时返回 ""。
	 */
	public static String indentLines(String input, int indentSpaces) {
		// 【核心】：输入为null时直接返回null，避免空指针。
		if (input == null) return null;

		// 【关键设计】：利用正则表达式的"反向引用"功能。
		// 1. 正则表达式 "(\\r?\\n)" 用于匹配所有换行符（兼容Windows的CRLF和Linux的LF）。
		// 2. 括号() 将匹配到的换行符捕获为第一组，我们可以通过 $1 来引用这个捕获组。
		// 3. 替换字符串为 "$1" + 指定的空格数，这样既能保留原始的换行结构，又能在换行后添加空格。
		String spaces = repeatChar(indentSpaces, ' ');
		// The optional \r keeps CRLF as one match, so the spaces go after the \n and not between
		// \r and \n. A lone \r is not matched.
		String regex = "(\\r?\\n)";
		// For example, ("a\r\nb", 2) gives "a\r\n  b".
		String replacement = "$1" + spaces;

		// String.replaceAll() 会把所有匹配正则的片段替换掉。
		return input.replaceAll(regex, replacement);
	}
}
