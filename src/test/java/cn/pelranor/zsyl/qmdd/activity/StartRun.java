// The start (README "Start"): `mvn -q test -Dtest=StartRun` runs the app from its launcher against
// the stand-in server, agrees to the agreement, logs in with the user of
// stubs/server/data/users.json and ends on the main screen, writing each screen it passes as a
// PNG and its visible texts to target/start/. The services the app starts run too (MQTT: start
// Debian's mosquitto first). Not a test: surefire runs it only when asked.
package cn.pelranor.zsyl.qmdd.activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {
    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        StartDriver driver = new StartDriver();
        try {
            driver.start().launch(LogoPageActivity.class, null);
            driver.waitFor("the agreement", () -> driver.shown(R.id.qmdd_agreement_notify_agree));
            driver.record(out, "1-agreement");
            driver.tapWord(driver.current.getWindow().getDecorView(), "Agree");
            driver.next(cn.pelranor.zsyl.qmdd.login.activity.LoginPageActivity.class);
            driver.idle(20);
            driver.record(out, "2-login");
            driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
            TabBar main = driver.next(TabBar.class);
            driver.waitFor("the tabs", () -> main.pageManager.menuItems.size() > 0);
            driver.startServices();
            driver.idle(40);
            driver.record(out, "3-main");
        } finally {
            driver.stop();
        }
    }
}
