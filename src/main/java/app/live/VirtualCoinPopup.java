/*
 * Shows a bottom popup for recharging virtual coins: a grid of the options in `VirtualCoinInfo`,
 * an agreement checkbox, a link to the rule page and a cancel button. `show` can be called again,
 * because it first dismisses a window that is showing. The context is cast to `Activity` for
 * strings, the adapter and finishing, so it must be one. The handler and `pageMode` are only
 * handed to `VirtualCoinAdapter`.
 */
package app.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import app.normerio.VirtualCoinAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.EventWebview;
import cn.pelranor.zsyl.qmdd.live.bean.VirtualCoinInfo;
import cn.pelranor.zsyl.qmdd.util.LineGridView;

public class VirtualCoinPopup {
    VirtualCoinAdapter coinAdapter;
    Context context;
    PopupWindow popupWindow;
    Handler handler;

    /**
     * When true, cancelling also sets `RESULT_OK` and finishes the hosting activity.
     */
    public boolean finishOnConfirm = false;
    int pageMode;

    VirtualCoinInfo coinInfo;

    public VirtualCoinPopup(Context context, VirtualCoinInfo data, Handler handler, int pageMode) {
        this.context = context;
        this.coinInfo = data;
        this.handler = handler;
        this.pageMode = pageMode;
    }

    /**
     * Acts only on a window that is showing. A window that has already closed keeps its reference
     * until the next `show`.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void show() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        View page = LayoutInflater.from(context).inflate(R.layout.live_coin_recharge_view, null);
        popupWindow = new PopupWindow(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, no dismissal on outside touches, and focus so the popup takes
        // input.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(page, Gravity.BOTTOM, 0, 0);
        popupWindow.update();

        LineGridView gv = page.findViewById(R.id.gridview);
        // The agreement notice, filled with the rule name, is given to the adapter.
        String notice = ((Activity) context).getString(R.string.live_coin_recharge_agreement_notify, coinInfo.rule_name);
        coinAdapter = new VirtualCoinAdapter((Activity) context, notice, handler, pageMode);
        coinAdapter.setData(coinInfo.datas, false);
        gv.setAdapter(coinAdapter);

        CheckBox cb = page.findViewById(R.id.agreement_checkbox);
        View cb_view = page.findViewById(R.id.agreement_checkbox_view);
        // The whole row toggles the checkbox and copies the new state into
        // `coinAdapter.selectable`. Until the first tap, `selectable` keeps the adapter's own
        // starting value.
        cb_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                //isChecked()可以反应当前cb的状态，选中时返回true,未被选中时返回false
                if (cb.isChecked()) {
                    coinAdapter.selectable = false;
                    cb.setChecked(false);
                } else {
                    coinAdapter.selectable = true;
                    cb.setChecked(true);
                }
            }
        });
        Button agreement_title = page.findViewById(R.id.agreement_title);
        agreement_title.setText(context.getString(R.string.live_coin_recharge_agreement, coinInfo.rule_name));
        agreement_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rule page, titled with the rule name, in `EventWebview`.
                Intent it = new Intent(context, EventWebview.class);
                it.putExtra("title", coinInfo.rule_name);
                it.putExtra("url", coinInfo.rule_url);
                context.startActivity(it);
            }
        });
        Button btn_cancle = page.findViewById(R.id.btn_cancle);
        // Every dismissal clears the grid's views and drops the adapter, so `coinAdapter` is null
        // after the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                gv.removeAllViewsInLayout();
                coinAdapter = null;
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Released before dismissing, because the dismiss listener sets `coinAdapter` to
                // null.
                coinAdapter.release();
                popupWindow.dismiss();
                if (finishOnConfirm) {
                    ((Activity)context).setResult(Activity.RESULT_OK);
                    ((Activity)context).finish();
                }
            }
        });
    }
}
