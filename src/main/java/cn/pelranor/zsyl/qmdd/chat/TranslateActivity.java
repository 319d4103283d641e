/*
 * Translates the text from the "str" extra into a language picked from a popup grid. codes and
 * countries are parallel resource arrays indexed by menuAdapter.selected. setupViews shows a wait
 * dialog and starts the first run. Each run is a TranslateTask thread that reports with what 0:
 * arg1 0 with a result puts the text in contentView, any other outcome shows obj as a toast. A
 * language pick arrives as what 3, updates the button label, clears thread and runs again; a new
 * intent replaces the text and runs again.
 */
package cn.pelranor.zsyl.qmdd.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.widget.PopupMenuAdapter;
import app.task2.TranslateTask;

public class TranslateActivity extends NetworkTipsBaseActivity {
    private final String className = TranslateActivity.class.getSimpleName();
    TextView contentView;
    Thread thread;
    /**
     * codes[i] and countries[i] describe the same language.
     */
    String text, codes[], countries[];
    PopupWindow popupWindow;
    PopupMenuAdapter menuAdapter;
    Button moreButton;

    private void setupViews() {
        codes = getResources().getStringArray(R.array.translate_code);
        countries = getResources().getStringArray(R.array.translate_country);
        contentView = (TextView) findViewById(R.id.translate_content);
        menuAdapter = new PopupMenuAdapter(this, countries, 1, handler);
        // moreButton is looked up in onCreate before setupViews, so it exists here.
        moreButton.setText(countries[menuAdapter.selected]);
        dialog = DialogUtil.showWaitDialog(this);
        contentView.setText("");
        onRetry();
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // Any menu already showing is closed first; the dismiss listener then clears
                // popupWindow so this check stays accurate.
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                popupWindow = ChannelFactory.showMoreMenu(this, getContentHeight());
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        popupWindow = null;
                    }
                });
                GridView menuGrid = (GridView) popupWindow.getContentView().findViewById(R.id.menu_grid);
                menuGrid.setPadding(menuAdapter.padding, menuAdapter.padding, menuAdapter.padding, menuAdapter.padding);
                // The language grid is laid out in three columns.
                menuGrid.setNumColumns(3);
                menuAdapter.popupWindow = popupWindow;
                menuGrid.setAdapter(menuAdapter);
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(className, className + "  msg-> " + msg.what);
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 0 with a result means success; any other case shows obj, if present, as a
                // toast.
                if (msg.arg1 == 0 && msg.obj != null)
                    contentView.setText(msg.obj.toString());
                else
                    if (msg.obj != null)
                        DateTimeUtils.showToastText(this, (String) msg.obj);
                break;
            case 3:
                moreButton.setText(countries[menuAdapter.selected]);
                // Clearing thread first lets the new language run even while an older task is
                // still alive.
                thread = null;
                onRetry();
                break;
        }
    }

    @Override
    public void onRetry() {
        // a finished task no longer blocks a new translation
        if (thread != null && thread.isAlive())
            return;
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialog(this);
        // The target code comes from the current menu selection, so the selection must be set
        // before this call.
        thread = new TranslateTask(text, codes[menuAdapter.selected], true, null, handler, 0);
        thread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_right_btn);
        setContentLayout(R.layout.translate_layout);
        Intent intent = getIntent();
        text = intent.getStringExtra("str");

        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(getString(R.string.translate));
        moreButton = (Button) findViewById(R.id.more);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the language menu if it is still open when the screen is destroyed.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        text = intent.getStringExtra("str");
        // Clears the old result before translating the new text.
        contentView.setText("");
        onRetry();
    }
}
