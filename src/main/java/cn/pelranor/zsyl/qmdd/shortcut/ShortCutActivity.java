/*
 * Entry point for a club shortcut. It checks the running tasks for one whose top activity is
 * another screen of this app. If it finds one, it opens ClubDetailActivity directly with the
 * shortcut's extras; otherwise it starts LogoPageActivity with isShortcut set to true. finish is
 * called during the check, so this screen never stays on the back stack.
 */
package cn.pelranor.zsyl.qmdd.shortcut;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.LogoPageActivity;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;

import java.util.List;

public class ShortCutActivity extends Activity {

  private static final String TAG = "ShortCutActivity";

  /**
   * Returns false as soon as a task, among at most 100, has a top activity from this package that
   * is not this component; it returns true when the list is null, empty or has no such task.
   */
  private boolean isAppTaskNotRunning() {

    finish();

    ActivityManager activityManager =
        (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

    // On current Android versions this call is deprecated and reports only the caller's own tasks.
    List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(100);
    if (taskInfo != null && !taskInfo.isEmpty()) {
      for (ActivityManager.RunningTaskInfo task : taskInfo) {
        if (task.topActivity.getPackageName().equals(this.getPackageName())
            && !task.topActivity.equals(this.getComponentName())) {
          return false;
        }
      }
    }

    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = this.getIntent();
    if(intent != null) {

      // The club_id is only logged; all extras are forwarded unchanged below.
      String isShortcut = intent.getStringExtra("club_id");

      Log.d(TAG, "onCreate: isShortcut = "+ isShortcut);
      boolean isAppNotRunning = isAppTaskNotRunning();
      if (!isAppNotRunning) {
        Intent launchIntent = new Intent(ShortCutActivity.this, ClubDetailActivity.class);
        launchIntent.putExtras(intent.getExtras());
        startActivity(launchIntent);

      }else {

        Intent launchIntent = new Intent(ShortCutActivity.this, LogoPageActivity.class);
        launchIntent.putExtras(intent.getExtras());
        // Marks the cold start as coming from the shortcut.
        launchIntent.putExtra("isShortcut",true);
        startActivity(launchIntent);


      }

    }

  }


}
