/*
 * Opens a user's profile screen. The current user's own id goes to MyInformationActivity, and any
 * other id goes to FUserInfoActivity with gfid, add, add_position and crowd or show_login extras.
 * The overloads fill defaults and all lead to startUserInfo. The class also keeps six static
 * unread counters.
 */
package app.contacts;

import android.content.Context;
import android.content.Intent;

import cn.pelranor.zsyl.qmdd.sj.FUserInfoActivity;
import cn.pelranor.zsyl.qmdd.sj.MyInformationActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 * Utility to launch user info activities.
 */
public abstract class UserInfoLauncher {
    public static int unreadMessages;
    public static int unreadNotifications;
    public static int unreadFriendRequests;
    public static int unreadGroupInvites;
    public static int unreadOrders;
    public static int unreadReplies;

    public static Intent buildUserInfoIntent(Context context, int gfid, int add, int add_position, boolean show_login) {
        Intent intent = new Intent();
        // For the user's own id, this starts MyInformationActivity itself and returns null, so
        // callers must check for null before using the result.
        if (gfid == AppState.userId) {
            intent.setClass(context, MyInformationActivity.class);
            context.startActivity(intent);
            return null;
        }

        intent.putExtra("show_login", show_login);
        intent.putExtra("gfid", gfid);
        intent.putExtra("add", add);
        intent.putExtra("add_position", add_position);
        intent.setClass(context, FUserInfoActivity.class);
        return intent;
    }

    /** Open user info by GF ID and optional add code */
    public static void openUserInfo(Context context, int gfid) {
        // This overload passes 0 for add and add_position. All the shorter overloads end in
        // startUserInfo with an empty crowd id.
        openUserInfo(context, gfid, 0, 0);
    }

    public static void openUserInfo(Context context, int gfid, int add) {
        openUserInfo(context, gfid, add, 0);
    }

    public static void openUserInfo(Context context, int gfid, int add, int add_position) {
        startUserInfo(context, gfid, add, add_position, "");
    }

    /** Open user info by gfid, add code, position, and crowd */
    public static void startUserInfo(Context context, int gfid, int add, int add_position, String crowd_id) {
        Intent intent = new Intent();
        // Unlike buildUserInfoIntent, this always starts the activity. The own-profile intent
        // carries no extras.
        if (gfid == AppState.userId) {
            intent.setClass(context, MyInformationActivity.class);
        } else {
            intent.setClass(context, FUserInfoActivity.class);
            intent.putExtra("gfid", gfid);
            intent.putExtra("add", add);
            intent.putExtra("add_position", add_position);
            intent.putExtra("crowd", crowd_id);
        }
        context.startActivity(intent);
    }
}
