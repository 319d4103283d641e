/*
 * Converts Chinese text to pinyin using a per-character table and a word table, both loaded once.
 * convertText simplifies the text, then at each position matches the longest word of up to four
 * characters. It falls back to the first reading of a single character and joins syllables with a
 * separator. The tone style decides how tone-marked readings come out: kept, turned into trailing
 * digits, or stripped. toPinyin uses convertText to replace each Chinese character with the first
 * letter of its toneless pinyin.
 */
package app.pinyin;

import com.github.stuxuhai.jpinyin.ChineseHelper;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

public abstract class PinyinConverter {
	private static final Properties charPinyin = PinyinDictionary.loadCharTable();
	private static final Properties wordPinyin = PinyinDictionary.loadWordTable();
	
	/**
	 * Returns every reading listed for the character in the chosen style, or null when the table
	 * has no entry or holds the text "null".
	 */
	public static String[] getCharPinyin(char theChar, ToneStyle toneStyle) {
		String[] pinyinStr = null; 
    		String pinyinInfo = charPinyin.getProperty(String.valueOf(theChar));
    		if (pinyinInfo != null && !pinyinInfo.equals("null")) {
    			pinyinStr = splitPinyin(pinyinInfo, toneStyle);
    		}
    		return pinyinStr;
	}

	/**
	 * 将文本按照一定的声调格式和分隔符翻译成拼音字符串
	 */
	public static String convertText(String text, String separator, ToneStyle toneStyle) {
		int maxMatch = 4; // 词组最大匹配长度
		int end = 0;
		String pinyinStr;
		text = ChineseHelper.convertToSimplifiedChinese(text);
		StringBuilder builder = new StringBuilder();
		int len = text.length();
		
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			// Non-Chinese characters are copied through; a separator is added only when the next
			// character is Chinese, so a run like "ab" stays unsplit.
			if(!(ChineseHelper.isChinese(ch) || ch == '〇')){
				builder.append(ch);
				if(i+1 < len && ChineseHelper.isChinese(text.charAt(i+1)))
				builder.append(separator);
				continue;
			}
			// The window is i to end inclusive, at most four characters; with len 10 and i 8, end
			// becomes 9, so only two characters are tried.
			end = (i + maxMatch > len - 1) ? len - 1 : i + maxMatch - 1;
			boolean isMatch = false;
			// Shrinks the window from the right until the word table has the substring; a lone
			// character is never looked up here, since the loop stops when end reaches i.
			while (end > i) {
				String tmp = text.substring(i, end + 1);
				if (!wordPinyin.containsKey(tmp)) {
					end--;
					continue;
				}
				pinyinStr = wordPinyin.getProperty(tmp);
				// Without tones, a word's readings are stripped one syllable at a time so repeated
				// syllables survive; stripToneMarks alone would merge them.
				String[] pinyinStrArray = toneStyle == ToneStyle.WITHOUT_TONE
						? stripToneMarksEach(pinyinStr) : splitPinyin(pinyinStr, toneStyle);
				int pinyinStrCount = pinyinStrArray.length;
				for (int pinyinCount = 0; pinyinCount < pinyinStrCount; pinyinCount++) {
					String pinyin = pinyinStrArray[pinyinCount];
					builder.append(pinyin);
					if (pinyinCount < pinyinStrCount - 1) {
						builder.append(separator);
					}
				}
				// Jumps to the last matched character; the for loop's i++ then moves past the
				// word.
				i = end;
				isMatch = true;
				break;
			}
			if (!isMatch) {
				String[] temp = getCharPinyin(text.charAt(i), toneStyle);
				if(temp != null){
					// Only the first listed reading of a polyphonic character is used; a character
					// with no entry is copied as is.
					builder.append(temp[0]);
				}else{
					builder.append(text.charAt(i));
				}
			}
			// A separator follows every Chinese character except one at the very end of the text.
			if (i < len - 1) {
				builder.append(separator);
			}
		}
		return builder.toString();
	}

	/**
	 * Each syllable becomes plain letters plus a tone digit, with ü written v and 5 when no mark
	 * is found. The 24-character string holds six vowels with four tones each, so index/4 picks
	 * the vowel and index%4+1 gives the tone. In "hǎo", ǎ is index 2, giving vowel a and tone 3,
	 * so the result is "hao3".
	 */
	private static String[] markToNumbers(String pinyinStr) {
		String[] pinyinArray = pinyinStr.split(",");
		for(int i=pinyinArray.length-1; i>=0; i--) {
			int finalNum = 5;
			String syllable =  pinyinArray[i].replaceAll("ü", "v");
			for(int j=syllable.length()-1; j>=0; j--){
				char c = syllable.charAt(j);
				if(c < 'a' || c > 'z'){
					finalNum = "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ".indexOf(c);
					char plainVowel = "aeiouv".charAt((finalNum - finalNum%4)/4);
					syllable = syllable.replaceAll(String.valueOf(c), String.valueOf(plainVowel));
					finalNum = finalNum%4 + 1;
					break;
				}
			}
			pinyinArray[i] = syllable + finalNum;
		}
		return pinyinArray;
	}

	/**
	 * 去除声调符号
	 */
	private static String[] stripToneMarks(String pinyinStr) {
		// Each of the 24 marked vowels is replaced by its plain vowel using the same index/4 rule.
		// Duplicates are then dropped in first-seen order, so "hǎo,hào" becomes the single entry
		// "hao".
		for(int i=23; i>=0; i--) {
			char markedVowel = "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜ".charAt(i);
			char plainVowel = "aeiouv".charAt((i - i%4)/4);
			pinyinStr = pinyinStr.replaceAll(String.valueOf(markedVowel), String.valueOf(plainVowel));
		}
		pinyinStr = pinyinStr.replaceAll("ü","v");
		String[] allPinyinStr = pinyinStr.split(",");
		Set<String> set = new LinkedHashSet<String>();
		for (String str : allPinyinStr) {
			set.add(str);
		}
		return set.toArray(new String[set.size()]);
	}

	/**
	 * Removes tone marks syllable by syllable, keeping one entry per syllable.
	 */
	private static String[] stripToneMarksEach(String pinyinStr) {
		String[] arr = pinyinStr.split(",");
		for (int i = 0; i < arr.length; i++) {
			arr[i] = stripToneMarks(arr[i])[0];
		}
		return arr;
	}

	/**
	 * 将拼音字符串分割
	 */
	private static String[] splitPinyin(String pinyinStr, ToneStyle toneStyle) {
		// The three constants are compared by reference, since ToneStyle defines no equals.
		if (toneStyle == ToneStyle.WITH_TONE_MARK) {
			return pinyinStr.split(",");
		} else if (toneStyle == ToneStyle.WITH_TONE_NUMBER) {
			return markToNumbers(pinyinStr);
		} else if (toneStyle == ToneStyle.WITHOUT_TONE) {
			return stripToneMarks(pinyinStr);
		}
		return null;
	}
	
	/**
	 * Produces an initials string as long as the input. Each whole run of Chinese characters is
	 * converted together so word readings apply, and each character is replaced by the first
	 * letter of its syllable. Other characters are copied. A two-character run read as "zhong#guo"
	 * yields "z" and "g".
	 */
	public static String toPinyin(String text){
		StringBuilder b = new StringBuilder();
		char[] chars = new char[text.length()];
		int length = text.length();
		String tmp;
		for(int i=0; i<length; i++) {
			char ch = text.charAt(i);
			if(!(ChineseHelper.isChinese(ch) || ch == '〇')){
				chars[i] = ch;
				continue;
			}
			b.append(ch);
			//提取连续汉字
			int j=i+1;
			while(j<length && (ChineseHelper.isChinese(text.charAt(j)) || text.charAt(j)=='〇'))
				b.append(text.charAt(j++));
			// "#" lets the result be split back into one piece per character of the run.
			tmp = convertText(b.toString(), "#", ToneStyle.WITHOUT_TONE);
			String[] pyArr = tmp.split("#");
			for(String p : pyArr)
				chars[i++] = p.charAt(0);
			b.delete(0, b.toString().length());
			b.trimToSize();
			// The copy loop moved i past the run; stepping back one cancels the for loop's i++.
			i--;
		}
		return String.valueOf(chars);
	}
}
