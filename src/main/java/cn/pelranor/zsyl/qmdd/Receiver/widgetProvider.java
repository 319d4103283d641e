/*
 * Home-screen widget provider that shows a shortcut's icon and name and opens the shortcut's
 * target. onReceive() handles every action itself without calling super. So onUpdate() runs only
 * after createViews() has filled the shared remoteViews and title fields from the broadcast's
 * shortcut extras. The click PendingIntent starts an activity directly, and a broadcast with the
 * custom click action goes to onWidgetClick().
 */
package cn.pelranor.zsyl.qmdd.Receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.Arrays;

public class widgetProvider extends AppWidgetProvider {
    public RemoteViews remoteViews;
    public String title;
    private void onWidgetClick(Context context, Intent intent) {
        // Only a shortcut intent that resolves to an exported activity is started; otherwise the
        // broadcast is dropped.
        Intent target = (Intent) intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        if (target == null) {
            return;
        }
        ActivityInfo targetInfo = target.resolveActivityInfo(context.getPackageManager(), 0);
        if (targetInfo == null || !targetInfo.exported) {
            return;
        }
        // The grant-URI flags are cleared, so starting the target passes on no URI read, write,
        // persistable or prefix permission.
        target.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        context.startActivity(target);
    }

    private RemoteViews createViews(Context context, Intent intent) {
        Bitmap bitmap = (Bitmap) intent.getParcelableExtra("android.intent.extra.shortcut.ICON");
        String title = intent.getStringExtra("android.intent.extra.shortcut.NAME");
        Intent clickIntent = (Intent) intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        this.title=title;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_show_noread);
        // The unread badge starts at 0 and hidden.
        remoteViews.setTextViewText(R.id.no_read, 0 + "");
        remoteViews.setViewVisibility(R.id.no_read, View.INVISIBLE);
        System.out.println("title=" + title);
        remoteViews.setTextViewText(R.id.icon_title, title);
        remoteViews.setImageViewBitmap(R.id.icon_img, bitmap);
        if (clickIntent == null) {
            clickIntent = new Intent();
        }
        // Replaces whatever action the shortcut intent carried.
        clickIntent.setAction("com.action.widget.click");
        // 67108864 is PendingIntent.FLAG_IMMUTABLE, because API 31 and later need a mutability
        // flag; older versions pass 0.
        remoteViews.setOnClickPendingIntent(R.id.appwidget_show, PendingIntent.getActivity(context, 0, clickIntent, Build.VERSION.SDK_INT >= 31 ? 67108864 : 0));
        return remoteViews;
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        System.out.println("onDeleted widget");
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);
        System.out.println("onDisabled widget");
    }

    public void onEnabled(Context context) {
        super.onEnabled(context);
        System.out.println("onEnabled widget");
    }

    public void onReceive(Context context, Intent intent) {
        int[] appWidgetIds;
        String action = intent.getAction();
        System.out.println("onReceive widget  "+action);
        if (action.equals("com.action.widget.click")) {
            onWidgetClick(context, intent);
        } else if ("android.appwidget.action.APPWIDGET_UPDATE".equals(action) && (appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widgetProvider.class))) != null && appWidgetIds.length > 0) {
            this.remoteViews = createViews(context, intent);
            onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
        } else if ("android.appwidget.action.APPWIDGET_DELETED".equals(action)) {
            BaseBundle extras = intent.getExtras();
            // Reads the one deleted id from the appWidgetId extra and forwards it as a one-element
            // array.
            if (extras != null && extras.containsKey("appWidgetId")) {
                onDeleted(context, new int[]{extras.getInt("appWidgetId")});
            }
        } else if ("android.appwidget.action.APPWIDGET_ENABLED".equals(action)) {
            this.remoteViews = createViews(context, intent);
            onEnabled(context);
        } else if ("android.appwidget.action.APPWIDGET_DISABLED".equals(action)) {
            onDisabled(context);
        }
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        System.out.println("onUpdate widget："+ Arrays.toString(appWidgetIds));

        // Only the first widget whose label equals title is updated, and then the loop stops. With
        // ids [4, 7] and only 7 matching, widget 4 stays as it was. A null title matches none.
        for(int i = 0; i < appWidgetIds.length; ++i) {
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetIds[i]);
            if(info.label.equals(this.title)){
                appWidgetManager.updateAppWidget(appWidgetIds[i], this.remoteViews);
                return;
            }
        }
    }
}
