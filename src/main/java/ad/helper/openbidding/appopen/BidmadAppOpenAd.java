/*
 * Ties an app-open ad to the app's lifecycle. start() registers this object for per-activity
 * callbacks and as an observer of the process lifecycle, and end() removes both registrations. The
 * ad loader is created on the first activity start after start(), seeded with the zone id, CUID,
 * orientation, listener and child-directed flag held here; after that it only has its activity
 * swapped as activities start or resume. When the process comes to the foreground the loader is
 * asked to load, and every lifecycle event is passed on to the lifecycle listener if one is set.
 */
package ad.helper.openbidding.appopen;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.prilatec.sdk.appopen.AppOpenLifecycleListener;
import com.prilatec.sdk.appopen.AppOpenListener;

public class BidmadAppOpenAd implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final Application mApplication;
    /**
     * Null until the first onActivityStarted after start(). Every method checks it, so adLoad and
     * adShow do nothing before then and isAdLoaded returns false.
     */
    private BaseAppOpen           mBaseAppOpen = null;
    private boolean         mIsChildDirected = false;

    private String          mZoneId = null;
    private String          mCuid   = null;
    private int             mOrientation;

    private AppOpenListener mAppOpenListener = null;
    private AppOpenLifecycleListener mAppOpenLifecycleListener = null;

    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    public BidmadAppOpenAd(Application application, String zoneId, int orientation) {
        mApplication = application;
        mZoneId = zoneId;
        mOrientation = orientation;
    }

    /**
     * The flag reaches the loader only when onActivityStarted creates it, so calling this later
     * does not change an existing loader.
     */
    public void setChildDirected(boolean isChild) {
        mIsChildDirected = isChild;
    }

    public void setAppOpenListener(AppOpenListener listener) {
        mAppOpenListener = listener;
    }

    /**
     * Read on every callback, unlike the other settings, so it can be set or replaced at any time.
     */
    public void setAppOpenLifecycleListener(AppOpenLifecycleListener appOpenLifecycleListener) {
        mAppOpenLifecycleListener = appOpenLifecycleListener;
    }

    public void setCUID(String cuid) {
        mCuid = cuid;
    }

    /**
     * Nothing else happens without this call: no callbacks arrive, no loader is created, and
     * adLoad/adShow stay no-ops.
     */
    public void start() {
        mApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * The loader is kept, so a later start() reuses it instead of creating a new one.
     */
    public void end() {
        mApplication.unregisterActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    public void adLoad() {
        OBHLog.write("AppOpenManager", "adLoad");
        if(mBaseAppOpen != null) {
            OBHLog.write("AppOpenManager", "adLoad Call");
            mBaseAppOpen.load();
        }
    }

    public boolean isAdLoaded() {
        OBHLog.write("AppOpenManager", "isAdLoaded");
        if(mBaseAppOpen != null) {
            OBHLog.write("AppOpenManager", "isAdLoaded Call");
            return mBaseAppOpen.isLoaded();
        }
        return false;
    }

    public void adShow() {
        OBHLog.write("AppOpenManager", "adShow");
        // If nothing is loaded yet, this neither shows an ad nor starts a load.
        if(mBaseAppOpen != null && mBaseAppOpen.isLoaded()) {
            OBHLog.write("AppOpenManager", "adShow Call");
            mBaseAppOpen.show();
        }
    }

    /**
     * Process-level ON_START rather than a per-activity event, so it fires when the app as a whole
     * becomes visible. If the loader does not exist yet, no load is made, but the listener is
     * still told.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (mBaseAppOpen != null) {
            OBHLog.write("AppOpenManager", "mBaseAppOpen start show");
            mBaseAppOpen.load();
        }

        OBHLog.write("AppOpenManager", "onStart bidmad");
        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityForGround();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        OBHLog.write("AppOpenManager", "created Activity.");

        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        OBHLog.write("AppOpenManager", "started Activity.");


        // The first started activity builds the loader and copies the stored settings into it. The
        // else branch only keeps the loader pointed at the activity now in front.
        if (mBaseAppOpen == null) {
            OBHLog.write("AppOpenManager", "create mBaseAppOpen.");
            mBaseAppOpen = new BaseAppOpen(activity);

            mBaseAppOpen.setAdInfo(mZoneId);

            mBaseAppOpen.setCUID(mCuid);
            mBaseAppOpen.setOrientation(mOrientation);
            mBaseAppOpen.setAppOpenListener(mAppOpenListener);
            mBaseAppOpen.setChildDirected(mIsChildDirected);

        } else if (mBaseAppOpen != null) {
            mBaseAppOpen.setActivity(activity);
        }

        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        OBHLog.write("AppOpenManager", "resumed Activity.");

        // Keeps the loader's activity current when an activity resumes without a new start.
        if (mBaseAppOpen != null) {
            mBaseAppOpen.setActivity(activity);
        }

        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        OBHLog.write("AppOpenManager", "onActivityPaused.");

        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        OBHLog.write("AppOpenManager", "onActivityStopped.");

        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        OBHLog.write("AppOpenManager", "onActivitySaveInstanceState.");

        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        OBHLog.write("AppOpenManager", "onActivityDestroyed.");

        if (mAppOpenLifecycleListener != null) {
            mAppOpenLifecycleListener.onActivityDestroyed(activity);
        }
    }
}
