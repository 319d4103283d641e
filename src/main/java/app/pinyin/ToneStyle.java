/*
 * Fixed set of three tone rendering styles, made as constants of a class with a protected
 * constructor and compared by reference in PinyinConverter.
 */
package app.pinyin;

public class ToneStyle {

	private String label;

	protected ToneStyle(String label){
		this.label = label;
	}
	
	public static final ToneStyle WITH_TONE_MARK = new ToneStyle("WITH_TONE_MARK");
	
	public static final ToneStyle WITHOUT_TONE = new ToneStyle("WITHOUT_TONE");
	
	public static final ToneStyle WITH_TONE_NUMBER = new ToneStyle("WITH_TONE_NUMBER");
}
