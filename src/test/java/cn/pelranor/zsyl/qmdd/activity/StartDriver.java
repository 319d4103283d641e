// Test helper for the start: runs the stand-in server (stubs/server) in-process on the
// port that the app's config0 string names, and drives the app's own screens under Robolectric the
// way Android starts them: each screen that the current one starts is launched from its intent.
package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity;
import stub.server.StandInServer;

public class StartDriver {
    /** The user that stubs/server/data/users.json creates. */
    public static final String ACCOUNT = "100000";
    public static final String PASSWORD = "demo123";
    /** The seed user with a certified real name (the jobs behind the real-name check). */
    public static final String CERTIFIED = "100002";
    public static final String CERTIFIED_PASSWORD = "chen123";

    public StandInServer server;
    public Activity current;
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    /**
     * Names the process as a device does (Robolectric leaves it null, and QmddApplication reads it
     * in attachBaseContext), so it must run before the application exists: tests use
     * LazyApplication ON. Then the stand-in starts on the port of R.string.config0.
     */
    public StartDriver start() throws Exception {
        // Native graphics looks up its java.nio classes on the first picture decoded; done here on
        // the test's thread, not by several picture threads of the app at once (that aborts the JVM).
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        probe.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.graphics.BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        probe.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        ShadowProcess.setProcessName("cn.pelranor.zsyl.qmdd.activity");
        // A device has a home screen app (TabBar's launcher badge asks which one it is).
        ComponentName home = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(home);
        packages.addIntentFilterForActivity(home, filter);
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.config0)).getPort();
        server = new StandInServer(Paths.get("stubs/server/data")).start(port);
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    public <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(current = controller.get(), controller);
        idle(1);
        return screen.cast(current);
    }

    /**
     * Back from the current screen, which finished (its Back tapped), to the one that it covered, as Android runs
     * them: the covered one was paused and stopped when covered; the finished one is paused, the covered one
     * restarted (started) and resumed, then the finished one stopped and destroyed.
     */
    public <T extends Activity> T back(T to) {
        assertTrue(current + " finished", current.isFinishing());
        ActivityController<? extends Activity> from = screens.remove(current);
        screens.get(to).pause().stop();
        from.pause();
        screens.get(to).restart().resume();
        from.stop().destroy();
        current = to;
        idle(1);
        return to;
    }

    /** Runs the main looper for about n × 50 ms while the app's own threads do their work. */
    public void idle(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits up to 30 s for the condition. */
    public void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(1);
        }
        fail("timed out waiting for " + what + "; the screen shows " + texts());
    }

    public boolean shown(int id) {
        View v = current.findViewById(id);
        return v != null && v.isShown();
    }

    public void click(int id) {
        current.findViewById(id).performClick();
        idle(1);
    }

    public void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
    }

    /** Waits for the screen that the current one starts, checks its class and launches it. */
    public <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), () -> (started[0] = shadowOf(current).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return launch(expected, started[0]);
    }

    /**
     * Creates the services that the app has asked for so far: started ones (the MQTT client among
     * them) get their start command; bound ones, which the app names by action, are resolved
     * through the manifest as Android does, and bound.
     */
    public void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(current).getNextStartedService()) != null) {
            ComponentName name = intent.getComponent() != null ? intent.getComponent()
                    : current.getPackageManager().resolveService(intent, 0).serviceInfo.getComponentName();
            Class<? extends Service> service = Class.forName(name.getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> created = Robolectric.buildService(service, intent).create();
            if (intent.getComponent() != null) {
                created.startCommand(0, 1);
            } else {
                created.bind();
            }
        }
        idle(1);
    }

    /** From the launcher through the agreement to the log-in screen. */
    public LoginPageActivity toLogin() {
        launch(LogoPageActivity.class, null);
        tapWord(current.getWindow().getDecorView(), "Agree");
        return next(LoginPageActivity.class);
    }

    /** The password log-in on LoginPageActivity: account, password, the agreement box, then log in. */
    public void logIn(String account, String password) {
        type(R.id.auto_weltetec, account);
        type(R.id.gfpsw, password);
        tapWord(current.findViewById(R.id.login_view), "Agree");
        tapWord(current.findViewById(R.id.login_view), "Log in");
    }

    /** Taps the word under the root once it shows, as a user does (JobDriver.tapIn). */
    void tapWord(View root, String word) {
        waitFor(word, () -> find(root, word) != null);
        JobDriver.tapIn(root, word);
        idle(1);
    }

    /** The windows of the current screen: its own, then its dialogs and pop-ups. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        roots.add(current.getWindow().getDecorView());
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View root = g.getRootView(name);
            if (root != null && root != roots.get(0) && root.isShown() && activityOf(root.getContext()) == current) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The first view under v shown with a size that shows the text (a pop-up's row has no id to look it up by), or a picture whose placeholder shows it as its content description says. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getWidth() > 0 && v.getHeight() > 0 && v instanceof TextView && text.contentEquals(((TextView) v).getText())
                || v instanceof ImageView && ((ImageView) v).getDrawable() != null && text.equals(String.valueOf(v.getContentDescription()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) {
            collect(root, texts);
        }
        return texts;
    }

    /** Writes the screen as dir/name.png (dialogs drawn centred over it, dimmed as they ask) and its texts as dir/name.txt. */
    public void record(File dir, String name) throws Exception {
        dir.mkdirs();
        View decor = current.getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            int save = canvas.save();
            if (root != decor) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
                }
                canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String texts = current.getClass().getName() + "\n" + String.join("\n", texts()) + "\n";
        Files.write(new File(dir, name + ".txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
    }

    private static void collect(View v, List<String> into) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }
}
