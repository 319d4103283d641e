/*
 * Collects the six title, tax and bank fields for one invoice type and shows the delivery address
 * and fee next to them. Address and fee may arrive before or after the view exists. The setters
 * store the value and touch the views only once they are bound, and bindViews replays the stored
 * values after inflation. fillReceiptMap copies the current box texts into a map that the caller
 * owns.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.MallAddressInfo;
import cn.pelranor.zsyl.qmdd.personal.property.NameInputBox;

import java.util.HashMap;

public class AppreciationBillFragment extends Fragment {

	/**
	 * 地址信息
	 */
	private TextView addressName;
	private TextView addressPhone;
	private TextView addressDetail;

	private NameInputBox unitNameBox; //  发票抬头
	private NameInputBox taxNumberBox; //   税务登记号
	private NameInputBox registeredAddressBox; //   单位注册地址
	private NameInputBox registeredPhoneBox; //   单位注册电话
	private NameInputBox branchAccountBox; //   开户行
	private NameInputBox bankAccountBox; //  银行账号

	private View rootView;

	LayoutInflater inflater;

	/**
	 * 地址信息
	 */
	private MallAddressInfo addressInfo;

	String fee;

	public TextView contentDataTitle;
	public TextView contentFeeTitle;

	/**
	 * Looks up every view in the inflated root and then replays the stored address and fee. The
	 * replay has to come after the lookups, because the setters skip drawing while their views are
	 * still null.
	 */
	private void bindViews() {

		addressName = (TextView) rootView.findViewById(R.id.address_name);
		addressPhone = (TextView) rootView.findViewById(R.id.address_phone);
		addressDetail = (TextView) rootView.findViewById(R.id.address_detail);

		unitNameBox = (NameInputBox) rootView.findViewById(R.id.unit_name);
		taxNumberBox = (NameInputBox) rootView.findViewById(R.id.tax_number);
		registeredAddressBox = (NameInputBox) rootView.findViewById(R.id.registered_address);
		registeredPhoneBox = (NameInputBox) rootView.findViewById(R.id.registered_phone);
		branchAccountBox = (NameInputBox) rootView.findViewById(R.id.branch_account);
		bankAccountBox = (NameInputBox) rootView.findViewById(R.id.bank_account);
		contentDataTitle = (TextView) rootView.findViewById(R.id.content_data_title);
		contentFeeTitle = (TextView) rootView.findViewById(R.id.content_fee_title);
		setAddress(this.addressInfo);
		setFee(this.fee);
	}

	/**
	 * Puts the six box texts into the map, replacing any existing values under the same keys, so
	 * empty boxes give empty strings rather than nulls. It reads the boxes directly, so it must
	 * only run after onCreateView has bound them.
	 */
	public void fillReceiptMap(HashMap map) {

		map.put("receipt_head", this.unitNameBox.getText().toString());
		map.put("tax_number", this.taxNumberBox.getText().toString());
		map.put("registered_address", this.registeredAddressBox.getText().toString());
		map.put("registered_phone", this.registeredPhoneBox.getText().toString());
		map.put("branch_account", this.branchAccountBox.getText().toString());
		map.put("bank_account", this.bankAccountBox.getText().toString());
	}

	public void setAddress(MallAddressInfo addressInfo) {
		this.addressInfo = addressInfo;
		// A null addressName means the view is not bound yet, so the value is only kept for
		// bindViews. A null address is stored but leaves the old text on screen.
		if (addressName != null && addressInfo != null) {
			addressName.setText(this.addressInfo.getConsignee()); 
			addressPhone.setText(this.addressInfo.getPhone_mob());
			addressDetail.setText(this.addressInfo.getAddress());
		}
	}

	public void setFee(String fee) {
		this.fee = fee;
		// Uses the same deferral as setAddress: with no view or no fee, the value is only stored.
		// The fee text is passed into the rmb_symbol format string as given, for example "20.0".
		if (contentDataTitle != null && this.fee != null) {
			contentDataTitle.setText(R.string.order_receipt_content);
			contentFeeTitle.setText(getString(R.string.rmb_symbol, fee));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// The view is inflated without attaching it, because the fragment manager adds it to the
		// container.
		rootView = inflater.inflate(R.layout.bill_appreciation_fragment, container, false);
		bindViews();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
