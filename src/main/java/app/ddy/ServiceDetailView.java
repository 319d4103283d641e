/*
 * Builds a detail panel for one DdyDetailInfo record inside a layout supplied through
 * BaseLayoutHelper. The constructor finds the views, attaches a shared click listener to two
 * buttons, then calls bindData, which fills the text in one of two styles chosen by t_typeid.
 * bindData also fills the facility grid and loads intro_url into a WebView whose full load calls
 * setState(0). dismissDialog tears the WebView down and clears the field, so later calls skip the
 * teardown.
 */
package app.ddy;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.activity.LocationMapActivity;
import cn.pelranor.zsyl.qmdd.ddy.adapter.FacilityAdapter;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyWebChromeClient;
import cn.pelranor.zsyl.qmdd.util.SGridView;
import cn.pelranor.zsyl.qmdd.util.WebViewUtils;

public class ServiceDetailView extends BaseLayoutHelper {
    TextView nameView;
    TextView addressView;
    Button distanceButton;
    TextView phoneView;
    TextView levelView;
    TextView envView;
    Button clubButton;
    SGridView facilityGrid;
    FacilityAdapter facilityAdapter;
    DdyDetailInfo info;
    WebView detailWebView;
    /**
     * One listener serves both buttons and routes by view id: the club button opens
     * ClubDetailActivity with club_id, and the distance button opens LocationMapActivity with
     * address, longitude and latitude. It reads info at click time, not at construction.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.club_title: {
                    Intent intent = new Intent(activity, ClubDetailActivity.class);
                    intent.putExtra("club_id", info.club_id);
                    activity.startActivity(intent);
                    break;
                }
                case R.id.service_distance: {
                    Intent intent = new Intent(activity, LocationMapActivity.class);
                    intent.putExtra("area", info.address);
                    intent.putExtra("lng", info.Longitude);
                    intent.putExtra("lat", info.latitude);
                    activity.startActivity(intent);
                    break;
                }
            }
        }
    };

    public ServiceDetailView(Activity activity, DdyDetailInfo info) {
        super(activity, R.layout.sportdate_book_detail_describe_view);
        // info must be assigned before bindData runs at the end of the constructor, because
        // bindData reads its fields straight away.
        this.info = info;
        this.setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        nameView = (TextView) this.findView(R.id.name);
        addressView = (TextView) this.findView(R.id.address);
        distanceButton = (Button) this.findView(R.id.service_distance);
        distanceButton.setOnClickListener(clickListener);
        phoneView = (TextView) this.findView(R.id.phone);
        levelView = (TextView) this.findView(R.id.level);
        envView = (TextView) this.findView(R.id.env);
        clubButton = (Button) this.findView(R.id.club_title);
        clubButton.setOnClickListener(clickListener);
        facilityGrid = (SGridView) this.findView(R.id.facility);
        facilityGrid.setSelector(cn.pelranor.zsyl.R.drawable.lucid);
        facilityAdapter = new FacilityAdapter(activity);
        facilityGrid.setAdapter(facilityAdapter);
        // This call comes last because it writes into every view found above and into the adapter
        // already attached to the grid.
        bindData();
    }

    private void bindData() {
        clubButton.setText(info.club_name);
        distanceButton.setText(DateTimeUtils.formatDistanceStrings(info.latitude, info.Longitude));
        // A t_typeid of 1 takes the site branch, and any other value takes the servant branch.
        // Both branches share the same views.
        if (info.t_typeid == 1) {
            nameView.setText(activity.getString(R.string.service_detail_site, info.name));
            addressView.setText(activity.getString(R.string.service_detail_site_address, info.address));
            phoneView.setText(activity.getString(R.string.service_detail_site_phone, info.phone));
            // Only this line passes through HtmlUtils.fromHtml, so this format string may carry
            // markup. The servant branch sets its level text as plain text.
            levelView.setText(HtmlUtils.fromHtml(activity.getString(R.string.service_describe_site_level, info.levelname)));
            envView.setText(activity.getString(R.string.service_describe_site_env, info.site_envir_name));
        } else {
            // The servant name block joins lines with newlines: name, type, an optional project
            // line, then site. For example, an empty project_name gives three lines and a
            // non-empty one gives four.
            StringBuffer sb = new StringBuffer();
            sb.append(activity.getString(R.string.service_detail_servant, info.name));
            sb.append("\n");
            sb.append(activity.getString(R.string.service_detail_servant_type, info.t_stypename));
            // project_name must not be null here. An empty string just drops the project line.
            if (info.project_name.length() > 0) {
                sb.append("\n");
                sb.append(activity.getString(R.string.service_detail_servant_project, info.project_name));
            }
            sb.append("\n");
            sb.append(activity.getString(R.string.service_detail_servant_site, info.site_name));
            nameView.setText(sb.toString());
            addressView.setText(activity.getString(R.string.service_detail_servant_address, info.address));
            phoneView.setText(activity.getString(R.string.service_detail_servant_phone, info.phone));
            levelView.setText(activity.getString(R.string.service_describe_identity, info.levelname));
            // The environment line and the whole facility section are hidden for non-site records.
            // The adapter still receives info.facility below.
            envView.setVisibility(View.GONE);
            this.findView(R.id.facility_view).setVisibility(View.GONE);
        }
        facilityAdapter.setData(info.facility);
        detailWebView = (WebView) this.findView(R.id.detail);
        // Only completion is handled: once progress reaches 100 the panel state is set to 0.
        // onReceivedTitle just passes through to the parent client.
        detailWebView.setWebChromeClient(new MyWebChromeClient(activity) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    ServiceDetailView.this.setState(0);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        WebSettings webSetting = detailWebView.getSettings();
        webSetting.setSupportZoom(true);
        webSetting.setAllowFileAccess(true);
        // A wide viewport combined with overview mode scales the page to fit the view's width.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setSavePassword(false);
        //设置字体大小
        webSetting.setTextSize(WebSettings.TextSize.NORMAL);
        detailWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        String url = info.intro_url;
        WebViewUtils.loadUrlWithReferer(activity, detailWebView, url);
    }

    /**
     * No messages are handled by this panel.
     */
    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void dismissDialog() {
        // The null check, together with nulling the field at the end, makes repeated calls do
        // nothing.
        if (detailWebView != null) {
            detailWebView.onPause();
            detailWebView.stopLoading();
            detailWebView.clearAnimation();
            detailWebView.clearHistory();
            detailWebView.clearFormData();
            detailWebView.removeAllViews();
            // Blank content is loaded after loading stops and the view is cleared. destroy comes
            // last because the WebView cannot be used after it.
            detailWebView.loadUrl("about:blank");
            detailWebView.destroy();
            detailWebView = null;
        }
    }
}
