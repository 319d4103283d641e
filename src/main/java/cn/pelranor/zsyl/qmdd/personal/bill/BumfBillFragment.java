/*
 * Form fragment for a paper invoice. It shows the delivery address, the amount and a
 * person/company choice, and writes the entered title and tax number into a caller's map.
 * setAddress and setMoney can be called before the view exists: they only store the value, and
 * initViews applies the stored values once onCreateView has inflated the layout. setReceiptType
 * switches between the person and company forms, and fillReceiptInfo requires the view to have
 * been created.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import android.app.Activity;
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
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;

import java.util.HashMap;

// 纸质发票填表
public class BumfBillFragment extends Fragment {

	private CheckBox personCheck, companyCheck;
	private TextView nameView, phoneView, addressView;
	private EditText receiptInfoEdit, taxNumberEdit;
	/**
	 * Holds the tax-number input and is shown only for the company type.
	 */
	LinearLayout companyLayout;			// 公司的view

	public TextView contentTitleView, feeTitleView;

	private View rootView;
	public HashMap receiptMap = new HashMap();		// 发票内容

	private LayoutInflater inflater;
	/**
	 * Kept so an address set before onCreateView can be applied by initViews.
	 */
	private MallAddressInfo addressInfo;
	String money;

	// 显示列表内容
	private void initViews() {
		personCheck = rootView.findViewById(R.id.receipt_person_check);
		companyCheck = rootView.findViewById(R.id.receipt_company_check);

		nameView = rootView.findViewById(R.id.address_name);
		phoneView = rootView.findViewById(R.id.address_phone);
		addressView = rootView.findViewById(R.id.address_detail);

		receiptInfoEdit = rootView.findViewById(R.id.order_receipt_info);
		taxNumberEdit = rootView.findViewById(R.id.order_receipt_com);

		companyLayout = rootView.findViewById(R.id.order_receipt_com_view);
		companyLayout.setVisibility(View.GONE);

		contentTitleView = rootView.findViewById(R.id.content_data_title);
		feeTitleView = rootView.findViewById(R.id.content_fee_title);
		// 初始化信息
		setReceiptType(0);
		setAddress(addressInfo);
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

	}

	public void setAddress(MallAddressInfo info) {
		addressInfo = info;
		// Before the view exists the name view is null, so the address is only stored; a null
		// address leaves the current text unchanged.
		if (nameView != null && addressInfo != null) {
			nameView.setText(addressInfo.getConsignee());
			phoneView.setText(addressInfo.getPhone_mob());
			addressView.setText(addressInfo.getAddress());
		}
	}

	public void setMoney(String money) {
		this.money = money;
		// Same stored-until-created rule as setAddress; a null amount leaves both titles
		// unchanged.
		if (contentTitleView != null && money != null) {
			contentTitleView.setText(R.string.order_receipt_content);
			feeTitleView.setText(getString(R.string.rmb_symbol, money));
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;
		// initViews must run after this inflate, because every lookup goes through rootView.
		rootView = inflater.inflate(R.layout.bill_bumf_fragment, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
