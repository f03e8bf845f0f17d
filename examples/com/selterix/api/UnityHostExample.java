package com.selterix.api;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.PrivateCalls.call;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import ad.helper.openbidding.interstitial.UnityInterstitial;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.prilatec.server.LocalServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Plays Unity's part: launches the game's activity (with the invite link in -Dlink, if given),
 * calls ApiClient.init, sends each JSON line of -Drequests=<file> through request(line,
 * "NativeApi", "OnResult") and prints every UnitySendMessage. The server stand-in runs on the
 * folder -Dads=<dir>; "${server}" in a request line is its address. Then it loads and shows
 * the interstitial zone -Dinterstitial through UnityInterstitial, as Unity's ad plug-in does.
 * After each request it answers what the request opened, as the person and the rest of Unity's
 * activity do: a sign-in screen signs in as -Dsignin=<user> (or -Dsignin=cancel cancels), a
 * storage permission dialog is answered -Dstorage=grant|deny; the answer goes to ApiClient.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Pumps the main looper every 20 ms for about millis, so posted results and UnitySendMessage
     * calls are delivered.
     */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Robolectric keeps returning the last permission request, so this remembers the one already
     * answered. Without it, the same dialog would be answered again after every later request
     * line.
     */
    private static ShadowActivity.PermissionsRequest s_answeredRequest = null;

    /** Answers a sign-in screen or a permission dialog the last request opened, if any. */
    private static void answerWhatOpened(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Each call takes the next started-for-result screen off the queue, so one screen is
        // answered at most once per call.
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        // No screen gives "", which matches neither sign-in action.
        String action = screen == null ? "" : screen.intent.getAction();
        if (LoginManager.ACTION_LOGIN.equals(action) || GoogleSignIn.ACTION_SIGN_IN.equals(action)) {
            String user = System.getProperty("signin", "player1");
            Intent data = null;
            // With "cancel", data stays null and the result below becomes RESULT_CANCELED.
            if (user.equals("cancel")) {
                System.out.println("person   cancels " + action);
            } else if (LoginManager.ACTION_LOGIN.equals(action)) {
                System.out.println("person   logs in to Facebook as " + user);
                data = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-" + user)
                        .putExtra(LoginManager.EXTRA_USER_ID, user);
            } else {
                System.out.println("person   signs in to Google as " + user);
                data = new Intent().putExtra(GoogleSignIn.EXTRA_ID, user)
                        .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token-" + user);
            }
            // The result code follows data: null is RESULT_CANCELED, anything else RESULT_OK.
            ApiClient.getInstance().onActivityResult(screen.requestCode,
                    data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null && asked != s_answeredRequest) {
            s_answeredRequest = asked;
            // Every value but "deny", including a missing property, grants.
            boolean grant = !System.getProperty("storage", "grant").equals("deny");
            System.out.println("person   " + (grant ? "grants " : "denies ") + String.join(",", asked.requestedPermissions));
            if (grant) {
                // Granted on the application's shadow, so later permission checks in the app see
                // it.
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            }
            ApiClient.getInstance().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
    }

    @Test
    public void run() throws Exception {
        LocalServer server = LocalServer.start(new File(System.getProperty("ads", "examples/ads")));
        // An empty link launches with ACTION_MAIN. Otherwise the activity is opened with
        // ACTION_VIEW and the link as data, as an invite link would open it.
        String link = System.getProperty("link", "");
        Intent launch = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        // init gets the already set-up activity and is given 200 ms before the first request.
        ApiClient.getInstance().init(activity);
        run(200);

        File requests = new File(System.getProperty("requests", "examples/unity-requests.jsonl"));
        for (String line : Files.readAllLines(requests.toPath(), StandardCharsets.UTF_8)) {
            // Blank lines in the requests file are skipped.
            if (line.trim().isEmpty()) {
                continue;
            }
            // Every "${server}" in the line becomes the server's address before the request is
            // sent.
            String json = line.replace("${server}", server.url());
            System.out.println("request  " + json);
            // A RuntimeException from request is printed as a rejection and the next line still
            // runs.
            try {
                System.out.println("token    " + ApiClient.getInstance().request(json, "NativeApi", "OnResult"));
            } catch (RuntimeException e) {
                System.out.println("rejected " + e.getMessage());
            }
            // Half a second lets the request open its screen or dialog before it is answered. The
            // next second lets the answer's messages arrive.
            run(500);
            answerWhatOpened(activity);
            run(1000);
        }

        // Unity's ad plug-in drives UnityInterstitial through its private methods.
        String zone = System.getProperty("interstitial", "interstitial-zone");
        // Held as Object because only its private methods are used, through call.
        Object interstitial = UnityInterstitial.getInstance(zone);
        call(interstitial, "setActivity", activity);
        // Both the activity and the context are set before makeInterstitial.
        call(interstitial, "setContext", activity);
        call(interstitial, "makeInterstitial");
        call(interstitial, "setAdInfo", zone);
        call(interstitial, "setAutoReload", false);
        call(interstitial, "load");
        run(1500);
        if ((Boolean) call(interstitial, "isLoaded")) {
            call(interstitial, "show");
            run(500);
        }
        // Counts every message sent to Unity during the whole run, requests and ads alike.
        System.out.println(UnityPlayer.MESSAGES.size() + " messages sent to Unity");
        server.stop();
    }
}
