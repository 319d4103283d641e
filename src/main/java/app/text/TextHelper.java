/*
 * String helpers: Base64 decoding that checks its own result, masking of private text, joining and
 * splitting lists, query-string parsing, and copying an image whose path holds CJK ideographs to a
 * cache name. Decoding goes through encodeBase64String, whose round trip decides whether the
 * decoded text or the input is returned.
 */
package app.text;

import android.util.Base64;

import app.log.AppLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextHelper {
	public static String resolveImagePath(String oldCoverImage, String rootDir) {
		// rootDir is joined directly to the file name, so it needs a trailing separator. The
		// copy's path is used only when MediaFileUtils.copyFile returns 1; otherwise, and for an
		// empty path, the input comes back.
		MediaFileUtils.createDirectory(rootDir, true);
		if (oldCoverImage.length() > 0) {
			String fileExt = MediaFileUtils.getFileExtension(oldCoverImage, "jpg");
			String coverFileName = rootDir + (System.currentTimeMillis()) + "_" + "cache" + fileExt;
			if (containsChinese(oldCoverImage) && MediaFileUtils.copyFile(oldCoverImage, coverFileName) == 1)  {
				oldCoverImage = coverFileName;
			}
		}
		return oldCoverImage;
	}

	public static String decodeBase64(String pEncoded) {
		return decodeBase64WithCharset(pEncoded, null);
	}

	public static String decodeBase64WithCharset(String pEncoded, String pCharset) {
		if (pEncoded == null || pEncoded.length() == 0) return "";

		String resultWithBreaks = pEncoded;
		String result = pEncoded;
		resultWithBreaks = resultWithBreaks.replaceAll("(\r\n|\r|\n|\n\r)", "");
		resultWithBreaks = resultWithBreaks.replaceAll(" ", "+");
		result = resultWithBreaks;
		try {
			if (pCharset == null || pCharset.trim().length() == 0)
				result = new String(Base64.decode(resultWithBreaks, Base64.DEFAULT));
			else
				result = new String(Base64.decode(resultWithBreaks, Base64.DEFAULT), pCharset);
			// The decoded text is encoded again and must appear inside the cleaned input, else the
			// input is returned unchanged: "aGVsbG8=" decodes to "hello", which encodes back to
			// "aGVsbG8=" and is kept. The catch branches apply the same test, with result possibly
			// still the undecoded input.
			if (result.length() > 0 && resultWithBreaks.indexOf(encodeBase64String(result)) != -1) {
				return result;
			} else
				return pEncoded;
		} catch (IllegalArgumentException e) {
			if (result.length() > 0 && resultWithBreaks.indexOf(encodeBase64String(result)) != -1) {
				return result;
			} else
				return pEncoded;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (result.length() > 0 && resultWithBreaks.indexOf(encodeBase64String(result)) != -1) {
				return result;
			} else
				return pEncoded;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
		}
		if (result.length() > 0 && resultWithBreaks.indexOf(encodeBase64String(result)) != -1) {
			return result;
		} else
			return pEncoded;
	}
	
	public static String decodeBase64Bytes(byte[] pEncoded) {
		return decodeBase64BytesWithCharset( pEncoded, null);
	}
	
	public static String decodeBase64BytesWithCharset(byte[] pEncoded, String pCharset) {
		String str = new String(pEncoded);
		return decodeBase64WithCharset(str, pCharset);
	}

	public static String encodeBase64String(String pStr) {
		return encodeBase64Bytes(pStr.getBytes());
	}
	
	public static String encodeBase64Bytes(byte[] pBytes) {
		// NO_WRAP leaves out line breaks, matching the stripped input in the round-trip check.
		return Base64.encodeToString(pBytes, Base64.NO_WRAP);
	}

	public static String maskText(String pText) {
		return maskTextWithOptions(pText, false);
	}
	
	public static String maskTextWithOptions(String pText, boolean numbersOnly) {
		
		String strText = FormatUtils.nullToEmpty(pText);
		int textLength = strText.length();
		if (textLength == 0) return strText;
		StringBuffer resultBuffer = new StringBuffer();
		// From length 4 up, the first two and last two characters stay: "13812345678" gives
		// "13*******78". Shorter text keeps only its last character, "abc" giving "**c", and a
		// single character gives an empty string.
		int s = (textLength < 4)?0:2;
		int e = textLength - 1 - ((textLength < 4)?0:1);
		if (numbersOnly) {
			// numbersOnly drops the leading characters instead of showing them: "13812345678"
			// gives "*******78".
			for (int i=s; i<e; i++)
				resultBuffer.append("*");
			resultBuffer.append(strText.substring(e, textLength));
			return resultBuffer.toString();
		}
		
		
		if (s > 0)
			resultBuffer.append(strText.substring(0, s)); // show first 2 chars
		
		if (strText.indexOf("@") != -1)
			e = strText.indexOf("@");
		int i = s;
		for (; i<e; i++)
			resultBuffer.append("*");
		if (i > 0 && i < textLength)
			resultBuffer.append(strText.substring(i, textLength));
		return  resultBuffer.toString();
	}

	public static String joinList(List strList, String pSeparator) {
		if (strList == null) return "";
		StringBuffer formatString = new StringBuffer();
		int size = strList.size();
		for(int i = 0; i < size; i++) {
			formatString.append((String)strList.get(i));
			if (i < size -1) formatString.append(pSeparator);
		}
		return formatString.toString();
	}

	public static String joinNonEmpty(List strList, String pSeparator, boolean trim) {
		if (strList == null) return "";
		StringBuffer formatString = new StringBuffer();
		int size = strList.size();
		for(int i = 0; i < size; i++) {
			 // With trim, a separator goes in only after written text and before a non-empty item,
			 // so a, "", b gives "a,b" and "", a gives "a"; items are not trimmed.
			 if (i>0 && (!trim || (trim && formatString.length()>0 && ((String)strList.get(i)).length()>0))) formatString.append(pSeparator);
			formatString.append((String)strList.get(i));
		}
		return formatString.toString();
	}

	public static ArrayList splitToList(String pText, String pSeparator, boolean trim) {
		ArrayList resultList = new ArrayList();
		String strText = FormatUtils.nullToEmpty(pText);
		if (strText.length() == 0) return resultList;
		// pSeparator is a regex for split, but backslashes are removed for the presence test, so
		// the regex \| is checked as |. If it is absent, splitting retries on ","; if that is
		// absent too, the whole text is one item.
		if (strText.indexOf(pSeparator.replace("\\", "")) == -1) {
			if (pSeparator.equals(",")) {
				resultList.add(strText);
				return resultList;
			}
			return splitToList(strText, ",", trim);
		}
		
		String[] textArray = strText.split(pSeparator);
		for (String strValue : textArray) {
			// trim drops blank items but keeps surrounding spaces on the rest.
			if (trim) {
				if (strValue.trim().length() > 0)
					resultList.add(strValue);
			} else
				resultList.add(strValue);
		}
		return resultList;
	}

	public static HashMap parseQueryString(String url) {
		HashMap hashMap = new HashMap();

		if ("".equals(url) || url == null) {
			return hashMap;
		}

		String[] URL = url.split("&");
		for (int i = 0; i < URL.length; i++) {
			// Only pieces with exactly one '=' are kept, without URL decoding: "a=1&b=&c=x=y"
			// yields just a; a repeated key keeps its last value.
			String[] values = URL[i].split("=");
			if (values.length == 2) {
				hashMap.put(values[0], values[1]);
			}
		}
		return hashMap;
	}

	private static boolean containsChinese(String s) {
		Pattern ifChanese = Pattern.compile("([一-龥]+)");
		Matcher matcher = ifChanese.matcher(s);
		AppLog.logRecord("ifChanese", "ifChanese" + s);
		if (matcher.find()) {
			AppLog.logRecord("ifChanese", "ifChanese is " + s);
			return true;
		}
		return false;
	}

	public static String safeSubstring(String strValue, int start, int endIndex) {
	    // Out-of-range bounds return the whole string rather than throwing: "abc" with 1, 3 gives
	    // "bc", with 2, 5 gives "abc"; a start equal to the length also returns it whole.
	    if ((start >= 0 && endIndex >= start) && (start < strValue.length() && endIndex <= strValue.length())) {
	        return (start == endIndex)?"":strValue.substring(start, endIndex);
	    }
	    return strValue;
	}
}
