/*
 * Search screen base that installs a search header from searchLayoutRes, wires its edit box, clear
 * button and search button, and routes events to three abstract hooks. Tapping the search button,
 * the keyboard search or send action, or Enter calls onSearchAction. Each text change toggles the
 * clear button and passes the trimmed text to onSearchTextChanged. Clicks on ids it does not
 * handle fall through to sLoginClick.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;

import app.ui2.ImageActionMenu;

/**
 * ClassName : BaseSearchActivity
 * Description : 搜索页面的基类
 */
public abstract class BaseSearchActivity extends NetworkTipsBaseActivity {
    public Button typeButton;  // 点击查询
    public ImageButton clearButton;  // 清空查询文字
    public EditText searchEdit;  // 查询输入框
    public InputMethodManager inputMethodManager; // 键盘管理器

    public String searchText = "";  // 当前查询文字
    /**
     * A subclass that swaps the layout must set this before super.onCreate runs addHeadView. The
     * layout must still contain search_edit, search_clear and btn_seetype, which onCreate uses
     * without null checks.
     */
    public int searchLayoutRes = R.layout.header_search;  // 查询框的自定义布局

    public abstract void setupSearchViews(); // 设置自定义查询框布局

    public abstract void onSearchAction(); // 点击查询按键

    public abstract void onSearchTextChanged(String searchString); // 查询文字改变触发

    @Override
    public void LoginClick(View v) {
        // Taps rejected by isDoubleClick are dropped before any branch runs.
        if (isDoubleClick()) return;
        switch (v.getId()) {
            case R.id.back: // 点击返回
                // Back clears the stored query and closes the keyboard before finishing.
                searchText = "";
                inputMethodManager.hideSoftInputFromWindow(typeButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            case R.id.search_clear: // 清空查询文字
                searchEdit.setText("");
                break;
            case R.id.search_ewm: // 扫描二维码
                ImageActionMenu.openCaptureScanner(this, 0, 0);
                break;
            case R.id.btn_seetype: // 执行查询
                inputMethodManager.hideSoftInputFromWindow(typeButton.getWindowToken(), 0);
                onSearchAction();
                break;
            default:
                sLoginClick(v);
                break;
        }
    }

    /**
     * No-op by default; subclasses override it to handle their own clickable ids in a custom
     * header.
     */
    public void sLoginClick(View v) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(searchLayoutRes);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearButton = (ImageButton) findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);
        // Called once searchEdit and clearButton are assigned but before typeButton is looked up,
        // so on first creation the hook cannot use typeButton.
        setupSearchViews();

        typeButton = (Button) findViewById(R.id.btn_seetype);
        typeButton.setPadding(15, 10, 15, 10);
        typeButton.setVisibility(View.VISIBLE);
        typeButton.setText(R.string.search);

        // 软键盘中“搜索”按键监听器
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action so the keyboard's default handling is
                // skipped; any other action is left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSearchAction();
                    return true;
                }
                return false;
            }
        });
        // 查询文字改变监听器
        searchEdit.addTextChangedListener(new SearchTextWatcher());
    }

    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming makes whitespace-only input count as empty: typing "  " hides the clear
            // button and passes "" to the hook. This also runs when the clear button calls
            // setText("").
            String text = s.toString().trim();
            if (text.equals("")) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            onSearchTextChanged(text);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
