/*
 * Lets the user pick a search category from a grid and reuse earlier keywords, then opens
 * SearchAllActivity with the chosen category and keyword. onCreate starts a MenuLoader for the
 * category list (reply code 0) and calls onRetry, which starts a LocalDataThread for the history
 * list (reply code 1). Both replies come back through handleCustomMessage, which fills the
 * adapters and closes the shared wait dialog. History rows report taps as code 2. Non-null
 * searchThread and historyThread mark loads still in progress, and returning from the results
 * screen reloads the history.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.SGridView;

import app.task.MenuLoader;

import java.util.ArrayList;

import app.basetype.HomeMenuAdapter;
import app.basetype.CheckTextAdapter;

import app.text.FormatUtils;

import app.task2.LocalDataThread;

public class SearchAllTypeActivity extends BaseSearchActivity{
    HomeMenuAdapter typeAdapter;
    SGridView typeGrid;
    ListView historyListView;
    CheckTextAdapter historyAdapter;
    Thread searchThread,historyThread;
    int projectId;
    String projectName,clubId;
    View historyLayout,deleteView,editView;

    @Override
    public void handleCustomMessage(Message msg){
        // The reply codes match the numbers passed in: 0 to MenuLoader, 1 to every
        // LocalDataThread, and 2 to the CheckTextAdapter.
        switch(msg.what){
            case 0://搜索类型加载完成
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                // The thread reference is cleared even when the load returned null, so the grid
                // simply keeps its old items.
                searchThread = null;
                if(msg.obj != null){
                    typeAdapter.setItems((ArrayList)msg.obj);
                    showState(0);
                }
                break;
            case 1://所有历史记录查询完成
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                if(msg.obj != null)
                    historyAdapter.setItems((ArrayList)msg.obj);
                // The section stays visible in edit mode even when the list is empty, so the user
                // can still reach the control that leaves edit mode.
                historyLayout.setVisibility(historyAdapter.getCount() > 0 || historyAdapter.editMode ? View.VISIBLE : View.GONE);
                // Clearing this lets the next onRetry start a new load.
                historyThread = null;
                break;
            case 2://点击历史记录
                if(msg.obj != null && msg.obj instanceof String){
                    // In edit mode, a tapped keyword goes to a LocalDataThread instead of opening
                    // a search. Its reply is also code 1, so the list is redrawn afterwards.
                    if(historyAdapter.editMode)
                        (new LocalDataThread(msg.obj.toString(), handler, 1)).start();
                    else
                        openSearchResult(typeAdapter.getSelectedId(), 0, typeAdapter.getSelectedName(), msg.obj.toString(), false);
                }
                break;
        }
    }

    @Override
    public void onRetry(){
        // While a history load is in progress, further calls are ignored, including the wait
        // dialog.
        if(historyThread != null) return;
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        historyThread = new LocalDataThread(handler, 1);
        historyThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // History is reloaded after any returned activity, whatever the request or result code.
        onRetry();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Assigned before super.onCreate, so the value is already in place when the base setup
        // runs.
        searchLayoutRes = R.layout.header_search_bg_gray;
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.search_all_type_view);
        Intent intent = getIntent();
        // A missing "search" extra becomes an empty keyword rather than null.
        String keyword = FormatUtils.nullToEmpty(intent.getStringExtra("search"));
        clubId = intent.getStringExtra("club_id");
        projectName = intent.getStringExtra("project_name");
        projectId = intent.getIntExtra("project_id", 0);
        historyListView = (ListView) findViewById(R.id.history_list);
        typeGrid = (SGridView) findViewById(R.id.search_type_grid);
        searchEdit.setText(keyword);
        historyLayout = findViewById(R.id.seek_history);
        deleteView = findViewById(R.id.iv_delete);
        editView = findViewById(R.id.edit_view);
        historyLayout.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
        typeAdapter = new HomeMenuAdapter(this, searchEdit, clubId, projectId, projectName);
        typeGrid.setAdapter(typeAdapter);
        historyAdapter = new CheckTextAdapter(this, handler, 2);
        historyListView.setAdapter(historyAdapter);
        // Only one dialog exists at a time. onRetry closes this one and shows its own, and
        // whichever of reply 0 or 1 arrives first closes it.
        showStateWithMessage(2, "");
        dialog = DialogUtil.showWaitDialogWithMessage(this, "");
        searchThread = new MenuLoader("37", handler, 0, true);
        searchThread.start();
        onRetry();
    }

    @Override
    protected void onDestroy(){
        if(historyAdapter != null){
            historyAdapter.clearCache();
            historyAdapter = null;
        }
        if(typeAdapter != null){
            typeAdapter.clearCache();
            typeAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public void onSearchTextChanged(String text){
        // A blank or whitespace-only query turns the button gray, and any other text turns it
        // orange.
        int colorRes = text.trim().length() == 0 ? R.color.gray_909090 : R.color.orange_ff9936;
        typeButton.setTextColor(getResources().getColor(colorRes));
    }

    @Override
    public void onSearchAction(){
        String keyword = searchEdit.getText().toString().trim();
        openSearchResult(typeAdapter.getSelectedId(), 0, typeAdapter.getSelectedName(), keyword, true);
    }

    @Override
    public void sLoginClick(View view){
        switch(view.getId()){
            case R.id.history_delete_all:
                if(this.dialog != null){
                    this.dialog.dismiss();
                    this.dialog = null;
                }
                // Confirming starts LocalDataThread(3, handler, 1). Its code 1 reply redraws the
                // history, just like a normal load.
                this.dialog = DialogUtil.showConfirmResDialog(this, R.string.del_search_all_history, new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        SearchAllTypeActivity.this.dialog.dismiss();
                        (new LocalDataThread(3, handler, 1)).start();
                    }
                }, new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        SearchAllTypeActivity.this.dialog.dismiss();
                    }
                });
                break;
            case R.id.iv_delete:
                // Edit mode swaps the delete icon for the edit controls.
                historyAdapter.setEditMode(true);
                deleteView.setVisibility(View.GONE);
                editView.setVisibility(View.VISIBLE);
                break;
            case R.id.history_delete:
                deleteView.setVisibility(View.VISIBLE);
                editView.setVisibility(View.GONE);
                historyAdapter.setEditMode(false);
                // After leaving edit mode, the section hides if no entries remain, because the
                // edit-mode exception on 57 no longer holds.
                historyLayout.setVisibility(historyAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void setupSearchViews(){
        searchEdit.setHint(R.string.search_dd_hint);
    }

    public void openSearchResult(int type_id, int vtype, String type_name, String search, boolean itemClick){
        // onSearchAction trims the query first, so a keyword made only of spaces also gets the
        // toast and never opens the results screen.
        if(search.length() == 0)
            DateTimeUtils.showToastResource(this, R.string.search_condition_cannot_null);
        else{
            Intent intent = new Intent(this, SearchAllActivity.class);
            intent.putExtra("keyword", search);
            intent.putExtra("type_id", type_id);
            intent.putExtra("vtype", vtype);
            intent.putExtra("type_name", type_name);
            intent.putExtra("club_id", clubId);
            intent.putExtra("project_id", projectId);
            intent.putExtra("project_name", projectName);
            // Request code 1. On return, onActivityResult reloads the history.
            startActivityForResult(intent, 1);
        }
    }
}
