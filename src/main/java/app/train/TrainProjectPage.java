/*
 * Shows a training's enrollment projects in a list, with a header button that opens a dropdown of
 * project choices. Picking a different project stores it in the shared projectInfo and starts a
 * TrainProjectFetcher, whose what 0 reply rebinds the adapter. Tapping a row has two outcomes. If
 * projectInfo.real_info_json is null, it shows a notice dialog. Otherwise it runs a
 * TrainApplyCheckTask for that row, whose what 6 reply either opens registration or shows a notice
 * or error. loadThread keeps project fetches from overlapping.
 */
package app.train;

import android.app.Activity;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.train.bean.TrainApplyCheckBean;
import cn.pelranor.zsyl.qmdd.train.bean.TrainProjectInfo;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.train.task.TrainApplyCheckTask;
import app.train.task.TrainProjectFetcher;
import app.train.ui.TrainProjectAdapter;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

public class TrainProjectPage extends BaseLayoutHelper {

  Thread loadThread;
  Button projectButton;
  DropDownPopup projectPopup;
  public ListView listView;
  TrainApplyCheckBean applyCheck;
  TrainProjectAdapter projectAdapter;
  TrainProjectInfo projectInfo = new TrainProjectInfo();
  /**
   * Stays -1 until a row is tapped; the what 6 reply uses it to find the row that was checked.
   */
  int selectedPos = -1;

  public TrainProjectPage(Activity activity, String train_id, String train_title, String train_buy_start, String train_buy_end) {
    super(activity, R.layout.normal_listview_darkline_divider);

    addHeadView(R.layout.train_project_head);

    TrainProjectInfo info = projectInfo;
    info.train_id = train_id;
    info.train_title = train_title;
    info.train_buy_start = train_buy_start;
    info.train_buy_end = train_buy_end;

    this.initViews();
    // The content state is shown at once; data arrives later through loadProjectsIfEmpty or a
    // project choice.
    this.setState(0);
  }

  private void initViews() {
    projectButton = (Button) baseLayoutView.findViewById(R.id.btn_project);
    projectButton.setOnClickListener(this::onClick);

    listView = (ListView) baseLayoutView.findViewById(R.id.normal_listview);
    projectAdapter = new TrainProjectAdapter(activity, projectInfo, new ItemClickListener() {
      @Override
      public void onItemClick(int type, int position) {
        // Without real_info_json, tapping a row only shows the join notice and never runs the
        // apply check.
        if( projectInfo.real_info_json==null) {
          if (dialog != null)
            dialog.dismiss();
          dialog = DialogUtil.showNormalDialog(activity,
                  projectInfo.join_notify_title,
                  projectInfo.join_notify_content,
                  activity.getString(R.string.get_it_btn), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      dialog.dismiss();
                      dialog = null;
                    }
                  }, null);
          // The title is left-aligned, and the body is reset from HTML so markup in the notice
          // renders instead of showing as raw text.
          TextView textView = (TextView) dialog.findViewById(androidx.media.R.id.title);
          textView.setGravity(Gravity.LEFT);
          textView = (TextView) dialog.findViewById(com.bun.miitmdid.R.id.content);
          textView.setText(Html.fromHtml(projectInfo.join_notify_content));
        } else {
          // One check bean is created lazily and reused for every tap, with only its train_data_id
          // changed.
          if (applyCheck == null)
            applyCheck = new TrainApplyCheckBean();
          applyCheck.train_data_id = ((TrainProjectInfo.TrainEnterItem) projectAdapter.items.get(position)).id;
          // The position is remembered because the check result comes back later through the
          // handler.
          selectedPos = position;
          new TrainApplyCheckTask(applyCheck, handler, 6).start();
        }
      }
    });
    listView.setAdapter(projectAdapter);
  }

  @Override
  public void onMessage(Message message) {
    switch (message.what) {
      case 6:
        // arg1 0 means the check passed and registration opens for the remembered row.
        if (message.arg1 == 0) {
          projectAdapter.openRegistration((TrainProjectInfo.TrainEnterItem) projectAdapter.items.get(selectedPos));
        }else if( applyCheck.join_notify_title.length()>0 ) {
          if( dialog!=null )
            dialog.dismiss();
          dialog = DialogUtil.showNormalDialog(activity,
                  applyCheck.join_notify_title,
                  applyCheck.join_notify_content,
                  activity.getString(R.string.get_it_btn), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      dialog.dismiss();
                      dialog = null;
                    }
                  }, null );
          TextView textView = (TextView) dialog.findViewById(androidx.media.R.id.title);
          textView.setGravity(Gravity.LEFT);
          textView = (TextView) dialog.findViewById(com.bun.miitmdid.R.id.content);
          textView.setText( Html.fromHtml(applyCheck.join_notify_content) );
        } else {
          DateTimeUtils.showErrorToast(activity, message.obj.toString());
        }
        break;
      case 0:
        if (dialog != null) {
          dialog.dismiss();
          dialog = null;
        }
        // Clearing loadThread allows the next project choice to fetch.
        loadThread = null;
        projectAdapter.setDataList(projectInfo.train_project, true);
        break;
    }

  }

  @Override
  public void dismissDialog() {
    // Closes an open dropdown so it does not outlive the page.
    if (projectPopup != null)
      projectPopup.dismiss();
    if (projectAdapter != null) {
      projectAdapter.clearCache();
    }
    super.dismissDialog();
  }

  //Click the button
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_project:
        // Any earlier popup is closed before a new one is built, so at most one is open.
        if (projectPopup != null) {
          projectPopup.dismiss();
        }
        // With no projects loaded, the button only closes an old popup and opens nothing.
        if (projectInfo.project_array.size() > 0)
          projectPopup = new DropDownPopup(activity, projectInfo.project_array, projectInfo.sel_project_pos, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              String sel_project = ((SimpleBean) projectInfo.project_array.get(position)).id;
              // Choosing the project already selected just closes the popup without reloading.
              if (!sel_project.equals(projectInfo.sel_project)) {
                projectInfo.sel_project_name = ((SimpleBean) projectInfo.project_array.get(position)).name;
                projectInfo.sel_project = sel_project;
                projectInfo.sel_project_pos = position;
                projectButton.setText(projectInfo.sel_project_name);
                loadProjectInfo();
              }
              projectPopup.dismiss();
              projectPopup = null;
            }
          }, projectButton, padding * 14, padding / 5);
        break;
    }
  }

  //Get the training project information
  public void loadProjectInfo() {
    // Returns at once while a fetch is running, so a second tap cannot start a parallel fetch.
    if (loadThread != null) {
      return;
    }
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
    // The wait dialog stays up until the what 0 reply dismisses it.
    dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
    loadThread = new TrainProjectFetcher(activity, projectInfo, handler, 0);
    loadThread.start();
  }

  public void loadProjectsIfEmpty() {
    // Fetches only while no projects are known, so later calls after a successful load do nothing.
    if (projectInfo.project_array.size() == 0) {
      loadProjectInfo();
    }
  }
}
