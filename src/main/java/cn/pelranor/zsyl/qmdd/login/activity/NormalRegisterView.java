package cn.pelranor.zsyl.qmdd.login.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.text.CodeGenerator;

import cn.pelranor.zsyl.qmdd.activity.R;

/**
 * Normal page of RegeditOldActivity: the chosen country and a check code that is drawn anew each
 * time the page is shown.
 */
public class NormalRegisterView {

	Activity activity;
	View view;
	TextView countryText;
	CheckCodeView codeView;

	public NormalRegisterView(Activity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.reg_old_normal_view, null);
		countryText = (TextView) view.findViewById(R.id.area_code);
		codeView = new CheckCodeView((TextView) view.findViewById(R.id.check_code));
		setCountry(activity.getString(R.string.china), "86");
	}

	public View getView() {
		return view;
	}

	public void setCountry(String countryName, String countryCode) {
		countryText.setText(countryName + " " + activity.getString(R.string.country_code, countryCode));
	}

	/**
	 * Shows the current check code; refresh replaces it with a new one.
	 */
	static class CheckCodeView {
		TextView text;
		String code;

		CheckCodeView(TextView text) {
			this.text = text;
		}

		void refresh() {
			code = CodeGenerator.getInstance().createCode();
			text.setText(code);
		}
	}
}
