/*
 * Drives ApiClient's JSON command bridge the way the game engine does. request() takes a JSON
 * command plus a target object and method and returns a token. The reply arrives later in
 * UnityPlayer.MESSAGES, as a message whose asyncToken matches that token and whose content is a
 * JSON string. ApiClient, its proxies and StoreKit hold singletons, so reset() clears their
 * s_instance fields and shared statics, and launch() builds an activity and calls init on it.
 * Tests check replies, started intents, server requests and Adjust events, and feed activity
 * results and permission answers back through onActivityResult and onRequestPermissionsResult.
 */
package com.selterix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.server.LocalServer;
import com.selterix.storekit.StoreKit;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import testsupport.Waits;

/** Drives ApiClient as Unity does and reads the replies Unity receives. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    /**
     * The activity from the latest launch; tests read started intents and system services through
     * it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // reset runs before the first launch so that no singleton left by an earlier test keeps
        // its old activity or invite code.
        reset();
        server = LocalServer.start(folder.getRoot());
        activity = launch(new Intent(Intent.ACTION_MAIN));
    }

    /** A new launch of the game: no singleton state survives. */
    private static void reset() throws Exception {
        // Each listed class keeps its singleton in a static s_instance; nulling it by reflection
        // means the next getInstance call cannot return an instance from before.
        for (Class<?> type : new Class<?>[]{ApiClient.class, FacebookProxy.class, GoogleProxy.class, AdopRewardProxy.class, StoreKit.class}) {
            Field instance = type.getDeclaredField("s_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The invite code is static too, and would otherwise carry over between launches.
        ApiClient.sInviteCode = "";
        // Payments start out failing; the purchase test turns them on.
        StoreKit.setPaymentsSucceed(false);
        // Locks MESSAGES the same way reply() does while it scans the list.
        synchronized (UnityPlayer.MESSAGES) {
            UnityPlayer.MESSAGES.clear();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Calls init as the game's activity would, then settles so that work started by init, such as
     * reading the launch intent, finishes before the test continues.
     */
    private Activity launch(Intent intent) {
        Activity launched = Robolectric.buildActivity(Activity.class, intent).setup().get();
        ApiClient.getInstance().init(launched);
        Waits.settle();
        return launched;
    }

    /** Sends a request as Unity does and waits for its reply's content. */
    private JsonObject request(String json) {
        // The token returned here is what reply() matches against each message's asyncToken.
        long token = ApiClient.getInstance().request(json, "NativeApi", "OnResult");
        Waits.until(() -> reply(token) != null);
        return reply(token);
    }

    /**
     * Scans every message, parsing each one. It asserts that at most one matches the token and
     * that the match targets NativeApi.OnResult. It returns that reply's content, or null while no
     * reply has arrived yet.
     */
    private static JsonObject reply(long token) {
        synchronized (UnityPlayer.MESSAGES) {
            JsonObject found = null;
            for (UnityPlayer.Message m : UnityPlayer.MESSAGES) {
                JsonObject params = JsonParser.parseString(m.message).getAsJsonObject();
                if (params.get("asyncToken").getAsLong() == token) {
                    // A second match would mean two replies for one request.
                    assertEquals(null, found);
                    assertEquals("NativeApi", m.gameObject);
                    assertEquals("OnResult", m.method);
                    // content is a string holding JSON, so it is parsed a second time.
                    found = JsonParser.parseString(params.get("content").getAsString()).getAsJsonObject();
                }
            }
            return found;
        }
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void inviteLinkIsBuiltAndItsCodeKeptFromTheLaunchIntent() throws Exception {
        // The reply's link is passed back as a VIEW intent on a fresh launch, as if the invited
        // player had opened it.
        String link = request("{\"cmd\":\"FirebaseDynamicLink\",\"inviteCode\":\"ABC\"}").get("link").getAsString();

        reset();
        Activity invited = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The code is kept both in the static field and in the "pref" shared preferences.
        assertEquals("ABC", ApiClient.sInviteCode);
        assertEquals("ABC", invited.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("sInviteCode", null));
        assertEquals("ABC", request("{\"cmd\":\"FirebaseDynamicLinkReceive\"}").get("inviteCode").getAsString());

        // A second init with another activity is ignored, and the first activity stays.
        ApiClient.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        assertSame(invited, ApiClient.getInstance().getActivity());
        try {
            // A null activity is rejected with IllegalArgumentException.
            ApiClient.getInstance().init(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void badRequestsThrowAndParseRejectionsReplyWithTheMessage() {
        // A JSON array, an object without cmd, and an unknown cmd are each thrown as runtime
        // errors at once rather than answered.
        for (String bad : new String[]{"[1]", "{\"x\":1}", "{\"cmd\":\"Nope\"}"}) {
            try {
                ApiClient.getInstance().request(bad, "NativeApi", "OnResult");
                fail(bad);
            } catch (RuntimeException expected) {
            }
        }
        // A known command that is missing a required property does not throw; it replies result 1
        // with a message naming the property.
        assertEquals(json("{\"result\":1,\"errMsg\":\"'token' 프로퍼티가 유효하지 않습니다.\"}"), request("{\"cmd\":\"SendTracking\"}"));
        // With empty target names the call still returns its token directly.
        assertEquals(2, ApiClient.getInstance().request("{\"cmd\":\"SystemLanguage\"}", "", ""));
        // With nothing open, the back press is not consumed.
        assertEquals(false, ApiClient.getInstance().onBackPressed());
    }

    @Test
    public void immediateCommandsReply() {
        JsonObject language = request("{\"cmd\":\"SystemLanguage\"}");
        assertEquals(0, language.get("result").getAsInt());
        assertEquals(1, language.get("serviceCode").getAsInt());
        assertTrue(request("{\"cmd\":\"NativeClientInfo\"}").has("versionName"));

        request("{\"cmd\":\"Clipboard\",\"text\":\"copied\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(0, request("{\"cmd\":\"OpenMarketReview\"}").get("result").getAsInt());
        // Market review starts a market intent for the game's own package.
        assertEquals(Uri.parse("market://details?id=com.selterix.flyfflegacy"),
                shadowOf(activity.getApplication()).getNextStartedActivity().getData());
        // The target game is not installed: its store page opens, without the account data.
        assertEquals(0, request("{\"cmd\":\"UserTransSend\",\"sendingData\":\"account\"}").get("result").getAsInt());
        // Store-page intents are started from the application, so they are read from its shadow.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.playpark.flyffstar"), store.getData());
        assertEquals(null, store.getStringExtra("encodedSendingData"));
        // Registering a launcher activity for the target package makes it count as installed, so
        // the next UserTransSend launches it and passes the data encoded in the encodedSendingData
        // extra.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.playpark.flyffstar");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.playpark.flyffstar";
        target.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, target);
        request("{\"cmd\":\"UserTransSend\",\"sendingData\":\"account\"}");
        assertEquals("YWNjb3VudA==\n", shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("encodedSendingData"));

        // AuthServerInfo records the user id, and HelpShift then opens an activity whose config
        // extra includes it.
        request("{\"cmd\":\"AuthServerInfo\",\"userId\":\"u7\"}");
        request("{\"cmd\":\"HelpShift\"}");
        // HelpShift starts from the activity itself, so its intent is read from the activity's
        // shadow.
        String config = String.valueOf(shadow.getNextStartedActivity().getSerializableExtra("config"));
        assertTrue(config, config.contains("u7"));
    }

    @Test
    public void storeKitInitProductsAndPurchaseThroughTheGameServer() throws Exception {
        // One purchase request is reused throughout; its url points at the local server's
        // /Purchase path.
        String purchase = "{\"cmd\":\"StoreKitPurchase\",\"productId\":\"gem_100\",\"url\":\"" + server.url()
                + "/Purchase\",\"developerPayload\":\"log-1\",\"userAccessToken\":\"t\",\"serverId\":2,\"accountHeroId\":3}";
        // Before StoreKitInit, a purchase replies result 3.
        assertEquals(3, request(purchase).get("result").getAsInt());

        assertEquals(json("{\"result\":0}"), request("{\"cmd\":\"StoreKitInit\",\"publicKey\":\"key\"}"));
        JsonObject products = request("{\"cmd\":\"StoreKitGetProducts\",\"products\":\"gem_100,gem_500\"}");
        assertEquals("gem_500", products.getAsJsonArray("products").get(1).getAsJsonObject().get("productId").getAsString());

        // After init, with payments failing, the purchase replies 101 and nothing is posted to the
        // game server.
        assertEquals(101, request(purchase).get("result").getAsInt());
        assertTrue(server.requests().isEmpty());

        // With payments succeeding, the receipt is posted to /Purchase with cmd and logId, and the
        // reply carries the purchase data, a non-empty signature and the SKU details.
        StoreKit.setPaymentsSucceed(true);
        JsonObject paid = request(purchase);
        assertEquals(0, paid.get("result").getAsInt());
        assertEquals("log-1", paid.get("logId").getAsString());
        assertTrue(paid.get("purchaseData").getAsString().contains("gem_100"));
        assertNotEquals("", paid.get("dataSignature").getAsString());
        assertTrue(paid.get("skuDetails").getAsString().contains("gem_100"));
        JsonObject posted = json(server.requests().get(0).body);
        assertEquals("Purchase", posted.get("cmd").getAsString());
        assertEquals("log-1", posted.get("logId").getAsString());

        // A server answer with a non-zero result becomes result 1 with the server's errMsg.
        Waits.write(folder.getRoot(), "Purchase", "{\"result\":7,\"errMsg\":\"invalid receipt\"}");
        assertEquals(json("{\"result\":1,\"errMsg\":\"invalid receipt\"}"), request(purchase));
        // An answer without a result verifies nothing: the purchase fails and is not consumed.
        Waits.write(folder.getRoot(), "Purchase", "{\"errMsg\":\"invalid receipt\"}");
        // Here the whole server answer, serialised, becomes the errMsg.
        assertEquals(json("{\"result\":1,\"errMsg\":\"{\\\"errMsg\\\":\\\"invalid receipt\\\"}\"}"), request(purchase));
    }

    @Test
    public void loggingCommandsPostToTheServerAndTrackingReachesAdjust() {
        request("{\"cmd\":\"StatusLogging\",\"url\":\"" + server.url() + "/StatusLogging\",\"ping\":\"30\",\"userId\":\"u1\"}");
        request("{\"cmd\":\"Logging\",\"url\":\"" + server.url() + "/Logging\",\"event\":\"boss\"}");
        // The two posts finish independently, so their order on the server is not fixed, and each
        // body is picked out by its path.
        Waits.until(() -> server.requests().size() == 2);
        String status = server.requests().get(0).path.equals("/StatusLogging") ? server.requests().get(0).body : server.requests().get(1).body;
        String log = server.requests().get(0).path.equals("/Logging") ? server.requests().get(0).body : server.requests().get(1).body;
        // StatusLogging posts form-encoded fields, adding appId to those given in the request.
        assertTrue(status, status.contains("ping=30") && status.contains("userId=u1") && status.contains("appId=com.selterix.flyfflegacy"));
        assertEquals("event=boss", log);

        // A revenue locationId makes the Adjust event carry the value as revenue in USD, and also
        // as the partner parameter "value".
        request("{\"cmd\":\"SendTracking\",\"token\":\"abc\",\"locationId\":\"revenue\",\"value\":\"1.5\"}");
        AdjustEvent event = Adjust.TRACKED.get(Adjust.TRACKED.size() - 1);
        assertEquals(Double.valueOf(1.5), event.revenue);
        assertEquals("USD", event.currency);
        assertEquals("1.5", event.partnerParameters.get("value"));

        AdjustProxy.getInstance().sendTracking("t1");
        AdjustProxy.getInstance().sendTracking("t2", "v2");
        // sendTracking without a value adds no partner parameters; with one, it adds it under
        // "value".
        AdjustEvent plain = Adjust.TRACKED.get(Adjust.TRACKED.size() - 2);
        AdjustEvent valued = Adjust.TRACKED.get(Adjust.TRACKED.size() - 1);
        assertEquals("t1", plain.eventToken);
        assertTrue(plain.partnerParameters.isEmpty());
        assertEquals("v2", valued.partnerParameters.get("value"));
    }

    @Test
    public void loginsAnswerThroughActivityResults() {
        // Login replies come only after the started activity returns, so the waiting request()
        // helper cannot be used; the token is kept, and reply() is read after onActivityResult.
        long facebook = ApiClient.getInstance().request("{\"cmd\":\"LoginWithFacebook\"}", "NativeApi", "OnResult");
        Waits.settle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // onActivityResult returns true when it handles the request code.
        assertTrue(ApiClient.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "fb-user")));
        assertEquals(json("{\"result\":0,\"token\":\"fb-token\",\"userId\":\"fb-user\"}"), reply(facebook));

        long google = ApiClient.getInstance().request("{\"cmd\":\"LoginWithGoogle\"}", "NativeApi", "OnResult");
        Waits.settle();
        started = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled Google login replies 101.
        assertTrue(ApiClient.getInstance().onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null));
        assertEquals(101, reply(google).get("result").getAsInt());

        google = ApiClient.getInstance().request("{\"cmd\":\"LoginWithGoogle\"}", "NativeApi", "OnResult");
        Waits.settle();
        started = shadowOf(activity).getNextStartedActivityForResult();
        ApiClient.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-user").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
        assertEquals(json("{\"result\":0,\"token\":\"g-token\",\"userId\":\"g-user\"}"), reply(google));
        // An unknown request code is not handled, so it returns false.
        assertEquals(false, ApiClient.getInstance().onActivityResult(1, Activity.RESULT_OK, null));
    }

    @Test
    public void storagePermissionIsAskedForAndTheAnswerReplied() {
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without the permission, AccessAuthority asks for it with MY_PERMISSIONS_REQUEST_STORAGE
        // and holds its reply until the answer comes back.
        long asked = ApiClient.getInstance().request("{\"cmd\":\"AccessAuthority\"}", "NativeApi", "OnResult");
        assertEquals(ApiClient.MY_PERMISSIONS_REQUEST_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // On denial this returns false, and the pending request replies 1.
        assertEquals(false, ApiClient.getInstance().onRequestPermissionsResult(ApiClient.MY_PERMISSIONS_REQUEST_STORAGE,
                storage, new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(1, reply(asked).get("result").getAsInt());

        long retried = ApiClient.getInstance().request("{\"cmd\":\"AccessAuthorityRetry\"}", "NativeApi", "OnResult");
        // The grant is also recorded on the application's shadow, so the final AccessAuthority
        // sees the permission as held and replies 0 at once.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        ApiClient.getInstance().onRequestPermissionsResult(ApiClient.MY_PERMISSIONS_REQUEST_STORAGE, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, reply(retried).get("result").getAsInt());
        assertEquals(0, request("{\"cmd\":\"AccessAuthority\"}").get("result").getAsInt());
    }

    @Test
    public void fyberOfferwallOpensOnlyOnceStarted() {
        // Without userId and securityToken, FyberInit replies 1; with them it replies 0.
        assertEquals(1, request("{\"cmd\":\"FyberInit\",\"appId\":\"app\"}").get("result").getAsInt());
        assertEquals(0, request("{\"cmd\":\"FyberInit\",\"appId\":\"app\",\"userId\":\"u\",\"securityToken\":\"s\"}").get("result").getAsInt());
        assertEquals(0, request("{\"cmd\":\"FyberOfferWall\"}").get("result").getAsInt());
        // The offer wall activity receives the appId given to init.
        assertEquals("app", shadowOf(activity).getNextStartedActivity().getStringExtra("appId"));
    }

    @Test
    public void inviteRewardRepliesWithTheGameServersAnswer() throws Exception {
        // The code came with an earlier launch; this launch has none of its own.
        reset();
        // This launch carries the invite link, so its code is saved in the preferences. reset
        // clears only statics, not preferences, so the next launch, which has no link, still finds
        // the code.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://selterix.page.link/?link=https%3A%2F%2Fselterix.com%2Finvite%3FinviteCode%3DABC")));
        reset();
        launch(new Intent(Intent.ACTION_MAIN));
        Waits.write(folder.getRoot(), "Invite", "{\"result\":5,\"errMsg\":\"already rewarded\"}");
        // The reward request posts inviteCode and userId without cmd, and relays the server's
        // answer unchanged.
        JsonObject answer = request("{\"cmd\":\"FirebaseDynamicLinkReward\",\"url\":\"" + server.url() + "/Invite\",\"userId\":\"u1\"}");
        assertEquals(json("{\"result\":5,\"errMsg\":\"already rewarded\"}"), answer);
        JsonObject posted = json(server.requests().get(0).body);
        assertEquals("ABC", posted.get("inviteCode").getAsString());
        assertEquals("u1", posted.get("userId").getAsString());
        assertEquals(false, posted.has("cmd"));
    }

    @Test
    public void adopRewardLoadsAndShowsAZoneNotYetLoaded() throws Exception {
        // A preload that fails before any show has nobody waiting for its report. An uncaught error
        // would end the app on Android; here it fails the test.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError(e);
        });
        // Preloading a missing zone still replies result 0 at once; its failure comes later, with
        // no one waiting for it.
        assertEquals(json("{\"result\":0}"), request("{\"cmd\":\"AdopReward\",\"zoneId\":\"missing\",\"loadOnly\":true}"));
        Waits.settle();
        Waits.zone(folder.getRoot(), "rz", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        assertEquals(json("{\"result\":0}"), request("{\"cmd\":\"AdopReward\",\"zoneId\":\"rz\",\"loadOnly\":true}"));
        Waits.settle();
        // The shown ad is used up: with its reload failing, the next show loads and fails.
        Waits.write(folder.getRoot(), "rz", "{\"command\":\"fail\"}");
        // A preloaded zone shows at once; a zone not yet loaded loads, then shows.
        assertEquals(json("{\"result\":0,\"isCompleted\":true}"), request("{\"cmd\":\"AdopReward\",\"zoneId\":\"rz\"}"));
        Waits.settle();
        // No ad is loaded for rz now, so the show loads against the failing list and replies with
        // errMsg onFailedAd.
        assertEquals(json("{\"result\":1,\"errMsg\":\"onFailedAd\"}"), request("{\"cmd\":\"AdopReward\",\"zoneId\":\"rz\"}"));
        Waits.zone(folder.getRoot(), "rz", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        Waits.zone(folder.getRoot(), "new", Waits.entry(ADS.AD_GOOGLE_ADMOB, 1, 100, "unit"));
        // The show for zone "new" is kept as a token without waiting, so a preload request can
        // arrive before its reply.
        long show = ApiClient.getInstance().request("{\"cmd\":\"AdopReward\",\"zoneId\":\"new\"}", "NativeApi", "OnResult");
        // A preload arriving while the show waits leaves the show's reply in place.
        assertEquals(json("{\"result\":0}"), request("{\"cmd\":\"AdopReward\",\"zoneId\":\"rz\",\"loadOnly\":true}"));
        Waits.until(() -> reply(show) != null);
        assertEquals(json("{\"result\":0,\"isCompleted\":true}"), reply(show));
    }
}
