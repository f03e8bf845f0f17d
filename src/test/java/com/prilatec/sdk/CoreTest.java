/*
 * Exercises ConnectionUtil against LocalServer directly. makeUrl builds a zone-list URL from an
 * AdEntry and a country code, getJSONFromUrl parses the reply or returns null on failure, and
 * send_Log posts a log kind to the server.
 */
package com.prilatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.prilatec.sdk.defined.ADS;
import com.prilatec.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void fetchesTheZoneListThroughMakeUrlAndFailsAsNull() throws Exception {
        Waits.zone(folder.getRoot(), "zone-1", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        AdEntry info = new AdEntry("zone-1");
        info.setAdid("id-1");

        JSONObject list = ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(info, "KR"));
        assertNotNull(list);
        assertEquals("ok", list.getString("command"));
        // The reply holds command "ok" and an ads object in which ad0 is the zone's first entry,
        // with its adtype.
        assertEquals(ADS.AD_GOOGLE_ADMOB, list.getJSONObject("ads").getJSONObject("ad0").getString("adtype"));

        // An unknown zone and a stopped server both come back as null rather than throwing.
        assertNull(ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(new AdEntry("unknown"), "KR")));
        server.stop();
        assertNull(ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(info, "KR")));
    }

    @Test
    public void sendLogReachesTheServerAndToleratesNulls() {
        // A null first argument and a null AdEntry must not throw; both logs still reach the
        // server in order.
        ConnectionUtil.send_Log(null, "interstitial", "load", null);
        ConnectionUtil.send_Log(null, "interstitial", "show", new AdEntry("zone"));
        Waits.logs(server, "load", "show");
    }
}
