/*
 * Shows one servant's qualification detail from a ServantDetailBean handed in at construction: the
 * level logo, the level name and the form fields. The constructor stores the bean before initViews
 * finds the views and calls bindData, so bindData needs the views to exist first. onRetry and
 * onMessage are empty because the page starts no loads of its own.
 */
package app.qualification;

import android.app.Activity;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantDetailBean;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import app.adapter2.BandFormLayout;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

public class ServantDetailInfoPage extends RetryBaseLayout {

	public ServantDetailBean detailBean;

	LinearLayout editListLayout;
	BandFormLayout editListAdapter;

	private MyImageView levelLogoView;
	ImageRequest2 logoOptions;
	private TextView levelNameView;

	/**
	 * 构造函数
	 * @param context	所在的context对象
	 * @param detailBean 详情数据
	 */
	public ServantDetailInfoPage(Activity context, ServantDetailBean detailBean) {
		super(context, R.layout.servant_detail_infoview);

		this.detailBean = detailBean;

		initViews();
	}

	private void initViews() {
		editListLayout = (LinearLayout) findView(R.id.edit_list_view);
		editListAdapter = new BandFormLayout(editListLayout, activity);
		levelLogoView = (MyImageView) findView(R.id.level_logo);
		if (logoOptions==null)
			logoOptions = new ImageRequest2(padding*22/10, padding*22/10);
		levelLogoView.imageLoader = new ImageRequest(activity, logoOptions).into(levelLogoView);
		levelNameView = (TextView) findView(R.id.level_name);
		bindData();
	}

	@Override
	public void onRetry() {

	}

	@Override
	public void onMessage(Message msg) {

	}

	public void bindData() {
		// Public so a caller can rebind after changing detailBean. It reads every field again on
		// each call.
		levelLogoView.imageLoader.url(detailBean.qualification_level_logo).build();
		levelNameView.setText(detailBean.qualification_level_name);
		editListAdapter.replaceItems(detailBean.apply_detail, false);
	}

}
