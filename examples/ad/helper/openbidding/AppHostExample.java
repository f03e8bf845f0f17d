package ad.helper.openbidding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Plays an app's part: starts the server stand-in on the ad lists in -Dads=<dir>, creates the
 * public ad class for each format:zoneId in -Dzones=..., loads, shows once loaded and prints every
 * listener event and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHostExample {
    private static void print(String zone, String event) {
        System.out.println(zone + " : " + event);
    }

    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        LocalServer server = LocalServer.start(new File(System.getProperty("ads", "examples/ads")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BidmadInterstitialAd.setAutoReload(false);
        BidmadRewardAd.setAutoReload(false);
        for (String spec : System.getProperty("zones", "interstitial:interstitial-zone").split(",")) {
            String format = spec.substring(0, spec.indexOf(':'));
            String zone = spec.substring(spec.indexOf(':') + 1);
            if (format.equals("interstitial")) {
                BidmadInterstitialAd ad = new BidmadInterstitialAd(activity, zone);
                ad.setInterstitialListener(new InterstitialListener() {
                    @Override public void onLoadAd() { print(zone, "onLoadAd"); ad.show(); }
                    @Override public void onShowAd() { print(zone, "onShowAd"); }
                    @Override public void onFailedAd() { print(zone, "onFailedAd"); }
                    @Override public void onCloseAd() { print(zone, "onCloseAd"); }
                });
                ad.load();
            } else if (format.equals("reward")) {
                BidmadRewardAd ad = new BidmadRewardAd(activity, zone);
                ad.setRewardListener(new RewardListener() {
                    @Override public void onLoadAd(String z) { print(z, "onLoadAd"); ad.show(); }
                    @Override public void onShowAd(String z) { print(z, "onShowAd"); }
                    @Override public void onFailedAd(String z) { print(z, "onFailedAd"); }
                    @Override public void onCompleteAd(String z) { print(z, "onCompleteAd"); }
                    @Override public void onOpenAd(String z) { print(z, "onOpenAd"); }
                    @Override public void onSkippedAd(String z) { print(z, "onSkippedAd"); }
                    @Override public void onCloseAd(String z) { print(z, "onCloseAd"); }
                    @Override public void onClickAd(String z) { print(z, "onClickAd"); }
                });
                ad.load();
            } else if (format.equals("banner")) {
                BidmadBannerAd ad = new BidmadBannerAd(activity, zone);
                ad.setAdViewListener(new AdViewListener() {
                    @Override public void onLoadAd(String network) { print(zone, "onLoadAd " + network); }
                    @Override public void onFailedAd() { print(zone, "onFailedAd"); }
                    @Override public void onClickAd() { print(zone, "onClickAd"); }
                });
                ad.onceload();
            } else {
                print(zone, "unknown format " + format);
            }
            run(1500);
        }
        run(500);
        for (LocalServer.Request request : server.requests()) {
            System.out.println("server received: " + request);
        }
        server.stop();
    }
}
