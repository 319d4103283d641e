// Test helper for the job tests of live, video, venues, clubs, events and training: StartDriver's start and log-in, stopping where the
// app starts the main screen; menus are then tapped where the app shows them, and a list's rows
// are read through its adapter (the rows that a tall enough screen would show).
package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


import app.task.MenuLoader;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;

public class JobDriver extends StartDriver {
    /** Logs in as the seed user and waits until the app starts the main screen. */
    public JobDriver signIn() throws Exception {
        start().toLogin();
        logIn(ACCOUNT, PASSWORD);
        Intent[] started = new Intent[1];
        waitFor("the main screen", () -> (started[0] = shadowOf(current).getNextStartedActivity()) != null);
        assertEquals(TabBar.class.getName(), started[0].getComponent().getClassName());
        return this;
    }

    /**
     * A menu item tapped by its name where the app shows it, as a user reaches it from the main screen: in the Mine
     * tab's grid or lists (63, 51, 89, 73), on a screen that one of their entries opens (Settings 54 from 167, About 38
     * from 43, customer service 69 from 179, personal and order services 34 and 22 from 73 and 74, My orders 35 from
     * 72), or among the Messages tab's header pictures (75), which show their names only as pictures; the screen
     * that it opens is left for next().
     */
    public void openMenu(String id, String name) {
        String[][] ways = {{"63", ""}, {"51", ""}, {"89", ""}, {"73", ""}, {"54", "167"}, {"38", "43"}, {"69", "179"}, {"34", "73"}, {"22", "74"}, {"35", "72"}, {"75", ""}};
        for (String[] way : ways) {
            List<?> group;
            try {
                group = MenuLoader.parseMenus(server.data("menus").get(way[0]).toString(), way[0], false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (int i = 0; i < group.size(); i++) {
                HomeMenuBean menu = (HomeMenuBean) group.get(i);
                if (!menu.id.equals(id)) {
                    continue;
                }
                if (way[0].equals("75")) {
                    TabBar main = current instanceof TabBar ? (TabBar) current : launch(TabBar.class, new Intent(current, TabBar.class));
                    waitFor("the bottom tabs", () -> main.bottomMenu.items.size() == 4);
                    int tab = 0;
                    while (!((HomeMenuBean) main.pageManager.menuItems.get(tab)).id.equals("24")) {
                        tab++;
                    }
                    tapWord(main.findViewById(R.id.main_bottom), ((HomeMenuBean) main.pageManager.menuItems.get(tab)).name);
                    waitFor("the Messages tab", () -> main.pageManager.viewsByType.get(24) != null);
                    current = main;
                    idle(20);
                    // each header picture carries its menu's name
                    tapWord(((View) main.pageManager.viewsByType.get(24)).findViewById(R.id.linear_right), menu.name);
                } else if (way[1].isEmpty()) {
                    tapMine(menu.name);
                } else {
                    openMenu(way[1], "");
                    Intent[] started = new Intent[1];
                    waitFor("the screen of menu " + way[1], () -> (started[0] = shadowOf(current).getNextStartedActivity()) != null);
                    try {
                        launch(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    tap(menu.name);
                }
                return;
            }
        }
        fail("menu " + id + " is in no group that the stand-in serves");
    }

    /** Back on the main screen, opens its Mine tab and taps the grid cell or list row with that name, as a user does. */
    public void tapMine(String name) {
        TabBar main = current instanceof TabBar ? (TabBar) current : launch(TabBar.class, new Intent(current, TabBar.class));
        waitFor("the bottom tabs", () -> main.bottomMenu.items.size() == 4);
        tapWord(main.findViewById(R.id.main_bottom), ((HomeMenuBean) main.pageManager.menuItems.get(main.pageManager.menuItems.size() - 1)).name);
        View mine = main.pageManager.titleTab.getRootView();
        AdapterView<?> grid = mine.findViewById(R.id.grid_menu);
        waitFor(name, () -> rowTexts(grid).contains(name) || find(mine.findViewById(R.id.menu_list), name) != null);
        current = main;
        // the menu cells drop a tap within 1 s of the last (ThrottledClickListener): a user's next tap comes later
        idle(20);
        if (rowTexts(grid).contains(name)) {
            clickRow(grid, name);
            return;
        }
        View row = find(mine.findViewById(R.id.menu_list), name);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item).performClick();
        idle(1);
    }

    /** Taps the control on the current screen that shows the text, as a user does. */
    public void tap(String text) {
        waitFor(text, () -> find(current.getWindow().getDecorView(), text) != null);
        tapIn(current.getWindow().getDecorView(), text);
        idle(1);
    }

    /** A finger dragged at x from y {@code from} to {@code to} on the window, resting its last 200 ms so the view stays where dragged. */
    public void drag(View window, float x, float from, float to) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 20; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * Math.min(i, 10) / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, to, 0));
        idle(2);
    }

    /** Taps the text in the view (a list's row) as a user does: the nearest view around it that takes a tap. */
    public static void tapIn(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The last window of the current screen (its own, a dialog, a pop-up) that shows the text, once one does. */
    public View window(String text) {
        waitFor(text, () -> windows().stream().anyMatch(w -> find(w, text) != null));
        return windows().stream().filter(w -> find(w, text) != null).reduce((a, b) -> b).get();
    }

    /**
     * The home tab's sector with that name tapped in its strip, as a user does: where the strip lacks it, first shown
     * through Sectors, Edit sectors, its row's Show, Save and Close.
     */
    public app.ui.GfMenuTabView tapSector(TabBar main, String name) {
        waitFor("the home's sectors", () -> main.pageManager.shopTab != null && main.pageManager.shopTab.menuInfo.show_array.size() > 0);
        app.ui.GfMenuTabView sectors = main.pageManager.shopTab;
        idle(2);
        if (find(sectors.tabPager, name) == null) {
            tap("Sectors");
            View menu = window("Edit sectors");
            tapIn(menu, "Edit sectors");
            View editor = window("Videos");
            View row = find(editor, name);
            while (row.getId() != R.id.more_menu_option_edit_item) {
                row = (View) row.getParent();
            }
            tapIn(row, "Show");
            tapIn(editor, "Save");
            idle(2);
            tapIn(menu, "Close");
            waitFor("the " + name + " sector", () -> find(sectors.tabPager, name) != null);
        }
        tapIn(sectors.tabPager, name);
        return sectors;
    }

    /**
     * Taps a form row by its title as a user's tap on the row reaches it: the row's own tap target nearest around the
     * title (item_basetype_select_notify's type_content beside it, which shows no word; the title takes no tap).
     */
    public void tapBeside(View root, String title) {
        View row = find(root, title);
        View tap = null;
        while (tap == null) {
            row = (View) row.getParent();
            tap = tapTarget(row);
        }
        tap.performClick();
        idle(1);
    }

    private static View tapTarget(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tapTarget(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the shown picture that the screen draws from that resource, as a user does: a shared header's picture (more)
     * shows its word only in the picture that each screen sets, as its image or as a button's background.
     */
    public void tapPicture(int picture) {
        View root = current.getWindow().getDecorView();
        waitFor("the picture " + current.getResources().getResourceEntryName(picture), () -> pictured(root, picture) != null);
        View v = pictured(root, picture);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(1);
    }

    private static View pictured(View v, int picture) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            return null;
        }
        android.graphics.drawable.Drawable image = v instanceof android.widget.ImageView ? ((android.widget.ImageView) v).getDrawable() : null;
        if ((image != null && shadowOf(image).getCreatedFromResId() == picture)
                || (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == picture)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = pictured(((ViewGroup) v).getChildAt(i), picture);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the empty field under the root that shows the word as its hint (a choice not made yet), as a user does: tapIn reads texts, not hints. */
    public static void tapHint(View root, String hint) {
        View v = hinted(root, hint);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The empty, laid-out field under v that shows the hint. */
    public static View hinted(View v, String hint) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && v.getWidth() > 0 && v.getHeight() > 0 && ((TextView) v).getText().length() == 0
                && hint.contentEquals(String.valueOf(((TextView) v).getHint()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = hinted(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps, once shown, the text under v, or the hint that an empty field shows there. */
    public void tapWordOrHint(View v, String text) {
        waitFor(text, () -> find(v, text) != null || hinted(v, text) != null);
        if (find(v, text) != null) {
            tapIn(v, text);
        } else {
            tapHint(v, text);
        }
        idle(1);
    }

    /** The texts of every row of the list with that id, header and footer rows left out. */
    public List<String> rowTexts(int listId) {
        return rowTexts((AdapterView<?>) current.findViewById(listId));
    }

    /** The texts of every row of the list, header and footer rows left out. */
    public static List<String> rowTexts(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null || adapter.getItemViewType(i) >= 0) {
                collectAll(adapter.getView(i, null, list), texts);
            }
        }
        return texts;
    }

    /** The row view of the list that shows the text, bound by the list's adapter and laid out as wide as the list. */
    public static View rowView(AdapterView<?> list, String text) {
        View row = list.getAdapter().getView(rowIndex(list, text), null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }

    private static int rowIndex(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectAll(adapter.getView(i, null, list), texts);
            if (texts.contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row of the list that shows the text, as a user taps it. */
    public void clickRow(AdapterView<?> list, String text) {
        int i = rowIndex(list, text);
        View row = list.getAdapter().getView(i, null, list);
        if (!row.performClick()) {
            list.performItemClick(row, i, list.getAdapter().getItemId(i));
        }
        idle(1);
    }

    /** Waits until the list with that id shows a row with the text. */
    public List<String> waitForRow(int listId, String text) {
        return waitForRowIn((AdapterView<?>) current.findViewById(listId), text);
    }

    /** Waits until the list shows a row with the text. */
    public List<String> waitForRowIn(AdapterView<?> list, String text) {
        waitFor("a row " + text, () -> rowTexts(list).contains(text));
        return rowTexts(list);
    }

    /** The current screen shows one Back, at the top in one row with the views that follow it (its title or search field, its buttons), left to right. */
    public void assertHeaderRow(int... row) {
        View back = current.findViewById(R.id.back);
        int[] at = new int[2], left = new int[2];
        back.getLocationOnScreen(left);
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.indexOf("Back") == texts.lastIndexOf("Back") && back.isShown() && left[1] < back.getRootView().getHeight() / 5);
        int middle = left[1] + back.getHeight() / 2;
        for (int id : row) {
            View v = current.findViewById(id);
            v.getLocationOnScreen(at);
            assertTrue(texts + ": " + v + " at " + at[0] + "," + at[1], v.isShown() && at[0] > left[0] && Math.abs(at[1] + v.getHeight() / 2 - middle) <= 1);
            left = at.clone();
        }
    }

    /** A strip of tabs (StateTabAdapter's) reads level: each word's line has its middle at one height, and a count shown stands on its word's line at its right. */
    public static void assertTabsLevel(ViewGroup strip) {
        int[] at = new int[2], count = new int[2];
        Integer middle = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView word = strip.getChildAt(i).findViewById(R.id.name), num = strip.getChildAt(i).findViewById(R.id.num);
            if (word == null) {
                continue;
            }
            word.getLocationOnScreen(at);
            android.graphics.Paint.FontMetricsInt line = word.getPaint().getFontMetricsInt();
            int mid = at[1] + word.getBaseline() + (line.top + line.bottom) / 2;
            middle = middle == null ? mid : middle;
            assertTrue(word.getText() + "'s middle at " + mid + ", not " + middle, Math.abs(mid - middle) <= 1);
            if (num.isShown()) {
                num.getLocationOnScreen(count);
                assertEquals(word.getText() + "'s count on its line", at[1] + word.getBaseline(), count[1] + num.getBaseline());
                assertTrue(word.getText() + "'s count at its right", count[0] >= at[0] + word.getPaint().measureText(word.getText().toString()));
            }
        }
        assertTrue(middle != null);
    }

    private static void collectAll(View v, List<String> into) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectAll(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }
}
