package app.pinyin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The pinyin tables of PinyinConverter, read from the dictionaries that the served jpinyin jar
 * carries: "char=reading,reading" for single characters and "word=syllable,syllable" for words.
 */
public abstract class PinyinDictionary {

	public static Properties loadCharTable() {
		return load("/data/pinyin.dict");
	}

	public static Properties loadWordTable() {
		return load("/data/mutil_pinyin.dict");
	}

	private static Properties load(String resource) {
		Properties table = new Properties();
		try (InputStream in = PinyinDictionary.class.getResourceAsStream(resource)) {
			if (in != null) {
				table.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return table;
	}
}
