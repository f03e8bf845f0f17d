/*
 * Robolectric tests that drive the interstitial and the banner through the Unity, Cocos2d-x and
 * Flutter bridges, as each engine would, and check what each engine side hears. setUp writes a
 * "good" zone that loads and a "bad" zone that gives no fill. It also clears the static lists of
 * Unity messages, Flutter method calls and Cocos2d-x native events. The Config shadows the native
 * side and instruments the interstitial package so the shadow applies there. Private bridge
 * methods are reached with PrivateCalls.call, and Flutter channels with MethodChannel.send.
 */
package ad.helper.openbidding.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static testsupport.PrivateCalls.call;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import ad.helper.openbidding.R;
import ad.helper.openbidding.adview.flutterwidget.FlutterBannerWidget;

import com.google.android.gms.ads.AdView;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.server.LocalServer;
import com.unity3d.player.UnityPlayer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.Cocos2dxNativeSide;
import testsupport.Waits;

/** Each engine bridge driven as its engine drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Cocos2dxNativeSide.class, instrumentedPackages = "ad.helper.openbidding.interstitial")
public class EngineBridgesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(folder.getRoot());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Waits.zone(folder.getRoot(), "good", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        Waits.zone(folder.getRoot(), "bad", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""));
        synchronized (UnityPlayer.MESSAGES) {
            // The list is cleared under the same lock that unityHeard() uses when it reads it.
            UnityPlayer.MESSAGES.clear();
        }
        MethodChannel.INVOKED.clear();
        Cocos2dxNativeSide.EVENTS.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> unityHeard() {
        // Each message is copied as "gameObject method message" while the lock is held, e.g.
        // "BidmadManager OnInterstitialLoad good".
        List<String> heard = new ArrayList<>();
        synchronized (UnityPlayer.MESSAGES) {
            for (UnityPlayer.Message m : UnityPlayer.MESSAGES) {
                heard.add(m.gameObject + " " + m.method + " " + m.message);
            }
        }
        return heard;
    }

    @Test
    public void unityDrivesTheInterstitialThroughItsPrivateMethods() throws Exception {
        for (String zone : new String[]{"good", "bad"}) {
            Object interstitial = UnityInterstitial.getInstance(zone);
            // The calls run in the engine's order: activity and context, create, zone, reload off,
            // then load.
            call(interstitial, "setActivity", activity);
            call(interstitial, "setContext", activity);
            call(interstitial, "makeInterstitial");
            call(interstitial, "setAdInfo", zone);
            call(interstitial, "setAutoReload", false);
            call(interstitial, "load");
            // Either outcome ends the wait, and only a loaded ad is shown.
            Waits.until(() -> unityHeard().contains("BidmadManager OnInterstitialLoad " + zone)
                    || unityHeard().contains("BidmadManager OnInterstitialFail " + zone));
            if ((Boolean) call(interstitial, "isLoaded")) {
                call(interstitial, "show");
                Waits.until(() -> unityHeard().contains("BidmadManager OnInterstitialClose " + zone));
            }
        }
        // The good zone yields load, show and close, and the bad zone only a fail, all sent to the
        // BidmadManager object.
        assertEquals(Arrays.asList("BidmadManager OnInterstitialLoad good", "BidmadManager OnInterstitialShow good",
                "BidmadManager OnInterstitialClose good", "BidmadManager OnInterstitialFail bad"), unityHeard());
    }

    @Test
    public void cocosNativeSideHearsTheInterstitial() throws Exception {
        for (String zone : new String[]{"good", "bad"}) {
            Cocos2dxInterstitial interstitial = Cocos2dxInterstitial.getInstance(zone);
            call(interstitial, "setActivity", activity);
            call(interstitial, "makeInterstitial");
            call(interstitial, "setAdInfo", zone);
            call(interstitial, "setAutoReload", false);
            call(interstitial, "load");
            Waits.until(() -> Cocos2dxNativeSide.EVENTS.contains("onLoadAdCb " + zone)
                    || Cocos2dxNativeSide.EVENTS.contains("onFailedAdCb " + zone));
            if ((Boolean) call(interstitial, "isLoaded")) {
                call(interstitial, "show");
                Waits.until(() -> Cocos2dxNativeSide.EVENTS.contains("onCloseAdCb " + zone));
            }
        }
        // Callbacks reach the native side as "<callback> <zone>" strings, in the same order as in
        // the Unity case.
        assertEquals(Arrays.asList("onLoadAdCb good", "onShowAdCb good", "onCloseAdCb good", "onFailedAdCb bad"),
                Cocos2dxNativeSide.EVENTS);
    }

    private static List<Object> send(String channel, String method, Object arguments) {
        // Collects whatever the channel answers, which is the result value, or "error" or
        // "notImplemented". The list is returned as soon as send returns.
        List<Object> answers = new ArrayList<>();
        MethodChannel.send(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override public void success(Object result) { answers.add(result); }
            @Override public void error(String code, String message, Object details) { answers.add("error"); }
            @Override public void notImplemented() { answers.add("notImplemented"); }
        });
        return answers;
    }

    @Test
    public void flutterInterstitialAnswersItsChannel() {
        BinaryMessenger messenger = new BinaryMessenger() {
        };
        // The bridge is registered under the channel name "interstitial", which every send below
        // targets.
        new FlutterInterstitial(activity).initChannel(messenger, "interstitial");
        send("interstitial", "makeInterstitial", null);
        send("interstitial", "setAdInfo", "good");
        send("interstitial", "load", null);
        // INVOKED holds calls from the bridge toward Dart: 1 after the load, 3 after show and
        // close, 4 after the bad zone's fail.
        Waits.until(() -> MethodChannel.INVOKED.size() == 1);
        assertEquals(Arrays.asList((Object) true), send("interstitial", "isLoaded", null));
        send("interstitial", "show", null);
        Waits.until(() -> MethodChannel.INVOKED.size() == 3);

        // The same channel and ad are reused for the bad zone by switching its zone id.
        send("interstitial", "setAdInfo", "bad");
        send("interstitial", "load", null);
        Waits.until(() -> MethodChannel.INVOKED.size() == 4);
        assertEquals(Arrays.asList("interstitial onLoadAd good", "interstitial onShowAd good",
                "interstitial onCloseAd good", "interstitial onFailAd bad"), MethodChannel.INVOKED);
    }

    @Test
    public void flutterBannerWidgetLoadsHidesShowsAndRejectsUnknownCalls() {
        // The widget is registered on the "banner" channel given here, and the sends below target
        // that channel.
        FlutterBannerWidget widget = new FlutterBannerWidget(activity, new BinaryMessenger() {
        }, "banner");
        send("banner", "setAdInfo", "good");
        send("banner", "setInterval", Collections.singletonMap("sec", 90));
        send("banner", "loadWidget", null);
        Waits.until(() -> !MethodChannel.INVOKED.isEmpty());
        assertEquals(Arrays.asList("banner onLoadAd good"), MethodChannel.INVOKED);

        // The banner holder is the layout's first child, and hide, show and remove all act on it.
        ViewGroup layout = widget.getView().findViewById(R.id.flutterBannerWidgetLayout);
        ViewGroup holder = (ViewGroup) layout.getChildAt(0);
        assertNotNull(find(holder, AdView.class));
        // A handled call answers, so the Dart side's future completes.
        assertEquals(Arrays.asList((Object) null), send("banner", "hideBanner", null));
        Waits.settle();
        assertEquals(View.GONE, holder.getVisibility());
        send("banner", "showBanner", null);
        Waits.settle();
        assertEquals(View.VISIBLE, holder.getVisibility());
        send("banner", "removeBanner", null);
        Waits.settle();
        // removeBanner takes the holder out of the layout entirely, leaving it with no children.
        assertEquals(0, layout.getChildCount());
        // A method the widget does not handle answers notImplemented.
        assertEquals(Arrays.asList("notImplemented"), send("banner", "refresh", null));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search works like the banner test's helper: the view itself first, then its children
        // depth-first in order.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
