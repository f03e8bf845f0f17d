package ad.helper.openbidding.appopen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class BidmadAppOpenAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private final List<String> events = new ArrayList<>();
    private BidmadAppOpenAd ad;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(folder.getRoot());
        ad = new BidmadAppOpenAd(RuntimeEnvironment.getApplication(), "z", BidmadAppOpenAd.ORIENTATION_PORTRAIT);
        ad.setAppOpenListener(new AppOpenListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onShowAd() { events.add("show"); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onCloseAd() { events.add("close"); }
            @Override public void onExpired() { events.add("expired"); }
        });
        ad.start();
    }

    @After
    public void tearDown() {
        ad.end();
        server.stop();
    }

    /**
     * Opens the app (its first started activity creates the ad holder), sends it to the background,
     * brings it back and loads as the foreground start does.
     */
    private void returnToForeground() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.start().resume();
        ad.adLoad();
    }

    @Test
    public void loadsOnReturnToForegroundAndShows() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        returnToForeground();
        Waits.until(() -> events.contains("load"));
        ad.adShow();
        Waits.until(() -> events.contains("close"));
        assertEquals(Arrays.asList("load", "show", "close"), events);
    }

    @Test
    public void zoneThatFailsReportsFailure() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""));
        returnToForeground();
        Waits.until(() -> events.contains("fail"));
        assertEquals(Arrays.asList("fail"), events);
    }
}
