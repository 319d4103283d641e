/*
 * Simple mutable holder for one string key and one string value, with plain getters and setters.
 */
package app.bean;

public class KeyValuePair {
	
	private String key;
	private String value;
	
	public String getValue() {
		return value;
	}
	public String getKey() {
		return key;
	}
	public void setValue(String text) {
		this.value = text;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
