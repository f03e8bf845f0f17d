/*
 * Robolectric tests for the interstitial ad's waterfall against the local server. setUp switches
 * auto reload off so each test controls its own loads. create() builds an ad on a fresh activity
 * with a listener that records load, show, fail and close. loadShowClose() runs one full cycle and
 * requires exactly those three events. Zone entries carry a network, an order, a third value that
 * at 0 keeps an entry from winning its draw, and an id, where an empty id gives no fill.
 * networkLogs() reads back which networks the server saw tried, in order.
 */
package ad.helper.openbidding.interstitial;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialListener;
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
public class BidmadInterstitialAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private final List<String> events = new ArrayList<>();
    private BidmadInterstitialAd ad;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(folder.getRoot());
        // The setting is static, so it is reset before every test.
        BidmadInterstitialAd.setAutoReload(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BidmadInterstitialAd create(String zone) {
        // Each call builds its own activity, so ads made in one test do not share an activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BidmadInterstitialAd created = new BidmadInterstitialAd(activity, zone);
        created.setInterstitialListener(new InterstitialListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onShowAd() { events.add("show"); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onCloseAd() { events.add("close"); }
        });
        return created;
    }

    private void loadShowClose() {
        ad.load();
        Waits.until(() -> events.contains("load"));
        ad.show();
        Waits.until(() -> events.contains("close"));
        // The exact-list assert also rules out a stray "fail" before the load succeeded.
        assertEquals(Arrays.asList("load", "show", "close"), events);
    }

    @Test
    public void loneAdMobEntryLoadsShowsAndCloses() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        ad = create("z");
        loadShowClose();
    }

    @Test
    public void waterfallFollowsTheOrderSkipsBlankDrawsAndFailsWhenAllDrawBlank() throws Exception {
        // Written out of order; the order-1 entry never wins the draw, the order-2 entry has no fill.
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_VUNGLE, 3, 100, "app"),
                Waits.entry(ADS.AD_GOOGLE_ADMANAGER, 2, 100, ""), Waits.entry(ADS.AD_APPLOVIN, 1, 0, "key"));
        ad = create("z");
        loadShowClose();
        Waits.logs(server, "show");
        // The weight-0 AppLovin entry leaves no log at all. AdManager is requested and gives no
        // fill, then Vungle serves.
        assertEquals(Arrays.asList("req " + ADS.AD_GOOGLE_ADMANAGER, "nofill " + ADS.AD_GOOGLE_ADMANAGER,
                "req " + ADS.AD_VUNGLE, "load " + ADS.AD_VUNGLE, "show " + ADS.AD_VUNGLE), networkLogs("z"));

        // Both weights are 0, so no entry is drawn and the load ends in a single "fail".
        Waits.zone(folder.getRoot(), "blank", Waits.entry(ADS.AD_VUNGLE, 1, 0, "app"), Waits.entry(ADS.AD_APPLOVIN, 2, 0, "key"));
        events.clear();
        ad = create("blank");
        ad.load();
        Waits.until(() -> events.contains("fail"));
        assertEquals(Arrays.asList("fail"), events);
    }

    /** Each event log of the zone the server received, as "logtype network". */
    private List<String> networkLogs(String zone) {
        List<String> logs = new ArrayList<>();
        for (LocalServer.Request r : server.requests()) {
            // Requests on any other path, and logs for other zones, are left out.
            if (r.path.equals("/log") && zone.equals(r.query.get("zoneid"))) {
                // Example: a query with logtype=nofill and network=N gives "nofill N".
                logs.add(r.query.get("logtype") + " " + r.query.get("network"));
            }
        }
        return logs;
    }

    @Test
    public void everyAdapterNetworkServesAfterAFailure() throws Exception {
        String[] networks = {ADS.AD_ADCOLONY, ADS.AD_APPLOVIN, ADS.AD_INMOBI, ADS.AD_IRONSOURCE,
                ADS.AD_UNITYADS, ADS.AD_VUNGLE, ADS.AD_GOOGLE_ADMANAGER, ADS.AD_CAULY};
        for (String network : networks) {
            events.clear();
            // Each network gets its own zone, named after it, with a no-fill AdMob entry ahead of
            // it.
            Waits.zone(folder.getRoot(), network, Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""),
                    Waits.entry(network, 2, 100, "2"));
            ad = create(network);
            loadShowClose();
            // The show log can reach the server after the close event, so the test waits for it
            // before comparing the whole sequence.
            Waits.until(() -> networkLogs(network).contains("show " + network));
            assertEquals(Arrays.asList("req " + ADS.AD_GOOGLE_ADMOB, "nofill " + ADS.AD_GOOGLE_ADMOB,
                    "req " + network, "load " + network, "show " + network), networkLogs(network));
        }
    }

    @Test
    public void zoneWhoseNetworksAllFailReportsOnceAndCanLoadAgain() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""),
                Waits.entry(ADS.AD_GOOGLE_ADMANAGER, 2, 100, ""));
        ad = create("z");
        ad.load();
        Waits.until(() -> events.contains("fail"));
        // Both entries have no fill. After settling, a single "fail" shows the failure is reported
        // once, and the same ad then loads normally from the rewritten zone.
        Waits.settle();
        assertEquals(Arrays.asList("fail"), events);

        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        events.clear();
        loadShowClose();
    }

    @Test
    public void unknownZoneAndShowBeforeLoadFail() {
        ad = create("missing");
        // show() before any load adds no event of its own; only the load's failure for the unknown
        // zone is recorded.
        ad.show();
        ad.load();
        Waits.until(() -> events.contains("fail"));
        assertEquals(Arrays.asList("fail"), events);
    }

    @Test
    public void coreInterstitialFetchesItsOwnList() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_APPLOVIN, 1, 100, ""),
                Waits.entry(ADS.AD_GOOGLE_ADMOB, 2, 100, "unit"));
        com.prilatec.sdk.interstitial.BaseInterstitial core =
                new com.prilatec.sdk.interstitial.BaseInterstitial(Robolectric.buildActivity(Activity.class).setup().get());
        core.setAdInfo("z");
        core.setInterstitialListener(new InterstitialListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onShowAd() { events.add("show"); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onCloseAd() { events.add("close"); }
        });
        core.load();
        Waits.until(() -> events.contains("load"));
        core.show();
        Waits.until(() -> events.contains("close"));
        assertEquals(Arrays.asList("load", "show", "close"), events);
        // The no-fill AppLovin entry is logged as "fail" before AdMob is requested, loads and
        // shows.
        Waits.logs(server, "fail", "req", "load", "show");
    }

    @Test
    public void openBiddingEntryGoesBackToTheHelper() throws Exception {
        // A price of 9.5 outranks 1, so the order-2 open-bidding entry moves ahead of the order-1
        // AdManager entry.
        Waits.zone(folder.getRoot(), "z",
                Waits.entry(ADS.AD_GOOGLE_ADMANAGER, 1, 100, "").put("adv_price", "1"),
                Waits.entry(ADS.AD_GOOGLE_ADMOB_OB, 2, 100, "unit").put("adv_price", "9.5"));
        ad = create("z");
        loadShowClose();
        Waits.logs(server, "req", "load", "show");
        // Ranked by price, the open-bidding entry comes first and is renumbered to order 1.
        assertEquals(Arrays.asList("req " + ADS.AD_GOOGLE_ADMOB_OB, "load " + ADS.AD_GOOGLE_ADMOB_OB,
                "show " + ADS.AD_GOOGLE_ADMOB_OB), networkLogs("z"));
        for (LocalServer.Request r : server.requests()) {
            // Every request the server received carries order=1, so the AdManager entry was never
            // tried at its own position.
            assertEquals("1", r.query.get("order"));
        }
    }

    @Test
    public void inMobiPubIdThatIsNotANumberFallsThroughAfterANoFill() throws Exception {
        // The no-fill arrives in AdMob's own callback, which then starts the InMobi entry.
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""),
                Waits.entry(ADS.AD_INMOBI, 2, 100, "account").put("pubid", "banner-1"),
                Waits.entry(ADS.AD_VUNGLE, 3, 100, "app"));
        ad = create("z");
        loadShowClose();
        Waits.logs(server, "show");
        assertEquals(Arrays.asList("req " + ADS.AD_GOOGLE_ADMOB, "nofill " + ADS.AD_GOOGLE_ADMOB,
                "req " + ADS.AD_INMOBI, "fail " + ADS.AD_INMOBI, "req " + ADS.AD_VUNGLE,
                "load " + ADS.AD_VUNGLE, "show " + ADS.AD_VUNGLE), networkLogs("z"));
    }

    @Test
    public void adLoadedWithoutAListenerThroughTheCoreIsStillLoaded() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""),
                Waits.entry(ADS.AD_VUNGLE, 2, 100, "app"));
        // No listener is attached, so isLoaded() and the server's "show" log are the only signs of
        // progress.
        ad = new BidmadInterstitialAd(Robolectric.buildActivity(Activity.class).setup().get(), "z");
        ad.load();
        Waits.until(() -> ad.isLoaded());
        ad.show();
        Waits.logs(server, "show");
    }

    @Test
    public void unityAdsPlacementThatIsNoLongerReadyClosesAfterShow() throws Exception {
        // Two zones share one Unity Ads placement: the first show uses it up.
        Waits.zone(folder.getRoot(), "u1", Waits.entry(ADS.AD_UNITYADS, 1, 100, "game"));
        Waits.zone(folder.getRoot(), "u2", Waits.entry(ADS.AD_UNITYADS, 1, 100, "game"));
        BidmadInterstitialAd first = create("u1");
        ad = create("u2");
        first.load();
        ad.load();
        // Both ads must be loaded before either shows, so both have taken the shared placement at
        // that point.
        Waits.until(() -> first.isLoaded() && ad.isLoaded());
        first.show();
        Waits.until(() -> events.contains("close"));
        events.clear();
        // The second ad still reports show and then close, even though the shared placement is no
        // longer ready.
        ad.show();
        Waits.until(() -> events.contains("close"));
        assertEquals(Arrays.asList("show", "close"), events);
    }
}
