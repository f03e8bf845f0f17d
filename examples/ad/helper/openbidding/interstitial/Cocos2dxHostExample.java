package ad.helper.openbidding.interstitial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.prilatec.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Cocos2d-x engine's part: its native side calls getInstance and the private methods
 * of Cocos2dxInterstitial, and hears events through the class's native callbacks, given here by
 * a Robolectric shadow that prints each one. Zones from -Dzones=<id,...>, ad lists from -Dads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Cocos2dxHostExample.NativeSide.class, instrumentedPackages = "ad.helper.openbidding.interstitial")
public class Cocos2dxHostExample {
    /** The engine's native side of Cocos2dxInterstitial's callbacks. */
    @Implements(Cocos2dxInterstitial.class)
    public static class NativeSide {
        public static final List<String> EVENTS = new ArrayList<>();

        private static void hear(String event, String zoneId) {
            synchronized (EVENTS) {
                EVENTS.add(event + " " + zoneId);
            }
            System.out.println("native " + event + " " + zoneId);
        }

        @Implementation
        protected void onLoadAdCb(String adInfo) {
            hear("onLoadAdCb", adInfo);
        }

        @Implementation
        protected void onShowAdCb(String adInfo) {
            hear("onShowAdCb", adInfo);
        }

        @Implementation
        protected void onFailedAdCb(String adInfo) {
            hear("onFailedAdCb", adInfo);
        }

        @Implementation
        protected void onCloseAdCb(String adInfo) {
            hear("onCloseAdCb", adInfo);
        }
    }

    /** Calls a private method as the engine's JNI code does. */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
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
        for (String zone : System.getProperty("zones", "interstitial-zone").split(",")) {
            Cocos2dxInterstitial interstitial = Cocos2dxInterstitial.getInstance(zone);
            call(interstitial, "setActivity", activity);
            call(interstitial, "makeInterstitial");
            call(interstitial, "setAdInfo", zone);
            call(interstitial, "setAutoReload", false);
            call(interstitial, "load");
            run(1500);
            System.out.println("isLoaded " + call(interstitial, "isLoaded"));
            if ((Boolean) call(interstitial, "isLoaded")) {
                call(interstitial, "show");
                run(500);
            }
        }
        server.stop();
    }
}
