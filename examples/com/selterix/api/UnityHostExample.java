package com.selterix.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.prilatec.server.LocalServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Plays Unity's part: launches the game's activity (with the invite link in -Dlink, if given),
 * calls ApiClient.init, sends each JSON line of -Drequests=<file> through request(line,
 * "NativeApi", "OnResult") and prints every UnitySendMessage. The server stand-in runs on the
 * folder -Dads=<dir>; "${server}" in a request line is its address.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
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
        String link = System.getProperty("link", "");
        Intent launch = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        ApiClient.getInstance().init(activity);
        run(200);

        File requests = new File(System.getProperty("requests", "examples/unity-requests.jsonl"));
        for (String line : Files.readAllLines(requests.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String json = line.replace("${server}", server.url());
            System.out.println("request  " + json);
            try {
                System.out.println("token    " + ApiClient.getInstance().request(json, "NativeApi", "OnResult"));
            } catch (RuntimeException e) {
                System.out.println("rejected " + e.getMessage());
            }
            run(1500);
        }
        System.out.println(UnityPlayer.MESSAGES.size() + " messages sent to Unity");
        server.stop();
    }
}
