/*
 * Plays the Dart side against the Flutter plugin classes. It registers the interstitial's handler,
 * sends make, set-zone and load calls, and pumps the looper. It then asks isLoaded and shows. Next
 * it builds a banner widget and sends its calls, including one unknown method name. Each answer
 * prints through send; the run ends by disposing the widget and stopping the server.
 */
package ad.helper.openbidding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import ad.helper.openbidding.adview.flutterwidget.FlutterBannerWidget;
import ad.helper.openbidding.interstitial.FlutterInterstitial;

import com.prilatec.server.LocalServer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/**
 * Plays Flutter's part: sends the Dart side's MethodCalls to FlutterInterstitial's channel and to
 * a FlutterBannerWidget's channel, and prints every answer and invokeMethod the plugin makes.
 * Ad lists from -Dads; zones from -Dinterstitial and -Dbanner.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
    /**
     * An empty messenger, passed only so the plugin classes can register on their channel names;
     * calls are sent through MethodChannel.send by channel name, not through this object.
     */
    private static final BinaryMessenger MESSENGER = new BinaryMessenger() {
    };

    /** Sends one call from the Dart side and prints its answer. */
    static void send(String channel, String method, Object arguments) {
        // Exactly one of the three Result methods prints, with channel and method, for each call
        // sent.
        MethodChannel.send(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override public void success(Object result) { System.out.println(channel + " " + method + " -> " + result); }
            @Override public void error(String code, String message, Object details) { System.out.println(channel + " " + method + " -> error " + message); }
            @Override public void notImplemented() { System.out.println(channel + " " + method + " -> notImplemented"); }
        });
    }

    /**
     * Same looper pump as the other examples: run queued main-thread tasks, then sleep 20 ms,
     * until the time is up.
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

        // The channel must be registered before the first send; makeInterstitial has to precede
        // setAdInfo and load.
        new FlutterInterstitial(activity).initChannel(MESSENGER, "bidmad/interstitial");
        send("bidmad/interstitial", "makeInterstitial", null);
        send("bidmad/interstitial", "setAdInfo", System.getProperty("interstitial", "interstitial-zone"));
        send("bidmad/interstitial", "load", null);
        run(1500);
        // Asked after 1.5 s of pumping, so the answer shows whether the load finished in that
        // time.
        send("bidmad/interstitial", "isLoaded", null);
        send("bidmad/interstitial", "show", null);
        run(500);

        FlutterBannerWidget widget = new FlutterBannerWidget(activity, MESSENGER, "bidmad/banner");
        send("bidmad/banner", "setAdInfo", System.getProperty("banner", "banner-zone"));
        // The interval goes as a map with a "sec" key, here 60.
        send("bidmad/banner", "setInterval", Collections.singletonMap("sec", 60));
        send("bidmad/banner", "loadWidget", null);
        run(1500);
        send("bidmad/banner", "hideBanner", null);
        send("bidmad/banner", "showBanner", null);
        send("bidmad/banner", "removeBanner", null);
        // Sends a method name the widget is not expected to know, to print how such a call is
        // answered.
        send("bidmad/banner", "unknown", null);
        run(200);
        // The widget is disposed before the server stops, after a short final pump.
        widget.dispose();
        server.stop();
    }
}
