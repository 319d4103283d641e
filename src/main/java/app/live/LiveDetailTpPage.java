/*
 * Shows a live broadcast's photos in a two-column staggered grid and keeps that grid in step with
 * background loads and server pushes. `load` starts a `LivePicsLoader` that fills the shared
 * `picInfo` and reports through the handler. `onMessage` case 0 applies that result to the adapter
 * and builds the filter header. `handlePush` merges pushed photo additions and removals into
 * `picInfo` (the `pics` list, the `picMap` id index, per-program counts and `total`) and posts
 * messages 1 or 2 so the adapter follows on the handler's thread. Filter entry 0 selects the
 * program and entry 1 the sort order, and changing either reloads from page 1. `initData` starts
 * the first load.
 */
package app.live;

import android.app.Activity;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.JsonBeanUtil;
import app.live.task.LivePicsLoader;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.DropDownPopup;
import app.ui2.SharePopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.live.adapter.LiveDetailTpAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailPicInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailTpBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDetailTpPage extends RetryBaseLayout {
    DropDownPopup filterPopup;
    public SharePopup sharePopup;
    /**
     * Non-null while a load runs. `load` returns early while it is set, and only `onMessage` case
     * 0 clears it, so at most one loader runs at a time.
     */
    Thread loadThread;

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LiveDetailTpAdapter adapter;

    /**
     * Shared by this page, the loader and the adapter (passed in below), so every change made here
     * is seen by all three.
     */
    LiveDetailPicInfo picInfo = new LiveDetailPicInfo();
    LiveDetailInfo liveInfo;

    public LiveDetailTpPage(Activity activity,LiveDetailInfo liveInfo,String key) {
        super(activity, R.layout.normal_recycleview_none_divider);
        this.dataKey = key;
        this.liveInfo = liveInfo;
        // Seeded from the live before any load, because both the loader and `handlePush` read the
        // id and program data from `picInfo`.
        picInfo.live_id = liveInfo.id;
        picInfo.program_datas = liveInfo.datas;
        refreshLayout = (SwipeRefreshLayout)findView(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the first page through `onRetry`.
                onRetry();
            }
        });
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Together with the two casts above, this applies item changes with no change animation
        // and no delay. The casts assume the default item animator is still installed.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reaching the bottom and coming to rest asks for more. If a load is already
                // running, `load` ignores the request.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.e("LiveDetail_tp", "上拉拉不动时触发加载新数据");
                    load(false);
                }
                // `scrollTop` is 0 only when the list sits at the very top and is idle. Any other
                // state, including still moving at the top, gives 1.
                if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) { // 不能下拉
                    scrollTop = 0;
                }else{
                    scrollTop = 1;
                }
            }
        });
        // Each column gets half of the screen width left after two paddings; for example, a 1080
        // screen with padding 20 gives (1080 - 40) / 2 = 520.
        adapter = new LiveDetailTpAdapter(activity,picInfo,(AppState.screenWidth - padding*2)/2);
        recyclerView.setAdapter(adapter);
        setState(0);
    }

    StaggeredGridLayoutManager layoutManager = null;

    Button program;
    ImageView orderbyLogo;
    private final String dataKey;

    /**
     * Needs at least two filter entries. The first call inflates the header, takes its titles from
     * filter names and wires both buttons. Every call then shows the selected program and flips
     * the order icon: scaleY is 1 when the order id is "0" and -1 otherwise.
     */
    private void bindHeader() {
        if (program == null) {
            addHeadView(R.layout.live_detail_tp_head);
            program = (Button)findView(R.id.program);
            program.setText(picInfo.filter.get(0).name);
            ((TextView)findView(R.id.orderby_title)).setText(picInfo.filter.get(1).name);
            orderbyLogo = (ImageView)findView(R.id.orderby_logo);
            program.setOnClickListener(this::onClick);
            findView(R.id.orderby).setOnClickListener(this::onClick);
        }
        program.setText(picInfo.filter.get(0).sel_name);
        orderbyLogo.setScaleY(picInfo.filter.get(1).sel_id.equals("0") ? 1 : -1);
    }

    public void handlePush(String data) {
        // An empty filter list means no load has completed yet, so pushes are dropped until the
        // header data exists.
        if (picInfo.filter.size() == 0) {
            return;
        }
        JSONObject jo = JsonBeanUtil.parseJsonObject(data);
        String r_gfid = JsonBeanUtil.getString(jo,"r_gfid");
        int s_g = JsonBeanUtil.getInt(jo,"s_g");
        int type = JsonBeanUtil.getInt(jo,"type");
        // A push is handled only when it carries this live's id and has type 48 or 49. Failing
        // either drops it.
        if (!r_gfid.equals(picInfo.live_id) || (type != 48 && type != 49)) return;  //只处理与当前直播有关的命令
        // The "data" field is decrypted with `AppState.msgKey` and then Base64-decoded if
        // possible.
        String rawDatas = JsonBeanUtil.decryptField(jo,"data", AppState.msgKey,false);
        String datas = TextHelper.decodeBase64(rawDatas);
        // If decoding changed nothing and the text is still not a JSON array, decoding is retried
        // with spaces turned into '+'. A failed or empty decode keeps the space-replaced text.
        if (datas.equals(rawDatas) && JsonBeanUtil.parseJsonArray(datas) == null) { //解密后与原始数据相同表示当前还是密文或解密有异常
            String datas1 = rawDatas.replace(" ", "+");
            try {
                datas = new String(Base64.decode(datas1, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                // 不是Base64内容，保持原样
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (datas.length() <= 0) {
                datas = datas1;
            }
        }
        // One more Base64 pass runs on every path before the text is parsed as an array or,
        // failing that, as a single object.
        datas = TextHelper.decodeBase64(datas);
        JSONArray datasa = JsonBeanUtil.parseJsonArray(datas);
        // A program id of 0 means no program is selected, so pushed photos of any program are
        // shown. Otherwise only photos whose `live_programs_id` matches are shown.
        int pid = FormatUtils.parseInt(picInfo.program_id);
        if (datasa == null) {   //单条
            JSONObject data1 = JsonBeanUtil.parseJsonObject(datas);
            if (data1 == null) return;
            String id = JsonBeanUtil.getString(data1,"id");
            // Type 49 toggles visibility. With is_show 1 it acts like type 48, counting only ids
            // not yet in `picMap`. Otherwise it decrements the counts whether or not the id is
            // known, lowers `total` only if the id was mapped, and sends what 2 with arg1 2, which
            // `onMessage` treats as a removal.
            if (type == 49) {
                int is_show = JsonBeanUtil.getInt(data1,"is_show");
                int programid = JsonBeanUtil.getInt(data1,"live_programs_id");
                if (is_show == 1) {
                    if (picInfo.picMap.get(id) != null) return; //已经存在，忽略
                    LiveDetailTpBean pic = new LiveDetailTpBean();
                    JsonBeanUtil.populateFromJsonObject(data1, pic);
                    if (programid > 0) picInfo.addPcount(String.valueOf(programid),1);
                    picInfo.addPcount("0",1);
                    // Per-program and overall ("0") counts change even when the photo is filtered
                    // out. Only matching photos enter the list.
                    if (pid == 0 || programid == pid) {
                        // `picMap` records `pics.size()` taken before the insert and is also how
                        // later pushes detect duplicates.
                        picInfo.picMap.put(id, picInfo.pics.size());
                        // `orderby` 1 is newest-first, so the photo goes to the front. The same
                        // flag tells `addBean` in case 1 where to place it.
                        if (picInfo.orderby == 1) { //倒序
                            picInfo.pics.add(0,pic);
                        }else{  //正序
                            picInfo.pics.add(pic);
                        }
                        picInfo.total++;
                        handler.sendMessage(handler.obtainMessage(1,pic));
                    }
                }else{
                    if (programid > 0) picInfo.addPcount(String.valueOf(programid),-1);
                    picInfo.addPcount("0",-1);
                    if (picInfo.picMap.remove(id) != null) picInfo.total--;
                    handler.sendMessage(handler.obtainMessage(2,2,1,id));
                }
            }else if (type == 48) {
                // Type 48 only adds photos and has no is_show check.
                if (picInfo.picMap.get(id) != null) return; //已经存在，忽略
                int programid = JsonBeanUtil.getInt(data1,"live_programs_id");
                if (programid > 0) picInfo.addPcount(String.valueOf(programid),1);
                picInfo.addPcount("0",1);
                if (pid == 0 || programid == pid) {
                    LiveDetailTpBean pic = new LiveDetailTpBean();
                    JsonBeanUtil.populateFromJsonObject(data1, pic);
                    picInfo.picMap.put(id, picInfo.pics.size());
                    if (picInfo.orderby == 1) { //倒序
                        picInfo.pics.add(0,pic);
                    }else{  //正序
                        picInfo.pics.add(pic);
                    }
                    picInfo.total++;
                    handler.sendMessage(handler.obtainMessage(1,pic));
                }
            }
        }else{  //多条
            int length = datasa.length();
            if (length <= 0) return;
            // A batch is counted as a whole under the first item's program, before duplicates are
            // skipped. If a program is selected and the first item belongs to another program,
            // nothing is shown.
            int programid = JsonBeanUtil.getInt(JsonBeanUtil.getJsonObjectAt(datasa,0),"live_programs_id");
            if (programid > 0) picInfo.addPcount(String.valueOf(programid),length);
            picInfo.addPcount("0",length);
            if (pid > 0 && programid != pid) return;
            ArrayList<LiveDetailTpBean> plist = null;
            for (int i = 0 ; i < length ; i++) {
                JSONObject data1 = JsonBeanUtil.getJsonObjectAt(datasa,i);
                String id = JsonBeanUtil.getString(data1,"id");
                // Ids already in `picMap` are skipped. If all are skipped, `plist` stays null and
                // message 1 carries null, which case 1 tolerates.
                if (picInfo.picMap.get(id) != null) continue;
                LiveDetailTpBean pic = new LiveDetailTpBean();
                JsonBeanUtil.populateFromJsonObject(data1, pic);
                picInfo.picMap.put(id, picInfo.pics.size());
                if (picInfo.orderby == 1) {
                    picInfo.pics.add(0,pic);
                }else{
                    picInfo.pics.add(pic);
                }
                picInfo.total++;
                if (plist == null) plist = new ArrayList<>();
                plist.add(pic);
            }
            handler.sendMessage(handler.obtainMessage(1,plist));
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:{
                // An arg1 of 0 marks a successful load. An arg2 of 1 (a refresh) replaces the
                // grid, and any other value appends the new page.
                if (msg.arg1 == 0) {
                    bindHeader();
                    if (msg.arg2 == 1) {
                        adapter.replaceAll(picInfo.addpics);
                    }else{
                        adapter.addAll(picInfo.addpics);
                    }
                }
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // State choice: rows present give 0; an empty grid with arg1 -100 gives 1; any
                // other empty result shows `picInfo.notice` with state 2.
                if (adapter.beans.size() > 0) {
                    setState(0);
                }else if (msg.arg1 == -100){
                    setState(1);
                }else{
                    setStateWithText(2,picInfo.notice);
                }
                // Cleared last, which lets the next `load` call start a new loader.
                loadThread = null;
            }break;
            case 1:{
                if (msg.obj != null) {
                    // A single bean comes from a one-item push. A list comes from a batch push and
                    // is put at the top or the bottom to match the current order.
                    if (msg.obj instanceof LiveDetailTpBean) {
                        LiveDetailTpBean pic = (LiveDetailTpBean)msg.obj;
                        adapter.addBean(pic,picInfo.orderby == 1);
                    }else if (msg.obj instanceof ArrayList){
                        if (picInfo.orderby == 1) {
                            adapter.insertItems((ArrayList<LiveDetailTpBean>) msg.obj, true, 0);
                        }else{
                            adapter.addAll((ArrayList<LiveDetailTpBean>) msg.obj);
                        }
                    }
                }
                if (adapter.beans.size() > 0) {
                    setState(0);
                }
                program.setText(picInfo.filter.get(0).sel_name);
            }break;
            case 2:{
                // An arg1 of 1 re-adds the bean found through `picMap`. Any other value, such as
                // the 2 sent for a hidden photo, removes it by id.
                if (msg.arg1 == 1) {
                    int pos = picInfo.picMap.get(msg.obj.toString());
                    adapter.addBean(picInfo.pics.get(pos),picInfo.orderby == 1);
                }else{
                    adapter.removeByIds(msg.obj.toString());
                }
                if (adapter.beans.size() > 0) {
                    setState(0);
                }else{
                    setStateWithText(2,picInfo.notice);
                }
                program.setText(picInfo.filter.get(0).sel_name);
            }break;
        }
    }

    public void onEmptyData() {

    }

    /**
     * Closes both popups, releases the adapter and drops the grid's child views.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (sharePopup != null) {
            sharePopup.dismissAll();
            sharePopup = null;
        }
        if (adapter != null) {
            adapter.release();
        }
        if (filterPopup != null) {
            filterPopup.dismiss();
        }
        recyclerView.removeAllViewsInLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderby:{
                // Only one dropdown is open at a time; an existing one is closed before a new one
                // is built.
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
                FilterOptionInfo filter = picInfo.filter.get(1);
                if (filter != null && filter.type_array.size() > 0) {
                    filterPopup = new DropDownPopup(activity, filter.type_array, filter.sel_pos,new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String _id = filter.type_array.get(position).id;
                            // The break makes this loop run at most once, so it acts as an if.
                            // Choosing the current entry just closes the popup. Choosing another
                            // entry stores it, sets `orderby` (id "0" gives 0, any other id gives
                            // 1), flips the icon and reloads.
                            while (!_id.equals(filter.sel_id)){
                                filter.sel_name = filter.type_array.get(position).content;
                                filter.sel_id = _id;
                                filter.sel_pos = position;
                                picInfo.orderby = _id.equals("0") ? 0:1;
                                orderbyLogo.setScaleY(picInfo.orderby == 0 ? 1:-1);
                                onRetry();
                                break;
                            }
                            filterPopup.dismiss();
                            filterPopup = null;
                        }
                    },v, padding*7,0);
                }
            }break;
            case R.id.program:{
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
                FilterOptionInfo filter = picInfo.filter.get(0);
                if (filter != null && filter.type_array.size() > 0) {
                    filterPopup = new DropDownPopup(activity, filter.type_array, filter.sel_pos,new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String _id = filter.type_array.get(position).id;
                            while (!_id.equals(filter.sel_id)){
                                filter.sel_name = filter.type_array.get(position).content;
                                filter.sel_id = _id;
                                // Stored in `picInfo` so that both the loader and `handlePush`
                                // filter by the new program.
                                picInfo.program_id = _id;
                                filter.sel_pos = position;
                                program.setText(filter.sel_name);
                                onRetry();
                                break;
                            }
                            filterPopup.dismiss();
                            filterPopup = null;
                        }
                    },v, AppState.screenWidth,0);
                }
            }break;
        }
    }

    @Override
    public void onRetry() {
        load(true);
    }

    public void load(boolean refresh) {
        if (loadThread != null) {
            return;
        }
        // The loader reads the page from `picInfo`: 1 for a refresh and 2 for a request for more.
        picInfo.page = refresh? 1:2;
        loadThread = new LivePicsLoader(picInfo,handler,0);
        loadThread.start();
    }

    /**
     * Loads only when the grid is empty. Otherwise it calls `onEmptyData`, whose body is empty.
     * `lpkey` is set only once.
     */
    public void initData() {
        if (adapter.beans.size() == 0) {
            load(true);
        }else{
            onEmptyData();
        }
        if (picInfo.lpkey == null) {
            // Falls back to AppState.msgKey when the live has no IM key.
            picInfo.lpkey = liveInfo.bean.live_im_key != null ? liveInfo.bean.live_im_key: AppState.msgKey;
        }
    }

    /**
     * Updated by the scroll listener in the constructor.
     */
    int scrollTop = 0;
}
