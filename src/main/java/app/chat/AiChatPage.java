/*
 * Runs a chat screen that sends a typed prompt to a background worker thread and shows the
 * conversation, the saved topics and the model choices. Clicks go through onThrottledClick or the
 * item listeners, which start DeepSeekThread, MenuSaveThread or AiMenuLoader with the shared
 * handler. Results come back in onMessage, keyed by msg.what: 0 for loaded history, 1 for chat
 * progress and 3 for menu settings. The worker field acts as a busy flag: while it is non-null
 * most buttons do nothing, and it returns to null when a finishing message arrives or when send is
 * pressed to stop. The session and config objects are shared with those threads, and
 * session.messages is pointed at the adapter's own list so a thread reads the current
 * conversation.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.deepseek.AiMenuLoader;
import app.deepseek.DeepSeekThread;
import app.deepseek.MenuSaveThread;
import app.ui.PopupMenus;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.ai.adapter.DeepSeekDataAdapter;
import cn.pelranor.zsyl.qmdd.ai.adapter.DeepSeekTopicAdapter;
import cn.pelranor.zsyl.qmdd.common.adapter.PopStringAdapter;
import cn.pelranor.zsyl.qmdd.friend.db.AiChatDao;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import model.AiConfig;
import model.ChatSession;
import model.MenuEntry;

import app.text.FormatUtils;

/**
 * Rows in the conversation come in pairs: an enabled entry, whose subtitle is used as the prompt,
 * followed by a non-enabled partner. Deleting and regenerating both rely on this pairing.
 */
public class AiChatPage extends BaseLayoutHelper {

    /**
     * Shared with the adapter, the menu loader and every worker thread. Message 3 only applies its
     * texts and model once config.aiText is set.
     */
    AiConfig config = new AiConfig();
    /**
     * Non-null while a thread is running. Most click handlers return early while it is set.
     */
    Thread worker;
    /**
     * Replaced wholesale when another topic is picked. A type of 0 means no stored conversation,
     * so iv_add ignores it and ensureHistoryLoaded skips it.
     */
    ChatSession session = new ChatSession();
    RecyclerView list;
    DeepSeekDataAdapter dataAdapter;
    EditText input;
    Button addButton, sendButton, modelButton, searchButton;
    View bottomLine;
    DeepSeekTopicAdapter topicAdapter;
    /**
     * Only one popup is kept at a time. Any open popup is dismissed before a new one is shown.
     */
    PopupWindow popup;
    /**
     * Created on the first model-menu click and reused afterwards, so its items are set only once.
     */
    PopStringAdapter modelAdapter;

    public AiChatPage(Activity a){
        super(a, R.layout.ai_data_view);
        setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        list = findView(R.id.ai_list);
        dataAdapter = new DeepSeekDataAdapter(a, config, list, new ItemClickListener() {
            @Override
            public void onItemClick(int action, int position) {
                // The count is taken before any removal. addcount is the number of rows that will
                // go: 1 for a lone row, 2 for a pair.
                int count = dataAdapter.items.size();
                int addcount = 1;
                MenuEntry item = dataAdapter.items.get(position);
                if(action==2){
                    // delete the entry together with its paired entry
                    String ids = String.valueOf(item.count);
                    // An enabled row takes its next row along only when that row is non-enabled.
                    // For example, with count 4 and position 2 enabled and row 3 not enabled, ids
                    // become "c2,c3" and addcount becomes 2.
                    if(item.enabled && position+1<count){
                        MenuEntry n = dataAdapter.items.get(position+1);
                        if(!n.enabled){
                            ids = ids + "," + n.count;
                            addcount = 2;
                        }
                    } else if(!item.enabled && position>0){
                        MenuEntry n = dataAdapter.items.get(position-1);
                        ids = ids + "," + n.count;
                        // A non-enabled entry is paired with the entry before it, so removal
                        // starts one row earlier. For example, with count 6 and position=4, ids become
                        // "c4,c3" (the two count values), position becomes 3, and rows 3 and 4 go.
                        position--;
                        addcount = 2;
                    }

                    // When the removal would empty the list, the whole conversation is deleted
                    // instead of single rows. For example, a count of 2 with a pair deleted gives
                    // 2>=2.
                    if(addcount>=count){
                        AiChatDao.deleteAi(session.type);
                        dataAdapter.clear();
                        session.reset();
                        // After reset, sessionId is set back to the selected model so the model
                        // button still matches the session.
                        session.sessionId = config.selectedModel;
                        addButton.setVisibility(View.GONE);

                    } else {
                        dataAdapter.items.remove(position);
                        // The first remove shifts the list left, so removing at position again takes the
                        // former position+1, the other half of the pair.
                        if(addcount==2) dataAdapter.items.remove(position);

                        // The stored rows are deleted by their comma-joined count values. The
                        // adapter is then told about the range starting at the adjusted position.
                        AiChatDao.deleteAiData(session.type, ids);
                        dataAdapter.notifyItemRangeRemoved(position, addcount);
                    }
                } else if(action==3){
                    // Regeneration is ignored while a request is already running.
                    if(worker!=null) return;
                    // drop everything after this entry and ask again
                    int org = position;
                    // For an enabled row, the row itself is kept and removal starts at its
                    // partner. For a non-enabled row, removal starts at that row.
                    if(item.enabled)
                        position++;
                    // This is computed before the removal loop changes the size. For example, with
                    // count 6 and position=2 enabled, position becomes 3 and 3 rows (3 to 5) are removed.
                    int removecount = count-position;

                    // The database is reset using the clicked entry's count and flag before the
                    // in-memory list is trimmed.
                    AiChatDao.resetAiData(session.type, item.count, item.enabled);
                    // Removing at the same index repeatedly drops every row from position to the
                    // end.
                    while(position<=dataAdapter.items.size() - 1){
                        dataAdapter.items.remove(position);
                    }
                    dataAdapter.notifyItemRangeRemoved(position, removecount);

                    input.setEnabled(false);
                    dataAdapter.setLoadingState(1);
                    // The prompt row is the clicked enabled row, or else the row just before the
                    // clicked one. That row at org-1 survives, because removal starts at org.
                    if(item.enabled){
                        session.primaryMessage = item;
                    } else {
                        session.primaryMessage = dataAdapter.items.get(org-1);
                    }
                    // loading=true marks a regeneration. Message 1 with 2/2 then adds only the
                    // reply, because primaryMessage is still in the list.
                    session.loading = true;

                    session.prompt = session.primaryMessage.subtitle;
                    // The thread gets the adapter's own list, so it sees the trimmed history.
                    session.messages = dataAdapter.items;

                    // The last argument is the msg.what the thread reports with, which is handled
                    // under case 1 in onMessage.
                    worker = new DeepSeekThread(config, session, handler, 1);
                    worker.start();

                    // While the thread runs, the send button shows the stop text, and pressing it
                    // interrupts the worker.
                    sendButton.setText(config.stopText);
                }
            }
        });
        LinearLayoutManager lm = new LinearLayoutManager(a);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(lm);
        list.setAdapter(dataAdapter);

        input = findView(R.id.et_sendmessage);
        input.setEnabled(true);
        input.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The active send style is used when the input has non-blank text or a request is
                // pending (prompt non-null). The same test is repeated after each chat message.
                sendButton.setBackgroundResource((input.getText().toString().trim().length()>0||session.prompt!=null)?R.drawable.rounded_blue_336fff_3dp:R.drawable.rounded_blue_336fff_27_3dp);
            }
        });

        findView(R.id.iv_menu).setOnClickListener(this::onThrottledClick);

        addButton = findView(R.id.iv_add);
        // Hidden until there is a conversation. onMessage shows it once history or a reply
        // arrives.
        addButton.setVisibility(View.GONE);
        addButton.setOnClickListener(this::onThrottledClick);

        sendButton = findView(R.id.btn_send);
        sendButton.setOnClickListener(this::onThrottledClick);

        modelButton = findView(R.id.btn_model);
        modelButton.setOnClickListener(this::onThrottledClick);
        // The model and search buttons stay hidden until message 3 calls updateModelButton.
        modelButton.setVisibility(View.GONE);

        searchButton = findView(R.id.btn_search);
        searchButton.setOnClickListener(this::onThrottledClick);
        searchButton.setVisibility(View.GONE);

        // The loader receives a Paint that matches the model button's text size and typeface.
        Paint tpaint = new Paint();
        tpaint.setTextSize(modelButton.getTextSize());
        tpaint.setTypeface(modelButton.getTypeface());
        // Its result arrives through the handler as message 3.
        AiMenuLoader mloader = new AiMenuLoader(a, config, tpaint, handler, 3);
        mloader.start();

        bottomLine = findView(R.id.bottom_line);
        bottomLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                bottomLine.getWindowVisibleDisplayFrame(rect);

                // The keyboard height is the root height minus the visible frame height. For
                // example, a root of 2000 with a visible frame of 1200 gives 800.
                int screenHeight = bottomLine.getRootView().getHeight();
                int keypadHeight = screenHeight - (rect.bottom - rect.top);

                // hide the tab bar while the soft keyboard is shown
                if (keypadHeight > padding*10) {
                    // This cast requires the hosting activity to be a TabBar.
                    TabBar tab = (TabBar)a;
                    tab.bottomLayout.setVisibility(View.GONE);
                } else {
                    TabBar tab = (TabBar)a;
                    tab.bottomLayout.setVisibility(View.VISIBLE);
                }
                // Recomputed on every layout pass: the input's Y position minus five paddings.
                dataAdapter.chatMode = DateTimeUtils.getViewY(input)-padding*5;
            }
        });
    }

    /**
     * Labels the button with the current model and shows the search toggle only for models mapped
     * to 1 in config.modelSearch. The current sessionId must be a key there, because the value is
     * unboxed to an int.
     */
    private void updateModelButton(){
        modelButton.setText(session.sessionId);
        modelButton.setVisibility(View.VISIBLE);

        int type = (int)config.modelSearch.get(session.sessionId);
        if(type==1){
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setTextColor(session.active?config.accentColor:config.textColor);
            searchButton.setBackgroundResource(session.active?config.selectedBackground:config.normalBackground);
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    /**
     * On API 23 and above, the active network must report both the INTERNET and VALIDATED
     * capabilities. Older versions use NetworkInfo.isConnected. Returns false when there is no
     * ConnectivityManager.
     */
    private boolean isNetworkAvailable() {
        Log.e("isNetworkAvailable","ask");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network == null){
                    Log.e("isNetworkAvailable","network null");
                    return false;
                }

                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities == null) {
                    Log.e("isNetworkAvailable","capabilities null");
                    return false;
                }
                // VALIDATED means the system has confirmed real connectivity, so a network that is
                // connected but not verified reports false.
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

            } else {
                NetworkInfo info = cm.getActiveNetworkInfo();
                return info != null && info.isConnected();
            }
        }
        return false;
    }

    @Override
    public void onThrottledClick(View v) {
        // Every case except btn_send first returns while a worker is running. Send instead acts as
        // a stop button in that state.
        switch (v.getId()){
            case R.id.btn_model:
                if(worker!=null) return;
                if(popup!=null){
                    popup.dismiss();
                    popup = null;
                }
                // The popup is sized from the number of models and the widest name plus three
                // paddings.
                popup = PopupMenus.showAiModelMenu(activity, modelButton, config.modelList.size(), config.maxTextWidth+padding*3);

                View contentView = popup.getContentView();
                ListView list = contentView.findViewById(R.id.listview);

                if(modelAdapter==null){
                    modelAdapter = new PopStringAdapter(activity);
                    modelAdapter.setItems(config.modelList, false);
                }

                modelAdapter.selectedValue = session.sessionId;
                list.setAdapter(modelAdapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String model = (String) modelAdapter.items.get(position);
                        // Picking the current model only dismisses the popup. A new choice is
                        // stored both in config, as the default for new sessions, and in the
                        // session.
                        if(!model.equals(session.sessionId)){
                            config.selectedModel = model;
                            session.sessionId = model;
                            updateModelButton();
                        }
                        popup.dismiss();
                    }
                });
                break;
            case R.id.btn_search:
                if(worker!=null) return;
                // Search can only be toggled for a model whose modelSearch value is 1.
                if(session.sessionId==null || (int)config.modelSearch.get(session.sessionId)!=1)
                    return;

                session.active = !session.active;
                searchButton.setTextColor(session.active?config.accentColor:config.textColor);
                searchButton.setBackgroundResource(session.active?config.selectedBackground:config.normalBackground);
                break;
            case R.id.iv_menu:
                if(worker!=null) return;
                if(popup!=null){
                    popup.dismiss();
                    popup = null;
                }

                // The topic adapter is built once from the stored list. Later openings refresh its
                // items with replaceItems.
                if(topicAdapter==null){
                    topicAdapter = new DeepSeekTopicAdapter(activity, AiChatDao.loadAiList(), new ItemClickListener() {
                        @Override
                        public void onItemClick(int action, int position) {
                            if(action==1){
                                ChatSession topic = topicAdapter.items.get(position);
                                // Picking a different topic swaps in that session object, clears
                                // the rows and loads its history through MenuSaveThread. The
                                // selected model then follows that session.
                                if(topic.type != session.type){
                                    session = topic;
                                    dataAdapter.clear();
                                    startLoading();
                                    config.selectedModel = session.sessionId;
                                    updateModelButton();
                                    popup.dismiss();
                                }
                            } else if(action == 2){
                                // If the deleted topic is the open one, the page resets to an
                                // empty new conversation before the stored copy is deleted.
                                ChatSession topic = topicAdapter.items.remove(position);
                                if(topic.type == session.type){
                                    dataAdapter.clear();
                                    session.reset();
                                    session.sessionId = config.selectedModel;
                                    addButton.setVisibility(View.GONE);
                                }
                                AiChatDao.deleteAi(topic.type);
                            }
                        }
                    });
                }else {
                    topicAdapter.replaceItems(AiChatDao.loadAiList());
                }
                popup = PopupMenus.showAiMenu(activity);
                View ccview = popup.getContentView();
                RecyclerView cclist = ccview.findViewById(R.id.ai_history_list);
                LinearLayoutManager lm = new LinearLayoutManager(activity);
                lm.setOrientation(LinearLayoutManager.VERTICAL);
                cclist.setLayoutManager(lm);
                cclist.setAdapter(topicAdapter);
                break;
            case R.id.iv_add:
                if(worker!=null) return;
                // A session of type 0 is already a fresh conversation, so there is nothing to
                // reset.
                if(session.type==0) return;

                dataAdapter.clear();
                session.reset();
                session.sessionId = config.selectedModel;
                addButton.setVisibility(View.GONE);
                break;
            case R.id.btn_send:
                // A pending prompt or a running worker means this press cancels. It re-enables
                // input, clears the loading state and interrupts the thread.
                if(session.prompt!=null || worker!=null){
                    input.setEnabled(true);
                    dataAdapter.setLoadingState(0);
                    session.prompt = null;
                    if(worker!=null){
                        worker.interrupt();
                        worker = null;
                    }
                    sendButton.setText(R.string.send_btn);
                } else {
                    String msg = input.getText().toString();
                    // Blank or whitespace-only input shows a toast and sends nothing.
                    if(msg.trim().length()==0) {
                        DateTimeUtils.showToastResource(activity,R.string.ai_ask);
                        return;
                    }
                    // The network is checked before the UI is locked, so a failed check leaves
                    // input enabled.
                    if(!isNetworkAvailable()){
                        DateTimeUtils.showToastResource(activity,R.string.ai_ask_fail);
                        return;
                    }
                    input.setEnabled(false);
                    dataAdapter.setLoadingState(1);
                    session.prompt = msg;
                    // loading=false marks a fresh send, so the prompt row is added to the list
                    // when the reply pair arrives.
                    session.loading = false;
                    session.messages = dataAdapter.items;
                    worker = new DeepSeekThread(config, session, handler, 1);
                    worker.start();
                    sendButton.setText(config.stopText);
                }
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        Log.e("tabai", msg.what+" "+msg.arg1+" "+msg.arg2);
        switch (msg.what){
            case 0://load ai list done
                if(dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }

                // MenuSaveThread leaves the loaded rows in session.messages, and they are placed
                // at the front of the list.
                if(session.messages!=null && session.messages.size()>0){
                    addButton.setVisibility(View.VISIBLE);
                    dataAdapter.prependItems(session.messages);

                }else{
                    dataAdapter.clear();
                    addButton.setVisibility(View.GONE);
                }
                // Clearing worker re-enables the guarded buttons.
                worker = null;
                break;
            case 1:
                // The arg pairs mean: 2/2 when the prompt and reply entries are ready to add, 3/3
                // for an update to the reply, arg1 0 when finished, and anything else an error.
                if(msg.arg1==2 && msg.arg2==2 && session.primaryMessage!=null && session.secondaryMessage!=null){
                    if(!session.loading)
                        dataAdapter.addItem(session.primaryMessage);
                    session.loading = false;
                    dataAdapter.addItem(session.secondaryMessage);
                    input.setText("");
                    addButton.setVisibility(View.VISIBLE);
                }else if(msg.arg1==3 && msg.arg2==3){
                    int count = dataAdapter.items.size();
                    // The loading state is 1 while the reply's subtitle is still empty and 2 once
                    // it has text. The last row is redrawn and the list scrolls to it.
                    dataAdapter.setLoadingState(FormatUtils.nullToEmpty(session.secondaryMessage.subtitle).length()==0?1:2);
                    dataAdapter.notifyItemChanged(count-1);
                    list.smoothScrollToPosition(count);
                } else if(msg.arg1==0){
                    dataAdapter.setLoadingState(0);
                    dataAdapter.notifyItemChanged(dataAdapter.items.size()-1);

                    sendButton.setText(R.string.send_btn);
                    input.setEnabled(true);
                    // On completion the messages and prompt are cleared and the worker is
                    // released, so send works as send again.
                    session.clearMessages();
                    session.prompt = null;
                    worker = null;
                } else {
                    dataAdapter.setLoadingState(0);
                    // Shows msg.obj when it is a String, otherwise the default failure text.
                    DateTimeUtils.showErrorToast(activity,msg.obj!=null && msg.obj instanceof String?msg.obj.toString():activity.getString(R.string.ai_ask_fail));
                    sendButton.setText(R.string.send_btn);
                    input.setEnabled(true);
                    session.clearMessages();
                    session.prompt = null;
                    worker = null;
                }
                // Recomputed here because the prompt and the input text may have just changed.
                sendButton.setBackgroundResource((input.getText().toString().trim().length()>0||session.prompt!=null)?R.drawable.rounded_blue_336fff_3dp:R.drawable.rounded_blue_336fff_27_3dp);
                break;
            case 3:
                if(config.aiText!=null){
                    input.setHint(config.aiText);
                    addButton.setText(config.newText);
                    session.sessionId = config.selectedModel;
                    updateModelButton();
                }
                break;
        }
    }

    /**
     * Loads only for a stored session with no rows shown, so repeated calls do not add duplicate
     * rows.
     */
    public void ensureHistoryLoaded(){
        if(session.type>0 && dataAdapter.items.size()==0)
            startLoading();
    }

    public void startLoading(){
        // Does nothing while any worker is running. The thread reports back as message 0.
        if(worker!=null) return;

        worker = new MenuSaveThread(session, handler, 0);
        worker.start();
    }
}
