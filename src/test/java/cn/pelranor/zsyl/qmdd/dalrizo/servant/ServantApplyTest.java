package cn.pelranor.zsyl.qmdd.dalrizo.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.club.ServantJoinClubActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;

import stub.server.MallHandlers;
import stub.server.PersonalHandlers;

/** Becoming a servant (menu 193's second choice, the server's form; a coach names a project) and the servant identities of menu 34. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServantApplyTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.start().toLogin();
        driver.logIn(JobDriver.CERTIFIED, JobDriver.CERTIFIED_PASSWORD); // the servant menus ask for a certified real name
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** Mine tab > Services > Settle in (193), as a user taps it on the main screen, and its second choice: the servant form. */
    private ApplyForServantActivity openForm(TabBar main) {
        driver.current = main;
        driver.waitFor("the Mine tab", () -> main.pageManager.viewsByType.get(28) != null);
        driver.tapMine("Settle in");
        // Its two choices stand in a white box at the foot of the screen, not over the action bar; a user taps one by its word.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        driver.idle(1);
        View box = StartDriver.find(sheet, "Servant application");
        while (!(box.getBackground() instanceof ColorDrawable)) {
            box = (View) box.getParent();
        }
        assertEquals(Color.WHITE, ((ColorDrawable) box.getBackground()).getColor());
        assertTrue(StartDriver.find(box, "Club settle-in") != null && box.getBottom() == sheet.getHeight());
        driver.clickRow(sheet.findViewById(R.id.listview), "Servant application");
        ApplyForServantActivity apply = driver.next(ApplyForServantActivity.class);
        driver.waitFor("the form", () -> find(apply.findViewById(R.id.edit_list_view), "Choose the servant type") != null);
        return apply;
    }

    @Test
    public void anApplicationBecomesAServantIdentityListedUnderMenu34() throws Exception {
        TabBar main = driver.next(TabBar.class);
        ApplyForServantActivity apply = openForm(main);
        View fields = apply.findViewById(R.id.edit_list_view);
        // Below the type row a user reads the Name row, its title beside its box and nothing else (no stray text
        // that reads as the type row's own and takes no tap).
        ViewGroup nameRow = (ViewGroup) find(fields, "Your name").getParent();
        assertEquals(2, nameRow.getChildCount());
        assertEquals(R.id.type_title, nameRow.getChildAt(0).getId());
        // the space above Submit is no button
        assertTrue(!(fields.findViewById(R.id.item_basetype_bottom_button) instanceof android.widget.Button));

        // No type chosen: the form refuses to send.
        tap(fields, "Submit");
        driver.idle(2);
        assertTrue(MallHandlers.SERVANTS.isEmpty());

        tap(fields, "Choose the servant type");
        tap(apply.popupWindow.getContentView(), "Volunteer");
        tap(apply.popupWindow.getContentView(), "OK");
        ((TextView) find(fields, "Your name")).setText("Demo Lin");
        tap(fields, "Submit");
        driver.waitFor("the application", () -> MallHandlers.SERVANTS.containsKey(100002));
        JSONObject servant = MallHandlers.SERVANTS.get(100002).get(0);
        assertEquals("335", servant.getString("type"));
        assertEquals("Demo Lin", servant.getString("apply_name"));
        // The accepted application opens its details.
        ServantDetailsActivity details = driver.next(ServantDetailsActivity.class);
        assertEquals(servant.getString("id"), details.getIntent().getStringExtra("id"));
        driver.waitFor("the details", () -> driver.texts().contains("Under review") && driver.texts().contains("Demo Lin"));
        // Under review: one Back and no detail tabs (they come with approval); its title as the code fills it, not its id spelled out.
        assertEquals(driver.texts().toString(), 1, Collections.frequency(driver.texts(), "Back"));
        assertFalse(driver.texts().toString(), driver.texts().contains("Score"));
        assertTrue(driver.texts().toString(), driver.texts().contains(details.getString(R.string.servant_detail)));
        ArrayList<View> shown = new ArrayList<>();
        details.getWindow().getDecorView().findViewsWithText(shown, "title", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(driver.texts().toString(), shown.stream().noneMatch(v -> v.getId() == R.id.title));
        // Nor does the header's subtitle show the placeholder "Title" (a part of its id spelled out).
        ArrayList<View> stray = new ArrayList<>();
        details.getWindow().getDecorView().findViewsWithText(stray, details.getResources().getResourceEntryName(R.id.tv_title).substring(3), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(driver.texts().toString(), stray.stream().noneMatch(v -> v.getId() == R.id.tv_title));

        // Menu 34 lists it.
        driver.openMenu("34", "My servant identities");
        MineDalriZoServantActivity servants = driver.next(MineDalriZoServantActivity.class);
        driver.waitForRow(R.id.refresh_listview, "Volunteer");
        // Its top button, Apply, opens the servant form.
        driver.tap("Apply");
        assertEquals(ApplyForServantActivity.class.getName(), shadowOf(servants).getNextStartedActivity().getComponent().getClassName());

        // The identity binds to a club, as a club page's "Join as a servant" opens the servant join screen.
        Intent join = new Intent(driver.current, ServantJoinClubActivity.class).putExtra("club_id", "501").putExtra("club_name", "Riverside Football Club");
        driver.launch(ServantJoinClubActivity.class, join);
        ListView[] joinTypes = new ListView[1];
        PopupWindow[] popup = new PopupWindow[1];
        driver.waitFor("the servant types", () -> {
            driver.tap("Join as");
            popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            joinTypes[0] = popup[0].getContentView().findViewById(R.id.listview);
            return joinTypes[0] != null && joinTypes[0].getAdapter().getCount() == 3;
        });
        tap(popup[0].getContentView(), "Volunteer");
        tap(popup[0].getContentView(), "OK");
        driver.tap("Submit");
        driver.waitFor("the binding", () -> servant.optJSONArray("clubs") != null);
        assertEquals("[\"501\"]", servant.getJSONArray("clubs").toString());

        // Menu 34's bound-clubs tab lists the binding; its reserved-services tab lists the user's venue bookings.
        MineDalriZoServantActivity mine = driver.launch(MineDalriZoServantActivity.class, new Intent());
        ViewGroup tabs = mine.findViewById(R.id.tabPager);
        ViewGroup tabPages = mine.findViewById(R.id.view_pager);
        tap(tabs, "绑定单位");
        ListView bands = tabPages.getChildAt(1).findViewById(R.id.refresh_listview);
        assertTrue(driver.waitForRowIn(bands, "Riverside Football Club").contains("Demo Lin"));
        // The bound identity's details (its row in the first tab): Customer service opens the web chat of the club's desk.
        driver.clickRow(tabPages.getChildAt(0).findViewById(R.id.refresh_listview), "Volunteer");
        ServantDetailsActivity bound = driver.next(ServantDetailsActivity.class);
        driver.waitFor("the details", () -> driver.texts().contains("Demo Lin"));
        driver.tap(bound.getString(R.string.customer_serve));
        assertEquals("pages/user/webChat/webChat?id=501", app.mall.MallHomePageTest.openedPage(bound));
        driver.current = mine;
        // The binding's details: Withdraw application, then Delete.
        driver.clickRow(bands, "Riverside Football Club");
        driver.next(ServantBandClubStateDetailActivity.class);
        driver.waitFor("the binding's control", () -> driver.texts().contains("Withdraw application"));
        driver.tap("Withdraw application");
        driver.waitFor("the withdrawn binding", () -> driver.texts().contains("You withdrew your application to join as Volunteer")
                && driver.texts().contains("Delete") && !driver.texts().contains("Withdraw application"));
        driver.idle(21); // the screen takes no second tap within a second
        driver.tap("Delete");
        driver.waitFor("the binding deleted", () -> servant.optJSONArray("clubs").length() == 0);
        driver.current = mine;
        PersonalHandlers.ORDERS.add(new JSONObject().put("uid", 100002).put("order_num", "D5000").put("order_type", 353)
                .put("service_name", "Riverside Pitch").put("service_content", "2026-12-20 1 slot(s)").put("state_name", "Unpaid"));
        tap(tabs, "预订服务");
        assertTrue(driver.waitForRowIn(tabPages.getChildAt(2).findViewById(R.id.refresh_listview), "Order D5000").contains("Riverside Pitch 2026-12-20 1 slot(s)"));

        // Once approved (state 931, set by the back office), the details show their tabs: a tap on the score tab
        // highlights it and loads its records (the pager's second page); a tap on the frozen tab loads the frozen ones (the third).
        servant.put("state", 931);
        ServantDetailsActivity approved = driver.launch(ServantDetailsActivity.class, new Intent().putExtra("id", servant.getString("id")));
        driver.waitFor("the detail tabs", () -> approved.pagerView != null);
        assertEquals(driver.texts().toString(), 1, Collections.frequency(driver.texts(), "Back"));
        driver.tap("Score");
        assertEquals(approved.getResources().getColor(R.color.orange_fa6401), approved.scoreTab.getCurrentTextColor());
        ViewGroup pages = approved.pagerView.findViewById(R.id.view_pager);
        assertTrue(driver.waitForRowIn(pages.getChildAt(1).findViewById(R.id.normal_listview), "Club match referee").contains("+20"));
        // Select month: a drag up on the month wheel turns it on by one, and OK filters the records by that month.
        driver.tap("Select month");
        View picker = driver.window("OK");
        android.widget.NumberPicker month = picker.findViewById(R.id.numberPicker_month);
        int before = month.getValue();
        long t = android.os.SystemClock.uptimeMillis();
        float x = month.getWidth() / 2f, y = month.getHeight() * 5 / 6f, step = month.getHeight() / 18f;
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * k, MotionEvent.ACTION_MOVE, x, y - k * step, 0));
        }
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
        assertTrue(month.getValue() != before);
        JobDriver.tapIn(picker, "OK");
        driver.idle(1);
        assertTrue(driver.texts().toString(), driver.texts().contains(String.format("%d年%02d月", app.text.FormatUtils.getCurrentYear(), month.getValue())));
        driver.waitFor("the frozen tab", () -> { // a tap within a second of the last one is taken as a double click
            driver.tap("Frozen");
            return approved.frozenTab.getCurrentTextColor() == approved.getResources().getColor(R.color.orange_fa6401);
        });
        assertTrue(driver.waitForRowIn(pages.getChildAt(2).findViewById(R.id.refresh_listview), "Missed a booked session").contains("Frozen"));

        ApplyForServantActivity coach = openForm(main);
        View coachFields = coach.findViewById(R.id.edit_list_view);
        // Coach, a type of a sports project: the form's project row shows, and the project picked goes with the application.
        tap(coachFields, "Choose the servant type");
        tap(coach.popupWindow.getContentView(), "Coach");
        tap(coach.popupWindow.getContentView(), "OK");
        assertTrue(find(coachFields, "Choose the project").isShown());
        tap(coachFields, "Choose the project");
        View projects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView projectList = projects.findViewById(R.id.listview);
        driver.waitFor("the projects laid out", () -> projectList.getWidth() > 0);
        JobDriver.tapIn(JobDriver.rowView(projectList, "Football"), "Football");
        tap(projects, "OK");
        ((TextView) find(coachFields, "Your name")).setText("Demo Lin");
        tap(coachFields, "Submit");
        driver.waitFor("the application", () -> MallHandlers.SERVANTS.get(100002).size() == 2);
        assertEquals("331", MallHandlers.SERVANTS.get(100002).get(1).getString("type"));
        assertEquals("1", MallHandlers.SERVANTS.get(100002).get(1).getString("project_id"));
        // The coach binds to a club of its project: the join screen's Coach with the club's project (Football).
        driver.launch(ServantJoinClubActivity.class, join);
        driver.waitFor("the servant types", () -> {
            driver.tap("Join as");
            popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            joinTypes[0] = popup[0].getContentView().findViewById(R.id.listview);
            return joinTypes[0] != null && joinTypes[0].getAdapter().getCount() == 3;
        });
        tap(popup[0].getContentView(), "Coach");
        tap(popup[0].getContentView(), "OK");
        driver.tap("Project");
        View clubProjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(clubProjects, "Football");
        tap(clubProjects, "OK");
        driver.tap("Submit");
        driver.waitFor("the coach's binding", () -> "[\"501\"]".equals(String.valueOf(MallHandlers.SERVANTS.get(100002).get(1).optJSONArray("clubs"))));

        // Its details from menu 34 (rows read label and value apart): Withdraw application, Apply again, then Delete.
        driver.openMenu("34", "My servant identities");
        ViewGroup identities = driver.next(MineDalriZoServantActivity.class).findViewById(R.id.view_pager);
        driver.waitForRowIn(((ViewGroup) identities.getChildAt(0)).findViewById(R.id.refresh_listview), "Coach");
        driver.clickRow(((ViewGroup) identities.getChildAt(0)).findViewById(R.id.refresh_listview), "Coach");
        ServantDetailsActivity coachDetails = driver.next(ServantDetailsActivity.class);
        driver.waitFor("the identity's control", () -> driver.texts().contains("Withdraw application"));
        View rows = coachDetails.findViewById(R.id.edit_list_view);
        assertTrue(find(rows, "Coach").getLeft() > find(rows, "Servant type").getRight());
        driver.tap("Withdraw application");
        driver.waitFor("the withdrawn identity", () -> driver.texts().contains("Withdrawn") && driver.texts().contains("Apply again") && driver.texts().contains("Delete"));
        driver.idle(21);
        driver.tap("Apply again");
        driver.waitFor("the identity under review again", () -> driver.texts().contains("Under review") && driver.texts().contains("Withdraw application"));
        driver.idle(21);
        driver.tap("Withdraw application");
        driver.waitFor("the withdrawn identity", () -> driver.texts().contains("Delete"));
        driver.idle(21);
        driver.tap("Delete");
        driver.waitFor("the identity deleted", () -> MallHandlers.SERVANTS.get(100002).size() == 1 && coachDetails.isFinishing());
    }

    /** Taps, as a user does, the text under v, or the hint that an empty field shows there, once laid out and shown. */
    private void tap(View v, String text) {
        driver.tapWordOrHint(v, text);
    }

    /** The view that shows the text, or the hint, under v. */
    static View find(View v, String text) {
        if (v instanceof TextView && (text.contentEquals(((TextView) v).getText()) || text.contentEquals(String.valueOf(((TextView) v).getHint())))) {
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
}
