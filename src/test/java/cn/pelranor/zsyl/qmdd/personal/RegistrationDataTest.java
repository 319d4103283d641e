/*
 * Signs in and starts the registration data page directly with an Intent carrying a "title" extra,
 * then waits until the stored phone number shows. It switches the form to edit mode, finds the
 * address box by its hint, types into it and saves. It then waits until the saved registration
 * entry for 100000 holds the new address, and checks that the phone value in the same entry came
 * through unchanged. The private edit helper finds the box by searching the form's view tree
 * depth-first.
 */
package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Registration data (opened from the profile): the stored values are shown; an edited address is saved. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegistrationDataTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void anEditedAddressIsSaved() throws Exception {
        driver.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalRegistrationActivity.class);
        PersonalRegistrationActivity page = driver.launch(PersonalRegistrationActivity.class, intent.putExtra("title", "Registration data"));
        driver.waitFor("the stored phone", () -> driver.texts().contains("13800000000"));
        // Edit must be tapped before the search, because edit() only accepts a shown box; a box
        // still hidden would not match, edit() would return null and setText would throw.
        driver.tap("Edit");
        EditText address = edit(page.findViewById(R.id.edit_list_view), "Enter your address");
        address.setText("1 River Road");
        driver.tap("Save");
        driver.waitFor("the saved data", () -> "1 River Road".equals(PersonalHandlers.REGISTRATION.get(100000).optString("address")));
        // The phone is checked after the save so that saving one edited field is seen to keep the
        // other stored values instead of blanking them.
        assertEquals("13800000000", PersonalHandlers.REGISTRATION.get(100000).optString("phone"));
    }

    /** The edit box of the form whose hint is the given text. */
    private static EditText edit(View v, String hint) {
        // The search is pre-order: a view is tested before its children, and the first match in
        // child order wins, so with two shown boxes sharing a hint the one that comes first is
        // returned.
        if (v instanceof EditText && v.isShown() && hint.contentEquals(((EditText) v).getHint())) {
            return (EditText) v;
        }
        // The loop condition repeats the instanceof test, so for a leaf view the loop ends at
        // once; a null from one child just moves on to the next sibling.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        // Null here means no shown EditText in this subtree carries that hint.
        return null;
    }
}
