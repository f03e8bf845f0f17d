/*
 * Checks BidmadOfferwallAd through its init, ad and currency listeners, against a LocalServer that
 * serves zone lists from a temporary folder. The SDK's started flag is static, so setUp clears it
 * by reflection before each test. create() then builds an ad whose callbacks all append to one
 * events list, which the tests poll and compare. Init begins at construction and is tried again by
 * load if it has not succeeded. Load, show and close follow, then balance and spending calls after
 * an offer is completed on the Tapjoy adapter.
 */
package ad.helper.openbidding.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prilatec.adapter.fnc.offerwall.OfferwallTapjoy;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.offerwall.OfferwallAdListener;
import com.prilatec.sdk.offerwall.OfferwallCurrencyListener;
import com.prilatec.sdk.offerwall.OfferwallInitListener;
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
public class BidmadOfferwallAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(folder.getRoot());
        // A new process: the offerwall SDK has not started.
        java.lang.reflect.Field started = com.prilatec.sdk.offerwall.BaseOfferwall.class.getDeclaredField("isSDKInit");
        started.setAccessible(true);
        started.setBoolean(null, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an ad for zone "wall" on a fresh activity and starts init. Every callback, failures
     * included, becomes a short string in events, so whole sequences can be compared.
     */
    private BidmadOfferwallAd create() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BidmadOfferwallAd ad = new BidmadOfferwallAd(activity, "wall", new OfferwallInitListener() {
            @Override public void onInitSuccess() { events.add("init"); }
            @Override public void onInitFail(String msg) { events.add("init fail"); }
        });
        ad.setOfferwallAdListener(new OfferwallAdListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onShowAd() { events.add("show"); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onCloseAd() { events.add("close"); }
        });
        ad.setOfferwallCurrencyListener(new OfferwallCurrencyListener() {
            // The balance event ends with the amount, which the first test parses back out.
            @Override public void onGetCurrencyBalanceSuccess(String name, int amount) { events.add("balance " + name + " " + amount); }
            @Override public void onGetCurrencyBalanceFail(String msg) { events.add("balance fail"); }
            // Spend success records only the amount left, not the currency name.
            @Override public void onSpendCurrencySuccess(String name, int amount) { events.add("spent, left " + amount); }
            @Override public void onSpendCurrencyFail(String msg) { events.add("spend fail"); }
        });
        return ad;
    }

    @Test
    public void initLoadShowCloseThenBalanceAndSpending() throws Exception {
        Waits.zone(folder.getRoot(), "wall", Waits.entry(ADS.AD_TAPJOY, 1, 100, "sdk-key"));
        BidmadOfferwallAd ad = create();
        // No load call is needed for init: it starts from the constructor, and the test waits for
        // it before loading.
        Waits.until(() -> events.contains("init"));
        assertTrue(ad.isSDKInit());

        ad.load();
        Waits.until(() -> events.contains("load"));
        ad.show();
        Waits.until(() -> events.contains("close"));
        assertEquals(Arrays.asList("init", "load", "show", "close"), events);

        events.clear();
        // Completes an offer worth 50 on the Tapjoy adapter before the balance is read; the exact
        // balance is taken from the event rather than assumed.
        OfferwallTapjoy.completeOffer(50);
        ad.getCurrencyBalance();
        Waits.until(() -> events.size() == 1);
        // Takes the text after the last space as the amount: the event "balance Coins 50" yields
        // 50.
        int balance = Integer.parseInt(events.get(0).substring(events.get(0).lastIndexOf(' ') + 1));
        ad.spendCurrency(30);
        Waits.until(() -> events.size() == 2);
        // After 30 is spent, the original balance is more than is left, so this spend must fail.
        // With a balance of 50, 20 remain, and spending 50 reports spend fail.
        ad.spendCurrency(balance);
        Waits.until(() -> events.size() == 3);
        assertEquals(Arrays.asList("balance Coins " + balance, "spent, left " + (balance - 30), "spend fail"), events);
    }

    @Test
    public void loadsMadeBeforeTheSdkStartsDoNotBlockLaterLoads() throws Exception {
        // The first offerwall is asked to load before its SDK has started.
        BidmadOfferwallAd ad = create();
        // With no zone written yet, init cannot succeed; construction and this load together
        // report init fail twice.
        ad.load();
        Waits.until(() -> events.size() == 2);
        assertEquals(Arrays.asList("init fail", "init fail"), events);

        events.clear();
        // Once the zone exists, the same ad must still be able to start; the earlier failed loads
        // must not block it.
        Waits.zone(folder.getRoot(), "wall", Waits.entry(ADS.AD_TAPJOY, 1, 100, "sdk-key"));
        ad.load();
        Waits.until(() -> events.contains("init"));
        // The first load after the zone appears only completes init, so a second load is needed to
        // load the offerwall.
        ad.load();
        Waits.until(() -> events.contains("load"));
        assertEquals(Arrays.asList("init", "load"), events);
    }
}
