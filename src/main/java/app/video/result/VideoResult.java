/*
 * Holds one video API result as public string fields, and derives a success flag from status and
 * an error code from the check state inherited from BaseResult.
 */
package app.video.result;

import app.check.AppKeyChecker;

public class VideoResult extends BaseResult {
	public String appKey;
	public String message;
	public String status;
	public String total;
	public String title;
	public String cover;
	public String url;
	public String nextPage;
	public String remark = "";

	public String getTotal(){
		if(total == null){
			return "0";
		}
		return total;
	}
	
	/**
	 * 状态为 "1" 时返回 true
	 */
	public boolean isSuccess() {
		return "1".equals(status);
	}

	/**
	 * 根据校验结果返回错误类型：1、2 或 3
	 */
	public int getErrorCode() {
		// A checked result gives 2 when AppKeyChecker accepts appKey and 1 otherwise; an unchecked
		// one gives 3 only for errorType "APPKEY_ERROR".
		if (checked) {
			if (AppKeyChecker.check(appKey))
				return 2;
			return 1;
		} else {
			if ("APPKEY_ERROR".equals(errorType))
				return 3;
		}
		return 2;
	}
}
