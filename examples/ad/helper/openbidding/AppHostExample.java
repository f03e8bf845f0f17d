/*
 * Runs the app side of the ad classes under Robolectric. It starts a LocalServer on the -Dads
 * folder, then creates and starts each app-open zone before any activity exists. It then builds
 * one activity and walks the -Dzones specs a second time. For each spec it creates the matching ad
 * object, hooks up a listener that prints events and shows the ad as soon as it loads, and starts
 * the load. The main looper is pumped after each spec so callbacks run in order; at the end it
 * prints the server's requests and stops the server.
 */
package ad.helper.openbidding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.appopen.BidmadAppOpenAd;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.nativead.BidmadNativeAd;
import ad.helper.openbidding.offerwall.BidmadOfferwallAd;
import ad.helper.openbidding.reward.BidmadRewardAd;
import ad.helper.openbidding.rewardinterstitial.BaseRewardInterstitial;

import androidx.startup.InitializationProvider;

import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.nativead.NativeListener;
import com.prilatec.sdk.offerwall.OfferwallAdListener;
import com.prilatec.sdk.offerwall.OfferwallCurrencyListener;
import com.prilatec.sdk.offerwall.OfferwallInitListener;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Plays an app's part: starts the server stand-in on the ad lists in -Dads=<dir>, creates the
 * public ad class for each format:zoneId in -Dzones=..., loads, shows once loaded and prints every
 * listener event and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHostExample {
    /**
     * Every listener reports through this, one "zone : event" line per callback.
     */
    private static void print(String zone, String event) {
        System.out.println(zone + " : " + event);
    }

    /**
     * Shared by the reward and rewardinterstitial formats; each event prints the zone the ad
     * passes in, and onLoad runs only after the load line is printed.
     */
    private static RewardListener rewardEvents(Runnable onLoad) {
        return new RewardListener() {
            @Override public void onLoadAd(String z) { print(z, "onLoadAd"); onLoad.run(); }
            @Override public void onShowAd(String z) { print(z, "onShowAd"); }
            @Override public void onFailedAd(String z) { print(z, "onFailedAd"); }
            @Override public void onCompleteAd(String z) { print(z, "onCompleteAd"); }
            @Override public void onOpenAd(String z) { print(z, "onOpenAd"); }
            @Override public void onSkippedAd(String z) { print(z, "onSkippedAd"); }
            @Override public void onCloseAd(String z) { print(z, "onCloseAd"); }
            @Override public void onClickAd(String z) { print(z, "onClickAd"); }
        };
    }

    /**
     * Pumps the main looper by wall-clock time. idle() runs the tasks already queued, and the 20
     * ms sleep gives background work time to post its results. So run(1500) keeps delivering
     * callbacks for about 1.5 s, not a fixed number of rounds.
     */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        // The server starts before any ad object exists, so the first list fetch can reach it;
        // without -Dads the folder is examples/ads.
        LocalServer server = LocalServer.start(new File(System.getProperty("ads", "examples/ads")));
        // Android installs the manifest's start-up provider when the app's process starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.selterix.flyfflegacy.androidx-startup");
        // Specs are comma-separated "format:zone" pairs with no trimming; by default there is one
        // interstitial zone.
        String zones = System.getProperty("zones", "interstitial:interstitial-zone");
        for (String spec : zones.split(",")) {
            // App-open specs are handled in this first pass, before the activity at the next step
            // is built; the second loop only skips them.
            if (spec.startsWith("appopen:")) {
                // The zone is everything after the first colon, so a zone id may itself contain
                // colons.
                String zone = spec.substring(spec.indexOf(':') + 1);
                BidmadAppOpenAd[] appOpen = new BidmadAppOpenAd[1];
                appOpen[0] = new BidmadAppOpenAd(RuntimeEnvironment.getApplication(), zone, BidmadAppOpenAd.ORIENTATION_PORTRAIT);
                appOpen[0].setAppOpenListener(new AppOpenListener() {
                    // Showing from onLoadAd shows the app-open ad the moment it is ready.
                    @Override public void onLoadAd() { print(zone, "onLoadAd"); appOpen[0].adShow(); }
                    @Override public void onShowAd() { print(zone, "onShowAd"); }
                    @Override public void onFailedAd() { print(zone, "onFailedAd"); }
                    @Override public void onCloseAd() { print(zone, "onCloseAd"); }
                    @Override public void onExpired() { print(zone, "onExpired"); }
                });
                appOpen[0].start();
            }
        }
        // setup() takes the activity through its start-up lifecycle to resumed before any ad gets
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both are static settings, so they apply to every interstitial and reward object created
        // below.
        BidmadInterstitialAd.setAutoReload(false);
        BidmadRewardAd.setAutoReload(false);
        for (String spec : zones.split(",")) {
            // Each spec must contain a colon here: without one, indexOf returns -1, substring(0,
            // -1) throws, and the whole run ends.
            String format = spec.substring(0, spec.indexOf(':'));
            String zone = spec.substring(spec.indexOf(':') + 1);
            if (format.equals("interstitial")) {
                BidmadInterstitialAd ad = new BidmadInterstitialAd(activity, zone);
                ad.setInterstitialListener(new InterstitialListener() {
                    // The ad is shown from its own load callback, so each zone shows once right
                    // after loading.
                    @Override public void onLoadAd() { print(zone, "onLoadAd"); ad.show(); }
                    @Override public void onShowAd() { print(zone, "onShowAd"); }
                    @Override public void onFailedAd() { print(zone, "onFailedAd"); }
                    @Override public void onCloseAd() { print(zone, "onCloseAd"); }
                });
                ad.load();
            } else if (format.equals("reward")) {
                BidmadRewardAd ad = new BidmadRewardAd(activity, zone);
                // ad::show is bound to this ad object, so each zone's listener shows only its own
                // ad.
                ad.setRewardListener(rewardEvents(ad::show));
                ad.load();
            } else if (format.equals("rewardinterstitial")) {
                BaseRewardInterstitial ad = new BaseRewardInterstitial(activity);
                // This class takes its zone through setAdInfo rather than its constructor, and the
                // call must come before load, which reads that entry.
                ad.setAdInfo(zone);
                ad.setRewardListener(rewardEvents(ad::show));
                ad.load();
            } else if (format.equals("native")) {
                BidmadNativeAd ad = new BidmadNativeAd(activity, zone);
                ad.setNativeListener(new NativeListener() {
                    // The child count of the native layout tells how many views the loaded ad put
                    // into it.
                    @Override public void onLoadAd(String network) { print(zone, "onLoadAd " + network + ", views in layout: " + ad.getNativeLayout().getChildCount()); }
                    @Override public void onFailedAd() { print(zone, "onFailedAd"); }
                    @Override public void onClickAd() { print(zone, "onClickAd"); }
                });
                ad.setViewForInteraction(300, 250, 10, 20, 320, 480);
                ad.load();
            } else if (format.equals("offerwall")) {
                // The array slot lets the init listener reach the ad. The listener is created as a
                // constructor argument, so wall[0] stays null until the constructor returns.
                BidmadOfferwallAd[] wall = new BidmadOfferwallAd[1];
                wall[0] = new BidmadOfferwallAd(activity, zone, new OfferwallInitListener() {
                    // The offerwall loads only after its init succeeds; nothing else calls its
                    // load.
                    @Override public void onInitSuccess() { print(zone, "onInitSuccess"); wall[0].load(); }
                    @Override public void onInitFail(String msg) { print(zone, "onInitFail " + msg); }
                });
                wall[0].setOfferwallAdListener(new OfferwallAdListener() {
                    @Override public void onLoadAd() { print(zone, "onLoadAd"); wall[0].show(); }
                    @Override public void onShowAd() { print(zone, "onShowAd"); }
                    @Override public void onFailedAd() { print(zone, "onFailedAd"); }
                    // Closing starts a chain: ask for the balance, then on success spend 10 and
                    // print what is left.
                    @Override public void onCloseAd() { print(zone, "onCloseAd"); wall[0].getCurrencyBalance(); }
                });
                wall[0].setOfferwallCurrencyListener(new OfferwallCurrencyListener() {
                    @Override public void onGetCurrencyBalanceSuccess(String name, int amount) { print(zone, "balance " + amount + " " + name); wall[0].spendCurrency(10); }
                    @Override public void onGetCurrencyBalanceFail(String msg) { print(zone, "balance failed: " + msg); }
                    @Override public void onSpendCurrencySuccess(String name, int amount) { print(zone, "spent 10, " + amount + " " + name + " left"); }
                    @Override public void onSpendCurrencyFail(String msg) { print(zone, "spend failed: " + msg); }
                });
            } else if (format.equals("appopen")) {
                // Loaded when the activity above started; shown from onLoadAd.
            } else if (format.equals("banner")) {
                BidmadBannerAd ad = new BidmadBannerAd(activity, zone);
                ad.setAdViewListener(new AdViewListener() {
                    @Override public void onLoadAd(String network) { print(zone, "onLoadAd " + network); }
                    @Override public void onFailedAd() { print(zone, "onFailedAd"); }
                    @Override public void onClickAd() { print(zone, "onClickAd"); }
                });
                ad.onceload();
            } else {
                // Unknown formats are printed and skipped; the loop goes on to the next spec.
                print(zone, "unknown format " + format);
            }
            // Each spec gets about 1.5 s of looper pumping before the next is created, so its
            // events print first if they arrive within that time.
            run(1500);
        }
        // A last half second lets late events such as closes print before the server's log is
        // read.
        run(500);
        // Lists every request the server recorded over the whole run, across all zones.
        for (LocalServer.Request request : server.requests()) {
            System.out.println("server received: " + request);
        }
        server.stop();
    }
}
