/*
 * Robolectric tests for the banner ad against a local server whose zone lists live in a temporary
 * folder. setUp starts the server and builds a banner for zone "z". Its listener records "load
 * <network>", "fail" and "click" in the order they arrive. Each test writes the zone's entries,
 * triggers a load and waits for events. It then checks the event list and which network's view
 * sits in the banner's view tree. tearDown pauses the ad before stopping the server.
 */
package ad.helper.openbidding.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.server.LocalServer;
import com.vungle.warren.VungleBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class BidmadBannerAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private final List<String> events = new ArrayList<>();
    private BidmadBannerAd ad;

    @Before
    public void setUp() throws Exception {
        // The server starts on the same folder that Waits.zone writes each test's zone into.
        server = LocalServer.start(folder.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = new BidmadBannerAd(activity, "z");
        ad.setAdViewListener(new AdViewListener() {
            @Override public void onLoadAd(String network) { events.add("load " + network); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onClickAd() { events.add("click"); }
        });
    }

    @After
    public void tearDown() {
        ad.onPause();
        server.stop();
    }

    /** The first view of the given type inside the banner's view tree. */
    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first: the node itself is checked before its children, and the first
        // match in child order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void loneAdMobEntryShowsItsBannerAndReportsClicks() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        ad.onceload();
        // The listener fires asynchronously, so the test polls until the first event is recorded.
        Waits.until(() -> !events.isEmpty());
        AdView banner = find(ad.getView(), AdView.class);
        assertNotNull(banner);
        banner.performClick();
        // The click on the AdMob view reaches the listener after the load, giving exactly these
        // two events in order.
        assertEquals(Arrays.asList("load Google AdMob", "click"), events);
    }

    @Test
    public void noFillFallsBackToTheNextNetworksBanner() throws Exception {
        // The AdMob entry has an empty id and gives no fill, so the order-2 Vungle entry is the
        // one that serves.
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""),
                Waits.entry(ADS.AD_VUNGLE, 2, 100, "app"));
        ad.onceload();
        Waits.until(() -> !events.isEmpty());
        assertEquals(Arrays.asList("load Vungle"), events);
        assertNotNull(find(ad.getView(), VungleBanner.class));
        assertNull(find(ad.getView(), AdView.class));
        Waits.logs(server, "nofill", "load");
    }

    @Test
    public void zoneWhoseNetworksAllFailLeavesNoBanner() throws Exception {
        // Both entries have empty ids, and the Unity Ads entry also gets an empty "pubid", so
        // neither can serve.
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""),
                Waits.entry(ADS.AD_UNITYADS, 2, 100, "game").put("pubid", ""));
        ad.onceload();
        Waits.until(() -> !events.isEmpty());
        // The extra settle gives any second callback time to arrive before the list is checked for
        // exactly one "fail".
        Waits.settle();
        assertEquals(Arrays.asList("fail"), events);
        assertNull(find(ad.getView(), AdView.class));
    }

    @Test
    public void resumeAfterPauseFetchesAgain() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        // This test uses load() rather than the other tests' onceload(); after pause and resume, a
        // second load event must arrive.
        ad.load();
        Waits.until(() -> events.size() == 1);
        ad.onPause();
        ad.onResume();
        Waits.until(() -> events.size() == 2);
    }

    @Test
    public void unityAdsBannerLoadsOnceTheSdkFinishesStarting() throws Exception {
        // A new process: the Unity Ads SDK has not started, and starting it completes later.
        java.lang.reflect.Field started = com.unity3d.ads.UnityAds.class.getDeclaredField("sInitialized");
        started.setAccessible(true);
        // The field is static, hence the null target object.
        started.setBoolean(null, false);
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_UNITYADS, 1, 100, "game"));
        ad.onceload();
        Waits.until(() -> !events.isEmpty());
        // The load must still arrive once start-up completes, and it must name UnityAds as the
        // network.
        assertEquals(Arrays.asList("load UnityAds"), events);
        assertNotNull(find(ad.getView(), com.unity3d.services.banners.BannerView.class));
    }
}
