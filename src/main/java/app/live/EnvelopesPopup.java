/*
 * Shows a live stream's red-envelope UI in a PopupWindow over the host Activity. show() flashes an
 * envelope image for 1.5 s, and showMenu() opens a full-screen menu with preset amounts, a sign
 * selector and a custom-amount form. A choice is stored in envelopes.ene_bean and also sent to
 * resultHandler as a message whose what is resultWhat and whose obj is the chosen item. The popup
 * field holds one window at a time. The context must be an Activity, because it is cast to get the
 * window that anchors the popup.
 */
package app.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.EnvelopesBean;
import cn.pelranor.zsyl.qmdd.live.bean.EnvelopesInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import app.basetype.EnvelopesAdapter;
import app.image.ImageCache;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

public class EnvelopesPopup {

    Context context;
    PopupWindow popup;
    /**
     * Supplies the sign list through getSign and getSignTotal; envelopes is its envelopesinfo and
     * holds the selection state sign_pos and ene_bean.
     */
    LiveDetailInfo envelopesInfoDetail;
    EnvelopesInfo envelopes;
    EnvelopesAdapter adapter;
    CheckBox leftSignCheck, rightSignCheck;
    LinearLayout leftSignButton, rightSignButton;
    MyImageView signIcon;
    TextView signName, notifyText;
    EditText otherFeeInput;
    RelativeLayout otherFeeView, ruleWebView;
    TextView ruleContentView;
    Handler resultHandler;
    int resultWhat;
    int signIconSize;

    public EnvelopesPopup(Context context, LiveDetailInfo envelopesInfo,Handler resultHandler, int resultWhat) {
        this.context = context;
        this.envelopesInfoDetail = envelopesInfo;
        this.envelopes = envelopesInfo.envelopesinfo;
        this.resultHandler = resultHandler;
        this.resultWhat = resultWhat;
        // Icon edge in pixels: 40 scaled by AppState.screenScale, so a scale of 2.0 gives 80.
        signIconSize = (int) (AppState.screenScale * 40.0F);
    }

    /**
     * A positive sign_gfid means a fixed sign: its own name and icon are shown, and the arrows,
     * which showMenu hides, are not touched. Otherwise the entry at sign_pos is shown, and each
     * arrow's check state marks whether a neighbour exists. With 3 signs, position 0 checks only
     * the right arrow and position 2 only the left. adapter must be set first, because its
     * cacheKeys are passed to ImageCache.
     */
    private void updateSignView() {
        if (envelopes.sign_gfid > 0) {
            signName.setText(FormatUtils.nullToEmpty(envelopes.sign_gfname));
            ImageCache.showPicture(adapter.cacheKeys,signIcon, FormatUtils.nullToEmpty(envelopes.sign_gficon), signIconSize, signIconSize);
            return;
        }
        // Out-of-range position: nothing is updated. This also covers an empty sign list.
        if (envelopes.sign_pos >= envelopesInfoDetail.getSignTotal())
            return;
        signName.setText(envelopesInfoDetail.getSign().get(envelopes.sign_pos).name);
        ImageCache.showPicture(adapter.cacheKeys,signIcon, envelopesInfoDetail.getSign().get(envelopes.sign_pos).logo, signIconSize, signIconSize);
        leftSignCheck.setChecked(envelopes.sign_pos > 0);
        rightSignCheck.setChecked(envelopes.sign_pos < envelopesInfoDetail.getSignTotal() - 1);
    }

    public void show() {
        dismiss();
        ImageView mImageView = new ImageView(context);
        mImageView.setImageResource(R.drawable.hongbao_icon_354x498);
        popup = new PopupWindow(mImageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(context.getResources().getDrawable(cn.pelranor.zsyl.qmdd.zxing.R.color.translucent_dark_90));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popup.update();
        // The delayed dismiss compares against this snapshot. If show or showMenu replaces the
        // popup within the 1500 ms, the newer window is not closed.
        final PopupWindow shown = popup;
        Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (popup == shown)
                    dismiss();
            }
        };
        handler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * popup is set back to null only when it was showing.
     */
    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    public void showMenu() {
        dismiss();
        // Clamp: a position past the end, such as 5 with 2 signs, restarts at 0. ene_bean is
        // cleared so no earlier choice stays stored.
        envelopes.sign_pos = envelopes.sign_pos < envelopesInfoDetail.getSignTotal() ? envelopes.sign_pos : 0;
        envelopes.ene_bean = null;
        View menuView = LayoutInflater.from(context).inflate(R.layout.envelopes_menu_view, null);
        popup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        popup.update();

        leftSignCheck = menuView.findViewById(R.id.left_img);
        rightSignCheck = menuView.findViewById(R.id.right_img);
        leftSignButton = menuView.findViewById(R.id.sign_left);
        rightSignButton = menuView.findViewById(R.id.sign_right);
        // With a fixed sign (sign_gfid > 0) there is nothing to switch, so both arrow buttons are
        // hidden.
        leftSignButton.setVisibility(envelopes.sign_gfid > 0 ? View.GONE : View.VISIBLE);
        rightSignButton.setVisibility(envelopes.sign_gfid > 0 ? View.GONE : View.VISIBLE);
        signIcon = menuView.findViewById(R.id.sign_icon);
        signName = menuView.findViewById(R.id.sign_name);
        notifyText = menuView.findViewById(R.id.envelopes_notify);
        notifyText.setText(envelopes.rule_name);
        GridView menuGrid = menuView.findViewById(R.id.menu_grid);
        int p = (int) (AppState.screenScale * 10.0F);
        menuGrid.setPadding(p, p, p, p);
        menuGrid.setNumColumns(3);
        menuGrid.setHorizontalSpacing(p);
        adapter = new EnvelopesAdapter((Activity) context, new ItemClickListener() {
            @Override
            public void onItemClick(int type_id, int pos) {
                // type_id is used as an index into envelopes.data. The menu stays open after a
                // preset is picked, while the custom-amount path dismisses it.
                envelopes.ene_bean = envelopes.data.get(type_id);
                resultHandler.sendMessage(resultHandler.obtainMessage(resultWhat, envelopes.ene_bean));
            }
        });
        adapter.setList(envelopes.data,false);
        menuGrid.setAdapter(adapter);
        // Must run after adapter is created, because updateSignView reads adapter.cacheKeys.
        updateSignView();
        otherFeeView = menuView.findViewById(R.id.other_fee_view);
        otherFeeView.setVisibility(View.GONE);
        otherFeeInput = menuView.findViewById(R.id.other_fee);
        otherFeeInput.setHint(context.getString(R.string.envelopes_other_fee_notify, envelopes.min_price, envelopes.max_price));

        ruleWebView = menuView.findViewById(R.id.rule_web);
        ruleWebView.setVisibility(View.GONE);
        ruleContentView = menuView.findViewById(R.id.rule_view_content);
        ruleContentView.setText(HtmlUtils.fromHtml(envelopes.rule_content_html));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Releases the adapter and empties the grid whenever the window closes, whether
                // through a button or through the window itself.
                adapter.release();
                menuGrid.removeAllViewsInLayout();
                adapter = null;
            }
        });
        menuView.findViewById(R.id.envelopes_cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        //左切换送循的类型
        leftSignButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (envelopes.sign_pos <= 0)
                    return;
                envelopes.sign_pos--;
                updateSignView();
            }
        });
        //右切换送循的类型
        rightSignButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Together with the left button's check, this bound keeps sign_pos within
                // 0..getSignTotal()-1, matching the arrow states set in updateSignView.
                if (envelopes.sign_pos >= (envelopesInfoDetail.getSignTotal() - 1))
                    return;
                envelopes.sign_pos++;
                updateSignView();
            }
        });
        //点击规则说明，弹出说明内容
        notifyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-empty rule_url is the only condition for revealing the rule panel.
                if (envelopes.rule_url.length() > 0)
                    ruleWebView.setVisibility(View.VISIBLE);
            }
        });
        //点击说明内容，隐藏说明
        ruleWebView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ruleWebView.setVisibility(View.GONE);
            }
        });
        //点击隐藏菜单
        menuView.findViewById(R.id.envelopes_menu_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        menuView.findViewById(R.id.live_envelopes).setOnClickListener(new View.OnClickListener() {

            // The empty listener makes this view clickable, so taps on it are consumed here
            // instead of reaching a parent's click handler.
            @Override
            public void onClick(View v) {
            }
        });
        //屏蔽第三方输入界面点击事件生效
        otherFeeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        //弹出第三方输入界面
        menuView.findViewById(R.id.other_fee_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                otherFeeView.setVisibility(View.VISIBLE);
            }
        });
        //第三方点击确定后
        menuView.findViewById(R.id.envelopes_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation: blank or whitespace input shows input_notify. Otherwise the value
                // must lie within min_price..max_price, inclusive. With limits 1 and 200, "0.5"
                // shows area_notify, while "50" is stored, sent and closes the menu. reward_price
                // keeps the text exactly as typed.
                EnvelopesBean envelopesBean = new EnvelopesBean();
                String text = otherFeeInput.getText().toString();
                if (text.trim().length() == 0) {
                    DateTimeUtils.showErrorToast(context, envelopes.input_notify);
                    return;
                }
                envelopesBean.reward_price = text;
                float f = FormatUtils.parseFloat(text);
                if (f < FormatUtils.parseFloat(envelopes.min_price) || f > FormatUtils.parseFloat(envelopes.max_price)) {
                    DateTimeUtils.showErrorToast(context, envelopes.area_notify);
                    return;
                }
                envelopes.ene_bean = envelopesBean;
                resultHandler.sendMessage(resultHandler.obtainMessage(resultWhat, envelopesBean));
                popup.dismiss();
            }
        });
        //第三方点击取消后
        menuView.findViewById(R.id.envelopes_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                otherFeeView.setVisibility(View.GONE);
            }
        });
        //点击隐藏菜单
        menuView.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }
}
