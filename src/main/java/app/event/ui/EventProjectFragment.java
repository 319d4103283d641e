/*
 * Shows one event's entry items in a list under a header with a project picker and a player-list
 * button, and drives the join flow. Loaders run on their own threads and report back through the
 * inherited handler. EventProjectLoader fills projectInfo and posts what 0, which refreshes the
 * adapter. CheckJoinTask fills applyCheckInfo and posts what 6, which either opens the
 * registration screen or explains why joining is blocked. projectInfo is shared with the adapter
 * and the loader, so the project chosen in the popup is the one the next load uses, and each new
 * dialog dismisses the one held before it.
 */
package app.event.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.event.adapter.EventProjectAdapter;
import app.event.net.CheckJoinTask;
import app.event.net.EventProjectLoader;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.EventProjectPlayerActivity;
import cn.pelranor.zsyl.qmdd.event.EventRegistrationInformationActivity;
import cn.pelranor.zsyl.qmdd.event.bean.EventApplyCheckBean;
import cn.pelranor.zsyl.qmdd.event.bean.EventEnterItem;
import cn.pelranor.zsyl.qmdd.event.bean.EventProjectInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

public class EventProjectFragment extends BaseLayoutHelper {
    /**
     * Set when a project load starts and cleared when its what-0 reply arrives.
     */
    Thread loadThread;

    Button joinButton;
    public ListView listView;
    EventProjectAdapter adapter;
    DropDownPopup projectPopup;
    EventProjectInfo projectInfo;
    /**
     * Created on the first join attempt and reused afterwards, so each later check overwrites its
     * fields.
     */
    EventApplyCheckBean applyCheckInfo;

    public EventProjectFragment(
            Activity activity, String event_id, String event_title, String sign_up_date, String sign_up_date_end) {
        // The event fields are copied into projectInfo before setupViews, so the adapter built
        // there sees them. setState(0) then shows the content, and no data loads until
        // loadProjects or loadProjectsIfEmpty is called.
        super(activity, R.layout.normal_listview_darkline_divider);

        addHeadView(R.layout.game_project_head);
        projectInfo = new EventProjectInfo();
        projectInfo.event_id = event_id;
        projectInfo.event_title = event_title;
        projectInfo.sign_up_date = sign_up_date;
        projectInfo.sign_up_date_end = sign_up_date_end;
        setupViews();
        setState(0);
    }

    private void setupViews() {
        // Header buttons are looked up in baseLayoutView and the list in contentView. Both buttons
        // route to onClick, which tells them apart by view id.
        joinButton = (Button) baseLayoutView.findViewById(R.id.btn_project);
        joinButton.setOnClickListener(this::onClick);
        baseLayoutView.findViewById(R.id.btn_see_player).setOnClickListener(this::onClick);
        listView = (ListView) contentView.findViewById(R.id.normal_listview);
        adapter = new EventProjectAdapter(activity, projectInfo, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int index) {
                // Without real_info_json the entry cannot be checked yet, so the event's join
                // notice is shown instead. Otherwise the chosen item's id is sent to
                // CheckJoinTask, whose reply arrives as what 6.
                if (projectInfo.real_info_json == null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = DialogUtil.showNormalDialog(
                            activity, projectInfo.join_notify_title, projectInfo.join_notify_content,
                            activity.getString(R.string.get_it_btn), "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }, null);
                    ((TextView) dialog.findViewById(androidx.media.R.id.title)).setGravity(Gravity.LEFT);
                    ((TextView) dialog.findViewById(com.bun.miitmdid.R.id.content))
                            .setText(Html.fromHtml(projectInfo.join_notify_content));
                } else {
                    applyCheckInfo = applyCheckInfo == null ? new EventApplyCheckBean() : applyCheckInfo;
                    // The item is looked up in the adapter's item list by index, not by position.
                    applyCheckInfo.activity_data_id = ((EventEnterItem) adapter.items.get(index)).id;
                    new CheckJoinTask(applyCheckInfo, handler, 6).start();
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                loadThread = null;

                // true is passed on every reload, so each finished load replaces the list with the
                // selected project's entries.
                adapter.replaceItems(projectInfo.event_project, true);
                break;
            case 6: {
                // arg1 0 means the check passed. The registration screen gets the event, the item
                // id, the fee and the JSON payloads from applyCheckInfo, and its result comes back
                // to the activity under request code 1021.
                if (msg.arg1 == 0) {
                    Intent intent = new Intent(activity, EventRegistrationInformationActivity.class);
                    intent.putExtra("show_event", activity.getString(
                            R.string.event_registration_infor_show,
                            projectInfo.event_title,
                            applyCheckInfo.project_name,
                            applyCheckInfo.activity_content, applyCheckInfo.activity_money));
                    intent.putExtra("event_id", projectInfo.event_id);
                    intent.putExtra("event_data_id", applyCheckInfo.activity_data_id);
                    intent.putExtra("show_fee", applyCheckInfo.activity_money);
                    intent.putExtra("apply_data_json", applyCheckInfo.apply_data_json);
                    intent.putExtra("real_info_json", applyCheckInfo.real_info_json);
                    this.activity.startActivityForResult(intent, 1021);
                } else if (applyCheckInfo.join_notify_title.length() > 0) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = DialogUtil.showNormalDialog(
                            activity, applyCheckInfo.join_notify_title, applyCheckInfo.join_notify_content,
                            activity.getString(R.string.get_it_btn), "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }, null);
                    ((TextView) dialog.findViewById(androidx.media.R.id.title)).setGravity(Gravity.LEFT);
                    ((TextView) dialog.findViewById(com.bun.miitmdid.R.id.content))
                            .setText(Html.fromHtml(applyCheckInfo.join_notify_content));
                } else {
                    DateTimeUtils.showErrorToast(activity, msg.obj.toString());
                }
                break;
            }
        }
    }

    @Override
    public void dismissDialog() {
        // Closes the project popup and drops the adapter's cache before the base class tears down
        // its own dialog.
        if (projectPopup != null) {
            projectPopup.dismiss();
        }
        if (adapter != null) {
            adapter.clearCache();
        }
        super.dismissDialog();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btn_project) {
            if (projectPopup != null) {
                projectPopup.dismiss();
            }
            // The popup lists project_array with sel_project_pos passed as the current choice, and
            // it is built only when there is at least one project.
            if (projectInfo.project_array.size() > 0) {
                projectPopup = new DropDownPopup(
                        activity, projectInfo.project_array, projectInfo.sel_project_pos,new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                        String pro_id = projectInfo.project_array.get(position).id;
                        // Picking the already selected project only closes the popup. A different
                        // one updates the selection fields and the button label, then reloads
                        // entries for it through loadProjects.
                        if (!pro_id.equals(projectInfo.sel_project)) {
                            projectInfo.sel_project_name = projectInfo.project_array.get(position).name;
                            projectInfo.sel_project = pro_id;
                            projectInfo.sel_project_pos = position;
                            joinButton.setText(projectInfo.sel_project_name);
                            loadProjects();
                        }
                        projectPopup.dismiss();
                        projectPopup = null;
                    }
                }, this.joinButton, padding * 14, padding / 5);
            }
        } else if(id == R.id.btn_see_player) {
            // Repeated taps are dropped by isRapidClick, and nothing happens until a load has set
            // to_see.
            if (isRapidClick(view)) {
                return;
            }
            if (projectInfo.to_see == null) {
                return;
            }
            Intent intent = new Intent(this.activity, EventProjectPlayerActivity.class);
            // The player screen gets the event id plus the project and entry held in to_see.
            intent.putExtra("event_id", projectInfo.event_id);
            intent.putExtra("project_id", projectInfo.to_see.project_id);
            intent.putExtra("project_name", projectInfo.to_see.project_name);
            intent.putExtra("event_data_id", projectInfo.to_see.id);
            intent.putExtra("event_data_name", projectInfo.to_see.activity_content);
            this.activity.startActivity(intent);
        }
    }

    /**
     * Replaces any open dialog with a wait dialog, which the what-0 reply dismisses.
     */
    public void loadProjects() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        loadThread = new EventProjectLoader(activity, projectInfo, handler, 0);
        loadThread.start();
    }

    /**
     * Loads only while no project list has arrived, so repeated calls do not refetch once projects
     * are known.
     */
    public void loadProjectsIfEmpty() {
        if (projectInfo.project_array.size() == 0) {
            loadProjects();
        }
    }
}
