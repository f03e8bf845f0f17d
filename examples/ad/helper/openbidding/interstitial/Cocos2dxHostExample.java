package ad.helper.openbidding.interstitial;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.PrivateCalls.call;

import android.app.Activity;
import android.os.Looper;

import com.prilatec.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import testsupport.Cocos2dxNativeSide;

/**
 * Plays the Cocos2d-x engine's part: its native side calls getInstance and the private methods
 * of Cocos2dxInterstitial, and hears events through the class's native callbacks, given by a
 * Robolectric shadow (testsupport.Cocos2dxNativeSide) that prints each one. Zones from
 * -Dzones=<id,...>, ad lists from -Dads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Cocos2dxNativeSide.class, instrumentedPackages = "ad.helper.openbidding.interstitial")
public class Cocos2dxHostExample {
    /**
     * Same looper pump as the other hosts: idles the main looper every 20 ms until millis have
     * passed.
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
        LocalServer server = LocalServer.start(new File(System.getProperty("ads", "examples/ads")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String zone : System.getProperty("zones", "interstitial-zone").split(",")) {
            // One instance per zone, taken the way the engine's native side takes it.
            Cocos2dxInterstitial interstitial = Cocos2dxInterstitial.getInstance(zone);
            // call invokes the named private method by reflection, in the order the native side
            // uses: activity, make, zone, reload flag, load.
            call(interstitial, "setActivity", activity);
            call(interstitial, "makeInterstitial");
            call(interstitial, "setAdInfo", zone);
            call(interstitial, "setAutoReload", false);
            call(interstitial, "load");
            run(1500);
            // isLoaded is asked twice: once for the printed line, once to decide on show.
            System.out.println("isLoaded " + call(interstitial, "isLoaded"));
            // The reflective result is boxed, hence the cast. show is only called when it is true.
            if ((Boolean) call(interstitial, "isLoaded")) {
                call(interstitial, "show");
                run(500);
            }
        }
        server.stop();
    }
}
