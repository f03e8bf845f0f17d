package com.prilatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.prilatec.sdk.defined.ADS;
import com.prilatec.server.LocalServer;

import org.json.JSONObject;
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
import java.util.Collections;
import java.util.List;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AdEntry entry(int order, String price, int weight) {
        AdEntry entry = new AdEntry("zone");
        entry.setOrder(order);
        entry.setPrice(price);
        entry.setWeight(weight);
        return entry;
    }

    @Test
    public void fetchesTheZoneListThroughMakeUrlAndFailsAsNull() throws Exception {
        Waits.zone(folder.getRoot(), "zone-1", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        AdEntry info = new AdEntry("zone-1");
        info.setAdid("id-1");

        JSONObject list = ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(info, "KR"));
        assertNotNull(list);
        assertEquals("ok", list.getString("command"));
        assertEquals(ADS.AD_GOOGLE_ADMOB, list.getJSONObject("ads").getJSONObject("ad0").getString("adtype"));

        assertNull(ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(new AdEntry("unknown"), "KR")));
        server.stop();
        assertNull(ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(info, "KR")));
    }

    @Test
    public void sendLogReachesTheServerAndToleratesNulls() {
        ConnectionUtil.send_Log(null, "interstitial", "load", null);
        ConnectionUtil.send_Log(null, "interstitial", "show", entry(1, "", 100));
        Waits.logs(server, "load", "show");
    }

    @Test
    public void sortsByOrderAndByPriceWithRenumbering() {
        List<AdEntry> list = new ArrayList<>(Arrays.asList(entry(3, "1.0", 100), entry(1, "bad", 100), entry(2, "2.5", 100), entry(4, "1.0", 100)));
        Collections.sort(list, new AdEntry.CompareOrderAsc());
        assertEquals(Arrays.asList(1, 2, 3, 4), orders(list));

        Collections.sort(list, new AdEntry.CompareFPDesc());
        List<AdEntry> ranked = AdEntry.processNewAdList(list);
        assertEquals(Arrays.asList("2.5", "1.0", "1.0", "bad"), prices(ranked));
        assertEquals(Arrays.asList(1, 2, 3, 4), orders(ranked));
    }

    @Test
    public void weightedPickHitsSkipsBlanksAndCanDrawNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdEntry blank = entry(1, "", 0);
        AdEntry hit = entry(2, "", 100);
        AdWeight weight = new AdWeight(activity, Arrays.asList(blank, hit), ADS.ADTYPE.TYPE_INTERSTITIAL.getName());
        assertSame(hit, weight.applyWeight(blank, 0));
        assertNull(new AdWeight(activity, Arrays.asList(blank, entry(2, "", 0)), "interstitial").applyWeight(blank, 0));
        assertEquals(false, AdWeight.isHit(0));
        assertEquals(true, AdWeight.isHit(100));
    }

    private static List<Integer> orders(List<AdEntry> list) {
        List<Integer> out = new ArrayList<>();
        for (AdEntry e : list) out.add(e.getOrder());
        return out;
    }

    private static List<String> prices(List<AdEntry> list) {
        List<String> out = new ArrayList<>();
        for (AdEntry e : list) out.add(e.getPrice());
        return out;
    }
}
