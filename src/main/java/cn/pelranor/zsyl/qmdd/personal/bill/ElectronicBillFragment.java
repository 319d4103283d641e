/*
 * Form fragment for an electronic invoice. It has a person/company choice, title and tax-number
 * fields, and email and phone inputs, and it copies those four values into a caller's map.
 * setMoney can run before the view exists: it stores the amount, and initViews applies it after
 * onCreateView inflates the layout.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.property.NameInputBox;

import java.util.HashMap;

// 电子发票填表
public class ElectronicBillFragment extends Fragment {
	
	private CheckBox personCheck, companyCheck;
	private EditText receiptInfoEdit, taxNumberEdit;
	/**
	 * Holds the tax-number input and is shown only for the company type.
	 */
	LinearLayout companyLayout;			// 公司的view

	private NameInputBox emailInput, phoneInput;

	public TextView contentTitleView, feeTitleView;
	
	private View rootView;
	private LayoutInflater inflater;
	/**
	 * Kept so an amount set before onCreateView is applied by initViews.
	 */
	String money;

	// 显示列表内容
	private void initViews() {
		personCheck = rootView.findViewById(R.id.receipt_person_check);
		companyCheck = rootView.findViewById(R.id.receipt_company_check);
		
		receiptInfoEdit = rootView.findViewById(R.id.order_receipt_info);
		taxNumberEdit = rootView.findViewById(R.id.order_receipt_com);
		
		companyLayout = rootView.findViewById(R.id.order_receipt_com_view);
		companyLayout.setVisibility(View.GONE);
		
		emailInput = rootView.findViewById(R.id.bill_mail);
		phoneInput = rootView.findViewById(R.id.bill_phone);
		// The phone and email inputs get their hints here.
		phoneInput.setHint(R.string.invoice_ele_user_phone_hint);
		emailInput.setHint(R.string.invoice_ele_user_email_hint);
		contentTitleView = rootView.findViewById(R.id.content_data_title);
		feeTitleView = rootView.findViewById(R.id.content_fee_title);
		// 初始化信息
		setReceiptType(0);
		setMoney(money);
	}
	
	/**
	 * Type 0 checks person and hides the company block; type 1 checks company and shows it. Any
	 * other value unchecks both and hides the block.
	 */
	public void setReceiptType(int type) {
		companyLayout.setVisibility((type == 1) ? View.VISIBLE : View.GONE);
		personCheck.setChecked(type == 0);
		companyCheck.setChecked(type == 1);
	}

	// 获取填的发票信息
	public void fillReceiptInfo(HashMap map) {
		map.put("receipt_head", receiptInfoEdit.getText().toString());
		map.put("tax_number", taxNumberEdit.getText().toString());
		map.put("receipt_email", emailInput.getText().toString());
		map.put("receipt_phone", phoneInput.getText().toString());
	}

	public void setMoney(String money) {
		this.money = money;
		// Before the view exists the title views are null, so the amount is only stored; a null
		// amount leaves both titles unchanged.
		if (contentTitleView != null && money != null) {
			contentTitleView.setText(R.string.order_receipt_content);
			feeTitleView.setText(getString(R.string.rmb_symbol, money));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater ;
		// initViews must follow this inflate, because every lookup goes through rootView.
		rootView = inflater.inflate(R.layout.bill_electronic_fragment, container, false);
		initViews();
		return rootView;
	}
}
