package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MallHandlers;

/** The order screen's address list: a new address kept as a draft and saved later is added beside the others. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallAddressDraftTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aKeptDraftSavesAsANewAddress() throws Exception {
        driver.signIn();
        // Lin Wei's address, kept earlier, has the id 110000, which is also Beijing's region code.
        MallHandlers.ADDRESSES.put(100000, new ArrayList<>(List.of(
                new JSONObject().put("id", "110000").put("consignee", "Lin Wei").put("phone_mob", "13800000000").put("region_id", "110000")
                        .put("region_name", "Beijing").put("address", "Beijing8 Lake Road").put("address_xx", "8 Lake Road").put("addr_level", "0"))));

        MallAddressEditTest.checkOutOneLine(driver);
        driver.tap("Shipping address");
        MallAddressSelect select = driver.next(MallAddressSelect.class);
        driver.waitForRowIn(select.findViewById(R.id.refresh_listview), "Lin Wei");

        // A new address in Beijing, closed half done and kept as a draft.
        driver.tap(select.getString(R.string.mall_addr_add_btn));
        MallAddressManage form = driver.next(MallAddressManage.class);
        driver.type(R.id.addrm_name, "Chen Jing");
        driver.type(R.id.addrm_telephone, "13700000000");
        driver.type(R.id.addrm_addr, "5 Bund Road");
        form.onActivityResult(1011, Activity.RESULT_OK, new Intent().putExtra("area_code", "110000").putExtra("area_str", "Beijing"));
        driver.idle(22); // the screen takes one tap a second
        driver.tap("Back");
        JobDriver.tapIn(driver.window(form.getString(R.string.save_prompt)), form.getString(R.string.retain_btn));
        MallAddressEditTest.returnTo(driver, select, form);

        // Opened again, the form holds the draft, and Save adds it beside Lin Wei's.
        driver.tap(select.getString(R.string.mall_addr_add_btn));
        MallAddressManage again = driver.next(MallAddressManage.class);
        assertTrue(driver.texts().toString(), driver.texts().contains("Chen Jing") && driver.texts().contains("5 Bund Road"));
        driver.idle(22);
        driver.tap("Save");
        MallAddressEditTest.returnTo(driver, select, again);
        List<JSONObject> kept = MallHandlers.ADDRESSES.get(100000);
        assertEquals("Lin Wei Chen Jing", kept.get(0).get("consignee") + " " + kept.get(kept.size() - 1).get("consignee"));
    }
}
