/*
 * Drives two pickers. From the register form, the country picker's tapped row returns a phone code
 * that the form then shows. A form row's option list is launched straight from an intent like the
 * one the form adapter builds. Choosing its hidden option and tapping OK leaves it open. Choosing
 * a visible one returns that option's name with the row position it was given.
 */
package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.activity.BaseTypeSelectActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.login.activity.RegeditActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The pickers: the country picker (register form's phone code) hands the chosen code back; a form row's option list hands back a visible option. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PickersTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theCountryPickerHandsTheChosenPhoneCodeToTheForm() throws Exception {
        driver.start().toLogin();
        driver.tap("Register");
        RegeditActivity reg = driver.next(RegeditActivity.class);
        // Runs the looper about 550 ms so the form settles before its code row is tapped.
        driver.idle(11);
        driver.tap("+86");
        AreaSelectActivity picker = driver.next(AreaSelectActivity.class);
        ListView list = picker.findViewById(R.id.group_list);
        driver.waitForRowIn(list, "United Kingdom");
        assertTrue(JobDriver.rowTexts(list).toString(), JobDriver.rowTexts(list).contains("China"));

        // About 1.05 s passes since the last tap, so this tap is not taken as a rapid one.
        driver.idle(21);
        JobDriver.tapIn(JobDriver.rowView(list, "United Kingdom"), "United Kingdom");
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results by itself, so the picker's code and data go to the
        // form under the request intent that started it.
        shadowOf(reg).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(reg.getString(R.string.country_code, "44"), ((TextView) reg.findViewById(R.id.area_code)).getText().toString());

        // a form row's options (the intent BaseTypeFormAdapter builds for rows 6/11): a hidden option can't be chosen
        ArrayList<BaseTypeBean> options = new ArrayList<>(List.of(new BaseTypeBean(1, "Single"), new BaseTypeBean(2, "Double")));
        // Marks "Single" hidden. It is still listed (466), but OK must not accept it.
        options.get(0).setHide(1);
        // type_position 3 names the form row that the result has to carry back (checked at 474).
        Intent select = new Intent(reg, BaseTypeSelectActivity.class).putExtra("type_sel", -1).putExtra("type_position", 3)
                .putExtra("type_title", "Room").putParcelableArrayListExtra("type_list", options);
        BaseTypeSelectActivity types = driver.launch(BaseTypeSelectActivity.class, select);
        ListView optionList = types.findViewById(R.id.normal_listview);
        assertEquals(List.of("Single", "Double"), JobDriver.rowTexts(optionList));
        driver.clickRow(optionList, "Single");
        driver.tap("OK");
        // Because the chosen option was hidden, OK kept the list open.
        assertFalse(types.isFinishing());
        driver.clickRow(optionList, "Double");
        driver.tap("OK");
        // The result holds the visible option's name and the same row position that came in.
        Intent chosen = shadowOf(types).getResultIntent();
        assertEquals("Double", chosen.getStringExtra("sel_name"));
        assertEquals(3, chosen.getIntExtra("type_position", 0));
    }
}
