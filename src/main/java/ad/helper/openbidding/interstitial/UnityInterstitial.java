/*
 * Bridges a Unity game to BaseInterstitial, keeping one instance per zone id. Each ad event goes
 * to the "BidmadManager" Unity object through UnitySendMessage, with the zone id as the message.
 * The activity must be set before makeInterstitial, which builds the BaseInterstitial from it.
 * Every other call needs makeInterstitial to have run first. Auto-reload is a class-wide flag
 * shared by every zone.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.interstitial.InterstitialListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class UnityInterstitial {
    private Activity activity;
    private Context context;
    private BaseInterstitial mInterstitial;
    private String mZoneId;
    private static String LOG_TAG = "UnityInterstitial";
    private static boolean sAutoReload = true;
    /**
     * Entries are never removed, so a repeated zone id gets back the same instance with its
     * BaseInterstitial and listener.
     */
    private static Map<String, UnityInterstitial> mInstanceMap = new HashMap<>();

    public UnityInterstitial(String zoneId) {
        mZoneId = zoneId;
    }

    public static UnityInterstitial getInstance(String zoneId) {
        OBHLog.write(LOG_TAG,"UnityAdView getInstance");

        if (mInstanceMap.containsKey(zoneId))
            return mInstanceMap.get(zoneId);
        else {
            UnityInterstitial instance = new UnityInterstitial(zoneId);
            mInstanceMap.put(zoneId, instance);
            return instance;
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void makeInterstitial() {
        OBHLog.write(LOG_TAG,"UnityInterstitial - makeInterstitial Start ");
        // The null check makes repeat calls harmless: the first BaseInterstitial and listener
        // stay, and an activity set later is not picked up.
        if (mInterstitial == null) {
            mInterstitial = new BaseInterstitial(activity);
            InterstitialListener interstitialListener = new InterstitialListener() {

                @Override
                public void onLoadAd() {
                    // These method names must match methods on the BidmadManager Unity object,
                    // which receive the zone id string.
                    UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialLoad", mZoneId);
                }

                @Override
                public void onShowAd() {
                    UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialShow", mZoneId);
                    // When auto-reload is on, the next load starts inside the show event, on
                    // whatever thread delivered that event.
                    if (sAutoReload) load();
                }

                @Override
                public void onFailedAd() {
                    UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialFail", mZoneId);
                }

                @Override
                public void onCloseAd() {
                    UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialClose", mZoneId);
                }
            };
            mInterstitial.setInterstitialListener(interstitialListener);
        }
    }

    private void setAdInfo(String adInfo) {
        mInterstitial.setAdInfo(adInfo);
    }

    private void setCUID(String id) {
        mInterstitial.setCUID(id);
    }

    private void start() {
        mInterstitial.start();
    }

    private void setChildDirected(boolean childDirected) {
        mInterstitial.setChildDirected(childDirected);
    }

    private void setAutoReload(boolean autoReload) {
        sAutoReload = autoReload;
    }

    private void load() {
        mInterstitial.load();
    }

    /**
     * The show is posted through context cast to Activity, so setContext must have been given an
     * Activity or the cast throws ClassCastException. The separately set activity field is not
     * used here.
     */
    private void show() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OBHLog.write(LOG_TAG,"runOnUiThread");
                mInterstitial.show();
            }
        });
    }

    private boolean isLoaded() {
        return mInterstitial.isLoaded();
    }
}
