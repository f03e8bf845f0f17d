/*
 * Checks BaseRewardInterstitial against a LocalServer zone list. In these tests only AdMob entries
 * with a key and a non-zero third value are served. Of a zone's entries, the lowest-order AdMob
 * one that qualifies is used, and its outcome reaches RewardListener as load, show, complete or
 * skip, and close. Each step is logged to the server with that entry's identifiers. setUp builds
 * one ad for zone "z", and each test writes the zone before it loads.
 */
package ad.helper.openbidding.rewardinterstitial;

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
public class BaseRewardInterstitialTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private final List<String> events = new ArrayList<>();
    private BaseRewardInterstitial ad;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(folder.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = new BaseRewardInterstitial(activity);
        // The zone is given through setAdInfo, not the constructor.
        ad.setAdInfo("z");
        ad.setRewardListener(new RewardListener() {
            @Override public void onLoadAd(String z) { events.add("load"); }
            @Override public void onShowAd(String z) { events.add("show"); }
            @Override public void onFailedAd(String z) { events.add("fail"); }
            @Override public void onCompleteAd(String z) { events.add("complete"); }
            @Override public void onOpenAd(String z) { events.add("open"); }
            @Override public void onSkippedAd(String z) { events.add("skip"); }
            @Override public void onCloseAd(String z) { events.add("close"); }
            @Override public void onClickAd(String z) { events.add("click"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        // setUp leaves the static flag alone, so tearDown restores it to true for the next test.
        MobileAds.viewerWatchesToEnd = true;
    }

    private void loadAndShow(String... expected) {
        ad.load();
        Waits.until(() -> events.contains("load"));
        ad.show();
        Waits.until(() -> events.contains("close"));
        assertEquals(Arrays.asList(expected), events);
    }

    @Test
    public void loadsShowsAndCompletesTheLowestAdMobEntryAndLogsIt() throws Exception {
        // Entries here are AdMob at order 3 with an empty key, Vungle at order 1, and AdMob at
        // order 2 with key "unit". The log fields below show the order-2 entry was used.
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 3, 100, ""),
                Waits.entry(ADS.AD_VUNGLE, 1, 100, "app"), Waits.entry(ADS.AD_GOOGLE_ADMOB, 2, 100, "unit"));
        // No open event here, unlike BidmadRewardAd's AdMob sequence.
        loadAndShow("load", "show", "complete", "close");
        Waits.logs(server, "req", "load", "show", "complete");
        String uuid = server.requests().get(0).query.get("uuid");
        assertEquals(false, uuid.isEmpty());
        for (LocalServer.Request log : server.requests()) {
            // Every log, the req included, carries the chosen entry's fields and the shared uuid;
            // log.toString() names the failing request in the assertion message.
            assertEquals(log.toString(), Arrays.asList(ADS.AD_GOOGLE_ADMOB, "area2", "adv2", "2", uuid, "area1"),
                    Arrays.asList(log.query.get("network"), log.query.get("areaidx"), log.query.get("advidx"),
                            log.query.get("order"), log.query.get("uuid"), log.query.get("realzoneid")));
        }
    }

    @Test
    public void viewerWhoStopsEarlyIsSkipped() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        MobileAds.viewerWatchesToEnd = false;
        loadAndShow("load", "show", "skip", "close");
    }

    @Test
    public void zoneWithoutAdMobOrWhoseAdMobDrawsBlankFails() throws Exception {
        // A zone holding only Vungle has nothing this class serves, so load fails.
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_VUNGLE, 1, 100, "app"));
        ad.load();
        Waits.until(() -> events.contains("fail"));
        assertEquals(Arrays.asList("fail"), events);

        // The third value 0 is what the test name calls a blank draw: load fails again, this time
        // after a req log.
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 0, "unit"));
        ad.load();
        // Events pile up across both loads, so wait for the second entry.
        Waits.until(() -> events.size() == 2);
        assertEquals(Arrays.asList("fail", "fail"), events);
        Waits.logs(server, "fail", "req", "fail");
    }
}
