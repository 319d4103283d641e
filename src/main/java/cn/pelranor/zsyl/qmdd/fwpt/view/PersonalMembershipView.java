/*
 * Shows a person's application form for one club project, fills it from a saved draft, and submits
 * it. The constructor starts a MemberJoinClubLoader that reports to viewHandler with what 0. That
 * handler fills the rows and records the loaded JSON as the baseline for isContentChanged. Tapping
 * the submit row starts an ApplyJoinClubThread, which answers with what 1. Only one of these
 * threads runs at a time: worker is set while a thread runs and cleared when its message arrives.
 * Picture rows remember the tapped position so that addPictures can write the picked files back
 * into that row.
 */
package cn.pelranor.zsyl.qmdd.fwpt.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import app.api.JsonBeanUtil;
import app.basetype.BaseTypeFormAdapter;
import app.basetype.BaseTypeUtil;
import app.club.MemberJoinClubLoader;
import app.loader.ApplyJoinClubThread;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.MemberJoinClubInfo;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A person's member application to one project of a club, as a page of MembersMembership: the
 * club's member form (MemberJoinClubLoader) with the project fixed, filled from the saved draft,
 * and sent with its submit row (ApplyJoinClubThread). After a successful application the screen
 * gets what 1, which drops the draft, and closes.
 * items: club id, club name, project id, project name.
 */
public class PersonalMembershipView {
    /**
     * Used for dialogs, toasts and finishing once the application has been sent.
     */
    protected Activity activity;
    /**
     * The owning screen's handler; it gets what 1 after a successful submit.
     */
    protected Handler screenHandler;
    protected String pageKey;
    protected View contentView;
    protected BaseTypeFormAdapter adapter;
    /**
     * Shared with both worker threads: the loader fills its array and club fields, and the submit
     * thread sends it.
     */
    protected MemberJoinClubInfo info = new MemberJoinClubInfo();
    /**
     * Index 0 is the club id, 1 the club name, 2 the project id and 3 the project name; the
     * constructor and fillForm read all four.
     */
    protected ArrayList<String> items;
    /**
     * A null draft becomes "", so fillForm always has a string to parse.
     */
    String draft;
    /**
     * Stays "" until the form loads; until then isContentChanged returns true for any argument
     * except "", including null.
     */
    String loadedContent = "";
    /**
     * Stays -1 until a picture row is tapped, so addPictures does nothing before that.
     */
    int pendingImagePosition = -1;
    Dialog dialog;
    /**
     * Non-null while a load or submit thread runs; the submit tap is ignored during that time.
     */
    Thread worker;

    /**
     * Runs on the main thread, so the worker threads can report here and the form can be changed
     * safely.
     */
    Handler viewHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message ends the running thread, so the wait dialog closes and a new submit
            // becomes possible.
            if (dialog != null) dialog.dismiss();
            worker = null;
            if (msg.what == 0) {
                // A successful load with no fields leaves the form empty and shows no toast.
                if (msg.arg1 == 0 && info.array.size() > 0) {
                    fillForm();
                    adapter.replaceItems(info.array, false);
                    // Taken after fillForm, so a draft's values already count as unchanged.
                    loadedContent = getContent();
                } else if (msg.obj != null) {
                    DateTimeUtils.showToastText(activity, (String) msg.obj);
                }
            } else if (msg.what == 1) {
                if (msg.arg1 == 0) {
                    // The screen drops the draft on what 1 before this activity closes.
                    screenHandler.sendEmptyMessage(1);
                    activity.finish();
                } else if (msg.obj != null) {
                    DateTimeUtils.showToastText(activity, (String) msg.obj);
                } else {
                    // A failure without a message falls back to a generic commit-failed text.
                    DateTimeUtils.showToastResourceShort(activity, R.string.link_commit_fail);
                }
            }
        }
    };

    public PersonalMembershipView(Activity activity, int layoutRes, String tag, ArrayList<String> items, Handler handler,
                                  String pageKey, String draft) {
        this.activity = activity;
        this.items = items;
        this.screenHandler = handler;
        this.pageKey = pageKey;
        this.draft = draft == null ? "" : draft;
        contentView = View.inflate(activity, layoutRes, null);
        adapter = new BaseTypeFormAdapter((LinearLayout) contentView, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int num, int position) {
                BaseTypeInforBean item = (BaseTypeInforBean) adapter.items.get(position);
                // State 32 is the submit row; the form is validated here and sent only if it
                // passes.
                if (item.getState() == 32) {
                    if (worker != null || !BaseTypeUtil.validate(PersonalMembershipView.this.activity, adapter.items)) return;
                    dialog = DialogUtil.showWaitDialog(PersonalMembershipView.this.activity);
                    worker = new ApplyJoinClubThread(info, viewHandler, 1);
                    worker.start();
                } else if (item.getState() == 104) {
                    // Kept so that addPictures, called later with the picker's result, knows which
                    // row to update.
                    pendingImagePosition = position;
                    PictureUtils.showPickDialog(PersonalMembershipView.this.activity, item.getImgs(), 9, 0);
                }
            }
        });
        // Set before the loader starts, because the loader reads these fields from info.
        info.club_id = items.get(0);
        info.club_name = items.get(1);
        dialog = DialogUtil.showWaitDialog(activity);
        worker = new MemberJoinClubLoader(info, viewHandler, 0);
        worker.start();
    }

    /**
     * The project of the page is fixed, a draft's values come back by field key, and
     * EnterpriseMembershipView adds its own fields.
     */
    protected void fillForm() {
        // The draft is parsed once per fill; saved is null-checked below before any use.
        JSONObject saved = JsonBeanUtil.parseJsonObject(draft);
        for (BaseTypeInforBean item : info.array) {
            // The project row always takes the page's project, even if the draft holds another
            // one.
            if (item.getType_key().equals("project_id")) {
                // items.get(2) is parsed as an int, for example "12" becomes id 12, and
                // items.get(3) supplies the title.
                BaseTypeBean project = new BaseTypeBean(FormatUtils.parseInt(items.get(2)), items.get(3));
                info.project = project;
                item.setType_id(project.getId());
                item.setTitle(project.getTitle());
            } else if (saved != null && !saved.isNull(item.getType_key())) {
                if (item.getState() == 104) {
                    // For picture rows the draft holds a string of paths, which is converted back
                    // into the row's picture list.
                    item.setImgs(JsonBeanUtil.getString(saved, item.getType_key()));
                } else {
                    item.setTitle(JsonBeanUtil.getString(saved, item.getType_key()));
                }
            }
        }
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The form's values as JSON by field key (pictures joined by commas), as the draft keeps
     * them; null before the form has loaded.
     */
    public String getContent() {
        // Returns null before the load fills the adapter.
        if (adapter.items.size() == 0) return null;
        HashMap<String, String> values = new HashMap<String, String>();
        for (BaseTypeInforBean item : adapter.items) {
            // Rows with an empty key are left out; if two rows share a key, the later row's value
            // wins in the map.
            if (item.getType_key().length() == 0) continue;
            values.put(item.getType_key(), item.getState() == 104 ? item.getImgsStr() : item.getTitle());
        }
        return JsonBeanUtil.mapToJsonString(values);
    }

    public boolean isContentChanged(String content) {
        return !loadedContent.equals(content);
    }

    /**
     * Pictures picked for the row last tapped: a list replaces the row's pictures, a single path
     * is added.
     */
    public void addPictures(ArrayList<String> list, String path) {
        // Guards against no tapped row (-1) and against a position that the form no longer has.
        if (pendingImagePosition < 0 || pendingImagePosition >= adapter.items.size()) return;
        BaseTypeInforBean item = (BaseTypeInforBean) adapter.items.get(pendingImagePosition);
        // A non-null list replaces all of the row's pictures; otherwise the single path is
        // appended.
        if (list != null) {
            item.getImgs().clear();
            item.getImgs().addAll(list);
        } else {
            item.getImgs().add(path);
        }
        adapter.refreshItem(pendingImagePosition);
    }
}
