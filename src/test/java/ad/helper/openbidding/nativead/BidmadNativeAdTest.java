/*
 * Checks BidmadNativeAd against a LocalServer that serves zone lists from a temporary folder. A
 * zone's networks are tried by order until one loads. The result reaches NativeListener as short
 * strings in the shared events list, the winning ad is placed in the native layout, and each step
 * is logged to the server. Each test writes its zone, calls load, waits on events, then checks the
 * events, the placed view and the server's log requests.
 */
package ad.helper.openbidding.nativead;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.NativeListener;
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
public class BidmadNativeAdTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    /**
     * Listener callbacks append here in the order they fire; tests poll it and compare it whole,
     * so an extra or missing callback fails the assertion.
     */
    private final List<String> events = new ArrayList<>();
    private BidmadNativeAd ad;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(folder.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The zone id "z" must match the zone each test writes with Waits.zone before calling
        // load.
        ad = new BidmadNativeAd(activity, "z");
        ad.setNativeListener(new NativeListener() {
            @Override public void onLoadAd(String network) { events.add("load " + network); }
            @Override public void onFailedAd() { events.add("fail"); }
            @Override public void onClickAd() { events.add("click"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void otherNetworksFailOverToAGoogleNativeAdPlacedAndClickable() throws Exception {
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_VUNGLE, 1, 100, "app"),
                Waits.entry(ADS.AD_GOOGLE_ADMOB, 2, 100, "unit"));
        // The assertions below read the first four values back as width, height, left margin and
        // top margin: 300, 250, 10 and 20.
        ad.setViewForInteraction(300, 250, 10, 20, 320, 480);
        ad.load();
        // load finishes asynchronously, so block until the listener has reported.
        Waits.until(() -> !events.isEmpty());
        // Vungle at order 1 adds no event of its own; only AdMob at order 2 reports, under its
        // network name.
        assertEquals(Arrays.asList("load Google AdMob"), events);

        FrameLayout layout = ad.getNativeLayout();
        assertEquals(1, layout.getChildCount());
        NativeAdView view = (NativeAdView) layout.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(300, 250, 10, 20), Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));

        // A click on the placed view must reach onClickAd after the load event.
        view.performClick();
        assertEquals(Arrays.asList("load Google AdMob", "click"), events);
        // The server's logs come in this order: a fail, the request, the load, then the click.
        Waits.logs(server, "fail", "req", "load", "click");
        // Every log request shares one non-empty uuid and the same realzoneid, which ties them to
        // this single load.
        String uuid = server.requests().get(0).query.get("uuid");
        assertEquals(false, uuid.isEmpty());
        for (LocalServer.Request log : server.requests()) {
            assertEquals(Arrays.asList(uuid, "area1"), Arrays.asList(log.query.get("uuid"), log.query.get("realzoneid")));
        }
    }

    @Test
    public void zoneWhoseNetworksAllFailReportsFailure() throws Exception {
        // The zone's only entry is Ad Manager with an empty key, so load ends in a single fail and
        // nothing is added to the layout.
        Waits.zone(folder.getRoot(), "z", Waits.entry(ADS.AD_GOOGLE_ADMANAGER, 1, 100, ""));
        ad.load();
        Waits.until(() -> !events.isEmpty());
        assertEquals(Arrays.asList("fail"), events);
        assertEquals(0, ad.getNativeLayout().getChildCount());
    }
}
