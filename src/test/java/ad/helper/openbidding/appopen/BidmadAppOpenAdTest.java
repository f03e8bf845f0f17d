/*
 * Robolectric tests for the app-open ad, driven by activity lifecycles the way an app start or a
 * return to the foreground drives it. setUp starts the local server, installs the androidx
 * start-up provider, and builds and starts an ad for zone "z" with a recording listener. tearDown
 * ends the ad before stopping the server. Tests rewrite the zone file between phases. They use
 * reflection to age a loaded ad past its expiry.
 */
package ad.helper.openbidding.appopen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.startup.InitializationProvider;

import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class BidmadAppOpenAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private final List<String> events = new ArrayList<>();
    private BidmadAppOpenAd ad;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(folder.getRoot());
        // Android installs the manifest's start-up provider when the process starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.selterix.flyfflegacy.androidx-startup");
        ad = new BidmadAppOpenAd(RuntimeEnvironment.getApplication(), "z", BidmadAppOpenAd.ORIENTATION_PORTRAIT);
        ad.setAppOpenListener(recorder());
        ad.start();
    }

    /** A listener that records each event by name. */
    private AppOpenListener recorder() {
        return new AppOpenListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onShowAd() { events.add("show"); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onCloseAd() { events.add("close"); }
            @Override public void onExpired() { events.add("expired"); }
        };
    }

    @After
    public void tearDown() {
        ad.end();
        server.stop();
    }

    /** Sends the app to the background and brings it back to the foreground. */
    private void returnToForeground(ActivityController<Activity> controller) {
        controller.pause().stop();
        // Two seconds of main-looper time pass while the app is in the background, before it
        // resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.start().resume();
    }

    @Test
    public void failsThenLoadsOnTheNextReturnToForegroundAndShows() throws Exception {
        // An empty id gives no fill, so the app's first start must report just "fail".
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""));
        // The first started activity creates the ad holder; each start of the app loads.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Waits.until(() -> events.contains("fail"));
        Waits.settle();
        assertEquals(Arrays.asList("fail"), events);

        events.clear();
        // The zone now has a real id, so the next return to the foreground must load.
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        returnToForeground(controller);
        Waits.until(() -> events.contains("load"));
        ad.adShow();
        Waits.until(() -> events.contains("close"));
        // adShow() on the loaded ad yields show and then close, with no extra load or fail in
        // between.
        assertEquals(Arrays.asList("load", "show", "close"), events);
    }

    /** Moves the loader's load time back four hours, past its three-hour expiry. */
    private static void age(Object loader) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, so that class
        // must declare loadTime rather than inherit it.
        java.lang.reflect.Field loadTime = loader.getClass().getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // Example: a load time of t becomes t minus 14,400,000 ms.
        loadTime.setLong(loader, loadTime.getLong(loader) - Duration.ofHours(4).toMillis());
    }

    @Test
    public void expiredAdIsDroppedSoTheNextLoadFetchesAFreshOne() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        // The app's own loads, as a return to the foreground makes them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.adLoad();
        Waits.until(() -> events.contains("load"));
        java.lang.reflect.Field holder = BidmadAppOpenAd.class.getDeclaredField("mBaseAppOpen");
        holder.setAccessible(true);
        age(holder.get(ad));
        // Showing the aged ad reports "expired" instead of "show" and drops it.
        ad.adShow();
        // The next load fetches a fresh ad, so three events are awaited: load, expired, load.
        ad.adLoad();
        Waits.until(() -> events.size() == 3);
        ad.adShow();
        Waits.until(() -> events.contains("close"));
        assertEquals(Arrays.asList("load", "expired", "load", "show", "close"), events);

        // The core loader, used on its own, drops an expired ad the same way.
        events.clear();
        com.prilatec.sdk.appopen.BaseAppOpen core = new com.prilatec.sdk.appopen.BaseAppOpen(activity);
        core.setAdInfo("z");
        core.setAppOpenListener(recorder());
        core.load();
        Waits.until(() -> events.contains("load"));
        age(core);
        core.show();
        core.load();
        Waits.until(() -> events.size() == 3);
        core.show();
        Waits.until(() -> events.contains("close"));
        assertEquals(Arrays.asList("load", "expired", "load", "show", "close"), events);
    }

    @Test
    public void zoneServedThroughTheCoreLoadsWithoutAListener() throws Exception {
        // The first entry has no fill, so any ad that is served must come from the order-2 entry.
        Waits.zone(folder.getRoot(), "two", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, ""),
                Waits.entry(ADS.AD_GOOGLE_ADMOB, 2, 100, "unit"));
        // No listener is set on this ad, so isAdLoaded() and the server's "show" log are the only
        // signs of progress.
        BidmadAppOpenAd silent = new BidmadAppOpenAd(RuntimeEnvironment.getApplication(), "two", BidmadAppOpenAd.ORIENTATION_PORTRAIT);
        silent.start();
        try {
            Robolectric.buildActivity(Activity.class).setup();
            silent.adLoad();
            Waits.until(silent::isAdLoaded);
            silent.adShow();
            Waits.logs(server, "show");
        } finally {
            // Ended in finally so that a failed wait does not leave this second ad running.
            silent.end();
        }
    }
}
