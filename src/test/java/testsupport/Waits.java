package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilatec.server.LocalServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Waiting for background work and building ad lists for the server stand-in. */
public final class Waits {
    private Waits() {}

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void until(BooleanSupplier condition) {
        // Wall-clock deadline. The looper is idled before each check, so main-thread results of
        // background work can arrive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short pause gives background threads time to progress before the next idle.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets pending background work and its main-thread results run. */
    public static void settle() {
        // Fifteen rounds of 20 ms give about 300 ms; work that takes longer is not waited for.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One ad-list entry: network id, order, weight and ad code. */
    public static JSONObject entry(String adtype, int order, int weight, String adcode) throws Exception {
        // pubid, areaidx and advidx come from order; for example, order 2 gives "102", "area2" and
        // "adv2".
        return new JSONObject().put("adtype", adtype).put("order", order).put("adweight", weight)
                .put("adcode", adcode).put("pubid", "10" + order).put("areaidx", "area" + order)
                .put("advidx", "adv" + order).put("width", "320").put("height", "50");
    }

    /** Writes the zone's ad list into the server's folder. */
    public static void zone(File dir, String zoneId, JSONObject... entries) throws Exception {
        JSONObject ads = new JSONObject();
        // Keys run ad0, ad1 and so on, in argument order.
        for (int i = 0; i < entries.length; i++) {
            ads.put("ad" + i, entries[i]);
        }
        write(dir, zoneId, new JSONObject().put("command", "ok").put("ads", ads).toString());
    }

    public static void write(File dir, String name, String text) throws IOException {
        // The file is named after the zone, such as z1.json, and an existing file is overwritten.
        Files.write(new File(dir, name + ".json").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits until the server has received the given log types in order (others may come between). */
    public static void logs(LocalServer server, String... types) {
        until(() -> containsInOrder(server, types));
    }

    private static boolean containsInOrder(LocalServer server, String... types) {
        // Matches a subsequence. For example, wanting [a, c] passes on [a, b, c], but wanting [c,
        // a] does not.
        int i = 0;
        for (String t : server.logTypes()) {
            if (i < types.length && types[i].equals(t)) {
                i++;
            }
        }
        return i == types.length;
    }
}
