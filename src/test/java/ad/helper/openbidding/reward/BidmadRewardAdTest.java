/*
 * Checks BidmadRewardAd's waterfall for rewarded video. A zone's networks are tried by order,
 * falling through on no-fill, a missing adapter or a bad key, and the outcome reaches
 * RewardListener as short strings in events. MobileAds.viewerWatchesToEnd decides whether a shown
 * AdMob ad completes or is skipped. Because that flag is static, setUp and tearDown both reset it
 * to true. create switches auto reload off for the whole class before each test's own load and
 * show.
 */
package ad.helper.openbidding.reward;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.server.LocalServer;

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
public class BidmadRewardAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private final List<String> events = new ArrayList<>();
    /**
     * Each test points this at the ad that loadAndShow drives.
     */
    private BidmadRewardAd ad;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(folder.getRoot());
        // The flag is static and shared by every test, so it is reset on both sides; one test's
        // false never reaches another.
        MobileAds.viewerWatchesToEnd = true;
    }

    @After
    public void tearDown() {
        server.stop();
        MobileAds.viewerWatchesToEnd = true;
    }

    /**
     * Builds a reward ad for the given zone on a fresh activity, with every callback recorded in
     * events.
     */
    private BidmadRewardAd create(String zone) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BidmadRewardAd created = new BidmadRewardAd(activity, zone);
        // setAutoReload is called on the class, so it also applies to ads created earlier in the
        // same test.
        BidmadRewardAd.setAutoReload(false);
        created.setRewardListener(new RewardListener() {
            @Override public void onLoadAd(String z) { events.add("load"); }
            @Override public void onShowAd(String z) { events.add("show"); }
            @Override public void onFailedAd(String z) { events.add("fail"); }
            @Override public void onCompleteAd(String z) { events.add("complete"); }
            @Override public void onOpenAd(String z) { events.add("open"); }
            @Override public void onSkippedAd(String z) { events.add("skip"); }
            @Override public void onCloseAd(String z) { events.add("close"); }
            @Override public void onClickAd(String z) { events.add("click"); }
        });
        return created;
    }

    /**
     * Runs one load and show on ad and compares the whole event list, so any unexpected extra
     * event, such as a second fail, fails the test.
     */
    private void loadAndShow(String... expected) {
        ad.load();
        Waits.until(() -> events.contains("load"));
        ad.show();
        Waits.until(() -> events.contains("close"));
        assertEquals(Arrays.asList(expected), events);
    }

    @Test
    public void loneAdMobEntryCompletes() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        ad = create("z");
        loadAndShow("load", "show", "open", "complete", "close");
    }

    @Test
    public void viewerWhoStopsEarlyIsSkipped() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        MobileAds.viewerWatchesToEnd = false;
        ad = create("z");
        loadAndShow("load", "show", "open", "skip", "close");
    }

    @Test
    public void noFillFallsBackToEachNextNetwork() throws Exception {
        // Each network gets its own zone. AdMob with an empty key comes first and has no fill, so
        // the ad must fall back to that network at order 2.
        String[] networks = {ADS.AD_GOOGLE_ADMANAGER, ADS.AD_ADCOLONY, ADS.AD_APPLOVIN, ADS.AD_INMOBI,
                ADS.AD_IRONSOURCE, ADS.AD_UNITYADS, ADS.AD_VUNGLE, ADS.AD_TAPJOY};
        for (String network : networks) {
            events.clear();
            Waits.zone(folder.getRoot(), network, Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""),
                    Waits.entry(network, 2, 100, "2"));
            ad = create(network);
            ad.load();
            Waits.until(() -> events.contains("load"));
            ad.show();
            Waits.until(() -> events.contains("close"));
            // Only the second-to-last event is checked, because the events before complete differ
            // between networks (AdMob adds open), and close is last because the wait stops on it.
            assertEquals(network, "complete", events.get(events.size() - 2));
        }
        // The server's logs must include a nofill, a load and a show.
        Waits.logs(server, "nofill", "load", "show");
    }

    @Test
    public void allNetworksFailingReportsOnce() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""),
                Waits.entry(ADS.AD_GOOGLE_ADMANAGER, 2, 100, ""));
        ad = create("z");
        ad.load();
        Waits.until(() -> events.contains("fail"));
        // settle gives late callbacks time to run, so a second fail from the other network would
        // appear before the assertion.
        Waits.settle();
        assertEquals(Arrays.asList("fail"), events);
    }

    @Test
    public void failedListFetchReportsFailure() {
        // No zone "missing" is written, so the list fetch fails and load reports one fail.
        ad = create("missing");
        ad.load();
        Waits.until(() -> events.contains("fail"));
        assertEquals(Arrays.asList("fail"), events);
    }

    @Test
    public void networksThatCannotServeFallThroughToTheNext() throws Exception {
        // Cauly has no reward adapter; the InMobi pub id is not a number and is reached from
        // AdMob's no-fill callback.
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_CAULY, 1, 100, "cauly"),
                Waits.entry(ADS.AD_GOOGLE_ADMOB, 2, 100, ""),
                Waits.entry(ADS.AD_INMOBI, 3, 100, "account").put("pubid", "video-1"),
                Waits.entry(ADS.AD_VUNGLE, 4, 100, "app"));
        ad = create("z");
        // Vungle's sequence has no open event, unlike AdMob's.
        loadAndShow("load", "show", "complete", "close");
        // The logs follow the waterfall: fail for order 1, nofill for order 2, fail for order 3,
        // then load and show from order 4.
        Waits.logs(server, "fail", "nofill", "fail", "load", "show");
    }

    @Test
    public void unityAdsPlacementThatIsNoLongerReadyEndsSkipped() throws Exception {
        // Two zones share one Unity Ads placement: the first show uses it up.
        Waits.zone(folder.getRoot(), "u1", Waits.entry(ADS.AD_UNITYADS, 1, 100, "game"));
        Waits.zone(folder.getRoot(), "u2", Waits.entry(ADS.AD_UNITYADS, 1, 100, "game"));
        BidmadRewardAd first = create("u1");
        ad = create("u2");
        first.load();
        ad.load();
        // Both ads must finish loading the shared placement before either one shows.
        Waits.until(() -> first.isLoaded() && ad.isLoaded());
        first.show();
        Waits.until(() -> events.contains("close"));
        events.clear();
        // This show finds the placement used up: it still reports show and close, with skip in
        // place of complete.
        ad.show();
        Waits.until(() -> events.contains("close"));
        assertEquals(Arrays.asList("show", "skip", "close"), events);
    }
}
