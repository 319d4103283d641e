package nortador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.api.ApiUrls;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.certificate.NortaDorDetailActivity;
import cn.pelranor.zsyl.qmdd.certificate.NortaDorListActivity;
import cn.pelranor.zsyl.qmdd.service.ChatPicService;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.StandInServer;

/** Sector 17's certificate search: name and ID card both needed, then the holder's certificates listed; a row opens its detail page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CertificateSearchTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aHoldersCertificatesAreFoundByNameAndIdCard() throws Exception {
        driver.signIn();
        // As HomeTabController builds the page for a sector of type 17.
        View page = new NortaDorPage(driver.current, "Certificate search").getRootView();
        // The type button above Query says what it picks until a type is chosen.
        TextView type = page.findViewById(R.id.btn_certificate);
        assertTrue(type.getText().length() == 0 && "Certificate type".contentEquals(type.getHint()));
        page.measure(View.MeasureSpec.makeMeasureSpec(driver.current.getWindow().getDecorView().getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(driver.current.getWindow().getDecorView().getHeight(), View.MeasureSpec.EXACTLY));
        page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight()); // laid out as the home tab lays it, so that its words can be tapped
        ((TextView) page.findViewById(R.id.et_name)).setText("Demo");
        JobDriver.tapIn(page, "Query");
        driver.idle(1);
        driver.idle(22); // past the page's one-second tap throttle
        assertNull(shadowOf(driver.current).getNextStartedActivity());

        ((TextView) page.findViewById(R.id.et_id_card)).setText("110101199001011234");
        JobDriver.tapIn(page, "Query");
        driver.idle(1);
        driver.next(NortaDorListActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Football coach, level 2");
        assertTrue(rows.toString(), rows.contains("Swimming referee, level 3") && !rows.contains("Tennis coach, level 1"));

        // the detail web page loads an address with the certificate's id and a key of name, id and ID card; the web
        // screen reaches the app's data through the bound ChatPicService, as on a device
        Intent bind = new Intent("cn.pelranor.zsyl.qmdd.service.ChatPicService").setPackage(driver.current.getPackageName());
        shadowOf(driver.current.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(driver.current, ChatPicService.class), Robolectric.buildService(ChatPicService.class).create().get().onBind(bind));
        driver.clickRow((AdapterView<?>) driver.current.findViewById(R.id.refresh_listview), "Football coach, level 2");
        NortaDorDetailActivity detail = driver.next(NortaDorDetailActivity.class);
        driver.waitFor("the page", () -> shadowOf(detail.webView).getLastLoadedUrl() != null);
        assertEquals(ApiUrls.getCertificateUrl("Certificate_detail") + "&id=C1&mkey=" + StandInServer.md5("Demo_C1_110101199001011234"),
                shadowOf(detail.webView).getLastLoadedUrl());
        String html = new String(new URL(shadowOf(detail.webView).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h3>Football coach, level 2</h3>") && html.contains("Coach certificate C1, held by Demo"));
    }
}
