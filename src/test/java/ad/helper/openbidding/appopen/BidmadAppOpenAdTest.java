package ad.helper.openbidding.appopen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.startup.InitializationProvider;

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
        // Android installs the manifest's start-up provider when the process starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.selterix.flyfflegacy.androidx-startup");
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

    /** Sends the app to the background and brings it back to the foreground. */
    private void returnToForeground(ActivityController<Activity> controller) {
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.start().resume();
    }

    @Test
    public void failsThenLoadsOnTheNextReturnToForegroundAndShows() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""));
        // The first started activity creates the ad holder; each start of the app loads.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Waits.until(() -> events.contains("fail"));
        Waits.settle();
        assertEquals(Arrays.asList("fail"), events);

        events.clear();
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        returnToForeground(controller);
        Waits.until(() -> events.contains("load"));
        ad.adShow();
        Waits.until(() -> events.contains("close"));
        assertEquals(Arrays.asList("load", "show", "close"), events);
    }
}
