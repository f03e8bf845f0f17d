/*
 * Bridges a Cocos2d-x game to BaseInterstitial, keeping one instance per zone id and reporting ad
 * events through native callbacks that carry the zone id. Calls must come in order: setActivity,
 * then makeInterstitial, which builds the BaseInterstitial from that activity and attaches the
 * listener. Only then can setAdInfo, setCUID, isLoaded, load or show be called. load and show are
 * posted to the activity's UI thread. Auto-reload is a class-wide flag, so setting it through one
 * zone's instance affects every zone.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.util.Log;

import com.prilatec.sdk.interstitial.InterstitialListener;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxInterstitial {
    private Activity activity;
    private BaseInterstitial mInterstitial;
    private String mZoneId;
    private static String LOG_TAG = "Cocos2dxInterstitial";
    private static boolean sAutoReload = true;
    /**
     * Entries are keyed by zone id and never removed, so an instance lives for the rest of the
     * process.
     */
    private static Map<String, Cocos2dxInterstitial> mInstanceMap = new HashMap<>();

    /**
     * These callbacks are declared native, so each is implemented in native code and reached
     * through JNI.
     */
    private native void onLoadAdCb(String adInfo);

    private native void onShowAdCb(String adInfo);

    private native void onFailedAdCb(String adInfo);

    private native void onCloseAdCb(String adInfo);

    public Cocos2dxInterstitial(String zoneId) {
        mZoneId = zoneId;
    }

    public static Cocos2dxInterstitial getInstance(String zoneId){
        OBHLog.write(LOG_TAG, "cocos2dx call getInstance");
        // A repeated zone id returns the same object, so its activity and BaseInterstitial carry
        // over between calls.
        if (mInstanceMap.containsKey(zoneId))
            return mInstanceMap.get(zoneId);
        else {
            Cocos2dxInterstitial interstitial = new Cocos2dxInterstitial(zoneId);
            mInstanceMap.put(zoneId, interstitial);
            return interstitial;
        }
    }

    private void setActivity(Activity activity) {
        OBHLog.write(LOG_TAG, "cocos2dx call setActivity");
        this.activity = activity;
    }

    private void makeInterstitial() {
        OBHLog.write(LOG_TAG, "cocos2dx call makeInterstitial");
        // Each call builds a fresh BaseInterstitial, so setAdInfo and setCUID must be applied
        // again after it.
        mInterstitial = new BaseInterstitial(activity);
        OBHLog.write(LOG_TAG, "InterstitialListener");
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onLoadAd() {
                Log.e("bidmad", "onLoadAd");
                onLoadAdCb(mZoneId);
            }

            @Override
            public void onShowAd() {
                Log.e("bidmad", "onShowAd");
                onShowAdCb(mZoneId);
                // With auto-reload on, the next load is posted to the UI thread right after the
                // show event reaches native code.
                if (sAutoReload) load();
            }

            @Override
            public void onFailedAd() {
                Log.e("bidmad", "onFailedAd");
                onFailedAdCb(mZoneId);
            }

            @Override
            public void onCloseAd() {
                Log.e("bidmad", "onCloseAd");
                onCloseAdCb(mZoneId);
            }
        };

        mInterstitial.setInterstitialListener(listener);
    }

    private void setAdInfo(String adInfo) {
        OBHLog.write(LOG_TAG, "cocos2dx call setAdInfo");
        mInterstitial.setAdInfo(adInfo);
    }

    private void setCUID(String id) {
        mInterstitial.setCUID(id);
    }

    private void setAutoReload(boolean autoReload){
        sAutoReload = autoReload;
    }

    private boolean isLoaded() {
        OBHLog.write(LOG_TAG, "cocos2dx call isLoaded");
        return mInterstitial.isLoaded();
    }

    private void load() {
        OBHLog.write(LOG_TAG, "cocos2dx call load");
        OBHLog.write(LOG_TAG, "mInterstitial null check : " + (mInterstitial == null));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitial.load();
            }
        });
    }

    private void show() {
        OBHLog.write(LOG_TAG, "cocos2dx call show");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitial.show();
            }
        });
    }
}
