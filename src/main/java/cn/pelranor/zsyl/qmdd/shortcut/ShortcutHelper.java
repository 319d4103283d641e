package cn.pelranor.zsyl.qmdd.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Pins a home screen shortcut that opens the given intent (a club's ShortCutActivity).
 */
public class ShortcutHelper {

    public static boolean createShortcut(Context context, String id, String name, Bitmap icon, Intent intent) {
        // A shortcut intent needs an action.
        if (intent.getAction() == null) intent.setAction(Intent.ACTION_VIEW);
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(name)
                .setIntent(intent);
        if (icon != null) builder.setIcon(IconCompat.createWithBitmap(icon));
        return ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
    }
}
