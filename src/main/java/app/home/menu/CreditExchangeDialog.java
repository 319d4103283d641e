/*
 * Shows a panel for exchanging credit into beans. The user either types a bean count or picks a
 * preset from a grid built from the comma-separated exchange.set string, and the credit cost under
 * the field follows the typed text. The exchange button checks the amount against my_credit, shows
 * a wait dialog and starts a CreditToBeanTask thread that reports back through the inherited
 * handler with what 0. onMessage then closes the dialog, drops the thread reference, calls the
 * callback on success and toasts the returned text. refreshCredit re-applies the creditBean texts
 * and picks the content or empty state.
 */
package app.home.menu;

import android.app.Activity;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.credit.CreditExchangeAdapter;
import app.personal.CreditToBeanTask;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.CreditBean;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class CreditExchangeDialog extends BaseLayoutHelper
{
	CreditBean creditBean;
	SelectCallback callback;

	TextView exchangeText;
	TextView myBeansText;
	TextView creditText;

	EditText beanInput;
	private GridView gridView;
	private CreditExchangeAdapter exchangeAdapter;

	Thread exchangeThread;

	public CreditExchangeDialog(Activity activity, CreditBean data, SelectCallback callback)
	{
		super(activity, R.layout.credit_exchange_layout);
		setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
		creditBean = data;
		this.callback = callback;
		initViews();
		setState(0);
	}

	/** 获取只接受指定范围整数的EditText输入过滤器 **/
	private InputFilter creditRangeFilter(final int min, final int max)
	{
		// Rebuilds the text as it would be with source in place of dstart..dend, and keeps the edit
		// only if that parses to an int within [min, max]. For example, "12" plus "3" gives 123 and is
		// kept, while text past 999999 or with non-digits is dropped. Deletions pass anyway,
		// because their source is already empty.
		return new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				try
				{
					// A lone "0" typed at the very start is refused, so the field never gets a
					// leading zero; typing 0 in front of "12" would otherwise give "012".
					if (dstart == 0 && "0".equals(source.toString()))
						return "";
					StringBuilder sb = new StringBuilder();
					CharSequence prefix = dest.subSequence(0, dstart);
					sb.append(prefix);
					sb.append(source);
					sb.append(dest.subSequence(dend, dest.length()));
					int value = Integer.parseInt(sb.toString());
					if (value >= min && value <= max)
						return source;
				} catch (NumberFormatException nfe) { }
				return "";
			}
		};
	}

	private void initViews()
	{
		exchangeText = (TextView)findView(R.id.tv_exchange);
		myBeansText = (TextView)findView(R.id.tv_my_beans);
		beanInput = (EditText)findView(R.id.exchange_bean);
		beanInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// With the filter, any non-empty value lies in 1..999999. The field can still become
		// empty, because deleting every digit is allowed.
		beanInput.setFilters(new InputFilter[]{ creditRangeFilter(1, 999999) });
		creditText = (TextView)findView(R.id.exchange_credit);
		gridView = (GridView)findView(R.id.gv_list);
		exchangeAdapter = new CreditExchangeAdapter(activity, creditBean.exchange.credit);
		gridView.setAdapter(exchangeAdapter);
		beanInput.addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			public void afterTextChanged(Editable s)
			{
				int beans = FormatUtils.parseInt(s.toString());
				// The cost shown is the typed bean count times the per-bean rate
				// creditBean.exchange.credit; for example, 5 beans at a rate of 10 shows 50.
				creditText.setText(activity.getString(R.string.exchange_credit, beans * creditBean.exchange.credit));
				// A positive typed amount clears the grid selection, so a preset and a typed value
				// are not both active.
				if (beans > 0) exchangeAdapter.clearSelection();
			}
		});

		findView(R.id.gift_exchange).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				int beans = FormatUtils.parseInt(beanInput.getText().toString());
				// A positive typed amount wins. Otherwise the adapter's selected preset is used,
				// and 0 from both means nothing was chosen.
				if (beans <= 0) beans = exchangeAdapter.selected;
				if (beans == 0)
					DateTimeUtils.showErrorToast(activity, creditBean.exchange.beans_set_notify);
				else if (beans * creditBean.exchange.credit > creditBean.my_credit)
					DateTimeUtils.showErrorToast(activity, creditBean.exchange.credit_lack_notify);
				else
				{
					// The wait dialog is kept in the inherited dialog field so that onMessage can
					// dismiss it when the task reports back.
					dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
					// The last argument 0 is the message code that onMessage handles.
					exchangeThread = new CreditToBeanTask(creditBean, beans, handler, 0);
					exchangeThread.start();
				}
			}
		});

		// Grid presets come from splitting exchange.set on commas. The adapter was built earlier
		// with the per-bean rate.
		exchangeAdapter.setData(TextHelper.splitToList(creditBean.exchange.set, ",", true));
	}

	/** 实现了父类的onMessage()方法，当消息抵达的时候被调用 */
	@Override
	public void onMessage(Message msg)
	{
		if (msg.what == 0)
		{
			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
			exchangeThread = null;
			// arg1 0 marks success, and only then is the callback told index 0. The toast below
			// runs in both cases, so the task must put a non-null obj in the message or toString
			// throws.
			if (msg.arg1 == 0)
			{
				callback.onIndexSelected(0);
			}
			DateTimeUtils.showErrorToast(activity, msg.obj.toString());
		}
	}

	@Override
	public void dismissDialog()
	{
		// The adapter cache is cleared before the base class dismisses the dialog.
		if (exchangeAdapter != null) exchangeAdapter.clearCache();
		super.dismissDialog();
	}

	public void refreshCredit()
	{
		// With no exchange presets the panel shows state 2 with the no_exchange text, and
		// otherwise state 0.
		if (creditBean.exchange.set.isEmpty())
			setStateWithText(2, creditBean.no_exchange);
		else
			setState(0);
		exchangeText.setText(creditBean.exchange.show);
		// The label show_bean and the bean count my_beans are joined into one string.
		myBeansText.setText(creditBean.exchange.show_bean + creditBean.my_beans);
	}
}
