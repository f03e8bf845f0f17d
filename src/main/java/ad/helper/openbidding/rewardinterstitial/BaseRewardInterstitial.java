/*
 * Keeps a state machine for a rewarded interstitial: IDLE, then LOADING during the fetch, then
 * LOADED, then back to IDLE on show or failure. The list is fetched on an io thread; on the main
 * thread the request is logged, the weight is drawn and the entry is handed to
 * RewardInterstitialGoogleAdMob. That class reports back through loadAd, showAd, loadFailed,
 * loadCompleted, loadSkipped and loadClose. Each of these logs through ConnectionUtil and tells
 * the RewardListener the zone. setAdInfo must be called before load.
 */
package ad.helper.openbidding.rewardinterstitial;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * An AdMob rewarded interstitial: fetches the zone's list and, when the weight draw hits, loads its
 * AdMob entry of lowest order. There is no core rewarded-interstitial waterfall, so a list without
 * an AdMob entry fails.
 */
public class BaseRewardInterstitial extends BaseAdLayout {
    /**
     * The activity is kept for showing, while the layout itself is built on the application
     * context.
     */
    private final Activity mActivity;
    private DeviceInfo info;
    private RewardListener mRewardListener = null;
    private RewardInterstitialGoogleAdMob AdNetworkGoogleAdMob = null;
    /**
     * The state is stored as the LOADSTATUS name string and compared by equals.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    protected AdEntry adinfo;
    protected AdOption adOpt = new AdOption();
    /**
     * Reset to "-1" at each fetch and each show; show acts only when this equals the AdMob code.
     */
    protected String nSuccesCode = "-1";

    public BaseRewardInterstitial(Activity activity) {
        super(activity.getApplicationContext());
        mActivity = activity;
        // Device details are read once here; the fetch uses its country.
        info = new DeviceInfo(getContext());
        info.getDeviceInfo();
    }

    public void setAdInfo(String zoneId) {
        // Replaces the whole entry, dropping any CUID set before; setCUID writes into this entry,
        // so it must come after.
        adinfo = new AdEntry(zoneId);
    }

    public void setCUID(String cuid) {
        adinfo.setCuid(cuid);
    }

    public void setChildDirected(boolean isChild) {
        adOpt.setChildDirected(isChild);
    }

    public void setMute(boolean isMute) {
        adOpt.setMute(isMute);
    }

    public void setRewardListener(RewardListener listener) {
        mRewardListener = listener;
    }

    private String log() {
        return ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName();
    }

    /** IDLE starts a fetch; LOADING does nothing; LOADED reports the ready ad again. */
    public void load() {
        // Direct mode off: a loaded ad is reported through loadAd, not shown at once.
        adOpt.setDirect(false);
        if (!loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
            if (isLoaded()) {
                // A repeat load while LOADED fires onLoadAd again without a second load log,
                // because loadAd logs only on the transition.
                loadAd();
            }
            return;
        }
        // Set before the async fetch starts, so a second load during the fetch just returns.
        loadStatus = ADS.LOADSTATUS.LOADING.getName();
        Observable.fromCallable(() -> {
            String adid = "";
            try {
                // If the ADID cannot be read, the empty string is used and the fetch still goes
                // ahead.
                adid = Common.getADID(getContext());
            } catch (Exception e) {
                OBHLog.write("AdmobOpenBiddingHeler", "Adid Check Fail : " + e.getMessage());
            }
            adinfo.setAdid(adid);
            // If admobEntry throws, the error branch below handles it.
            return admobEntry(ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase())));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> {
                    nSuccesCode = "-1";
                    // Every later log of this ad carries the picked entry, as the siblings' adinfo does.
                    adinfo = entry;
                    ConnectionUtil.send_Log(getContext(), log(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
                    // A missed weight draw is logged as a fail and the state returns to IDLE.
                    if (!AdWeight.isHit(adinfo.getWeight())) {
                        loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        return;
                    }
                    AdNetworkGoogleAdMob = new RewardInterstitialGoogleAdMob();
                    AdNetworkGoogleAdMob.loadRewardInterstitial(this, adinfo, adOpt, null);
                }, error -> {
                    OBHLog.write("AdmobOpenBiddingHeler", "BaseRewardInterstitial load error : " + error);
                    // On a fetch error or a list with no AdMob entry, adinfo stays the zone-only
                    // entry from setAdInfo.
                    loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                });
    }

    /**
     * The list's AdMob entry of lowest order, with a uuid of its own fetch and the order-1 entry's
     * area as its real zone; throws when the fetch failed or the list has none.
     */
    private AdEntry admobEntry(JSONObject json) throws Exception {
        // A null reply or any command other than "ok" counts as a failed fetch.
        if (json == null || !"ok".equals(json.optString("command"))) {
            throw new Exception("ad list fetch failed");
        }
        JSONObject ads = json.getJSONObject("ads");
        AdEntry lowest = null;
        String realZoneId = "";
        for (Iterator<String> keys = ads.keys(); keys.hasNext(); ) {
            JSONObject obj = ads.getJSONObject(keys.next());
            // The real zone comes from the order-1 entry of any type. If several have order 1, the
            // last one iterated wins; if none does, it stays "".
            if (obj.optInt("order") == 1) {
                realZoneId = obj.optString("areaidx");
            }
            String adtype = obj.getString("adtype");
            // A strict < keeps the first entry seen when orders tie. Example: with orders 3
            // (other), 2 (AdMob) and 1 (AdMob), the order-1 AdMob entry is picked.
            if ((ADS.AD_GOOGLE_ADMOB.equals(adtype) || ADS.AD_GOOGLE_ADMOB_OB.equals(adtype))
                    && (lowest == null || obj.optInt("order") < lowest.getOrder())) {
                // Zone, ADID and CUID are copied from adinfo, whose ADID was set just before the
                // fetch.
                AdEntry entry = new AdEntry(adinfo.getZoneid());
                entry.setAdid(adinfo.getAdid());
                entry.setCuid(adinfo.getCuid());
                entry.setAdtype(adtype);
                entry.setAdcode(obj.optString("adcode"));
                entry.setAreaidx(obj.optString("areaidx"));
                entry.setAdvidx(obj.optString("advidx"));
                entry.setOrder(obj.optInt("order"));
                entry.setWeight(obj.optInt("adweight"));
                lowest = entry;
            }
        }
        if (lowest == null) {
            throw new Exception("no AdMob entry");
        }
        // Each successful fetch gets a fresh uuid.
        lowest.setUuid(UUID.randomUUID().toString());
        lowest.setRealzoneid(realZoneId);
        return lowest;
    }

    public void show() {
        // Show needs both the AdMob code and a network object; otherwise it does nothing.
        if (ADS.AD_GOOGLE_ADMOB.equals(nSuccesCode) && AdNetworkGoogleAdMob != null) {
            AdNetworkGoogleAdMob.Show();
        }
    }

    public boolean isLoaded() {
        return loadStatus.equals(ADS.LOADSTATUS.LOADED.getName());
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    /**
     * Listeners get null if setAdInfo was never called.
     */
    private String zoneId() {
        return adinfo == null ? null : adinfo.getZoneid();
    }

    protected void loadAd() {
        // The load is logged only on the change into LOADED.
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(getContext(), log(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        }
        if (mRewardListener != null) {
            mRewardListener.onLoadAd(zoneId());
        }
    }

    protected void showAd() {
        // Showing returns the state to IDLE, so the next load fetches a new list.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(), log(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);
        if (mRewardListener != null) {
            mRewardListener.onShowAd(zoneId());
        }
    }

    /**
     * Any failure returns the state to IDLE and is logged with the given type.
     */
    protected void loadFailed(String type) {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(getContext(), log(), type, adinfo);
        if (mRewardListener != null) {
            mRewardListener.onFailedAd(zoneId());
        }
    }

    protected void loadCompleted(AdEntry entry) {
        // The log uses the entry passed in, but the listener still gets the zone from adinfo.
        ConnectionUtil.send_Log(getContext(), log(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), entry);
        if (mRewardListener != null) {
            mRewardListener.onCompleteAd(zoneId());
        }
    }

    protected void loadSkipped(AdEntry entry) {
        ConnectionUtil.send_Log(getContext(), log(), ADS.LOGTYPE.TYPE_SKIP.getName(), entry);
        if (mRewardListener != null) {
            mRewardListener.onSkippedAd(zoneId());
        }
    }

    /**
     * Closing only notifies the listener; it neither logs nor changes state.
     */
    protected void loadClose() {
        if (mRewardListener != null) {
            mRewardListener.onCloseAd(zoneId());
        }
    }
}
