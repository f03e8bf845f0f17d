/*
 * load fetches the zone's list on an io thread and parses its label data. Then, on the main
 * thread, it builds a new WaterFallReward for that list. executeDataTask starts the same waterfall
 * on a list the open-bidding helper already holds. loadStatus moves from IDLE to LOADING when a
 * round starts and returns to IDLE when the round fails or an ad is shown. When no bridge is set,
 * adapter events other than failures are dropped.
 */
package com.prilatec.sdk.reward;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * The core reward ad: fetches the zone's list and hands it to WaterFallReward, which picks and
 * loads the networks. Adapters report through the public callbacks, which go to the waterfall's
 * bridge (mBridgeRewardListener); the bridge owns the cursor and the public listener.
 */
public class BaseReward extends BaseAdLayout {
    private final Activity mActivity;
    /**
     * Device details read at construction; the country, uppercased, goes into the list request.
     */
    private DeviceInfo info;
    private RewardListener mRewardListener = null;
    /**
     * The waterfall of the current round, replaced on every fetch; show goes through it.
     */
    private WaterFallReward mWaterFall;

    /**
     * The zone's entry with zone id, user ids and adid; failures of a whole round are logged
     * against it.
     */
    protected AdEntry adinfo;
    protected AdOption adOpt = new AdOption();
    /**
     * Label data of the last parsed list, set on the io thread during a fetch.
     */
    protected ARPMEntry labelInfo;
    protected String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    protected BridgeRewardListener mBridgeRewardListener;

    /**
     * Network code of the adapter that holds a ready ad, or "-1" when there is none. Adapters set
     * it on load, and new rounds and shows reset it.
     */
    public String nSuccesCode = "-1";
    public ARPMLabel mArpmLabel = new ARPMLabel();

    /**
     * The layout is built on the application context, while the activity is kept for
     * getCurrentActivity, which adapters show on. Device setup runs inside a try, so a failure
     * there is only logged.
     */
    public BaseReward(Activity activity) {
        super(activity.getApplicationContext());
        mActivity = activity;
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            new ARPMLabel.AdidTask(this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseReward initUI error : " + e);
        }
    }

    /**
     * Replaces the entry, dropping any cuid set before; setCUID needs this to run first.
     */
    public void setAdInfo(String zoneId) {
        adinfo = new AdEntry(zoneId);
    }

    public void setCUID(String cuid) {
        adinfo.setCuid(cuid);
    }

    public void setChildDirected(boolean enable) {
        adOpt.setChildDirected(enable);
    }

    public void setMute(boolean mute) {
        adOpt.setMute(mute);
    }

    public void setUserId(String userId) {
        adOpt.setUserId(userId);
    }

    public void setRewardListener(RewardListener listener) {
        mRewardListener = listener;
    }

    public RewardListener getRewardListener() {
        return mRewardListener;
    }

    /** IDLE starts a fetch; LOADING does nothing; LOADED reports the ready ad again. */
    public void load() {
        // Direct mode is turned off so an adapter that loads reports the load instead of showing
        // the ad at once.
        adOpt.setDirect(false);
        if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
            loadStatus = ADS.LOADSTATUS.LOADING.getName();
            Observable.fromCallable(() -> {
                // An advertising id that cannot be read is sent as an empty string, and the fetch
                // goes on.
                String adid = "";
                try {
                    adid = Common.getADID(getContext());
                } catch (Exception e) {
                    LogUtil.write_Log("", "BaseReward Adid Check Fail : " + e.getMessage());
                }
                adinfo.setAdid(adid);
                JSONObject json = ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()));
                // A missing response or a command other than ok fails the round through the error
                // handler below.
                if (json == null || !"ok".equals(json.optString("command"))) {
                    throw new Exception("BaseReward list fetch failed");
                }
                labelInfo = mArpmLabel.labelInfoParsing(json);
                return json;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(json -> {
                        // Each successful fetch starts a fresh waterfall with no network marked
                        // ready.
                        nSuccesCode = "-1";
                        mWaterFall = new WaterFallReward(this, json);
                        mWaterFall.load();
                    }, error -> {
                        LogUtil.write_Log("", "BaseReward load onError : " + error);
                        // A null entry makes loadFailed end the round instead of falling back.
                        loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
                    });
        } else if (isLoaded() && mBridgeRewardListener != null) {
            mBridgeRewardListener.loadAd(adinfo);
        }
    }

    /** Runs the waterfall on a list the open-bidding helper already fetched. */
    public void executeDataTask(ad.helper.openbidding.reward.BaseReward helper, AdEntry entry, JSONObject json) {
        // The helper's zone, adid and cuid replace the current entry. Status is set to LOADING
        // directly, whatever it was.
        setAdInfo(entry.getZoneid());
        adinfo.setAdid(entry.getAdid());
        adinfo.setCuid(entry.getCuid());
        loadStatus = ADS.LOADSTATUS.LOADING.getName();
        nSuccesCode = "-1";
        labelInfo = mArpmLabel.labelInfoParsing(json);
        mWaterFall = new WaterFallReward(this, json, helper);
        mWaterFall.load();
    }

    public void show() {
        if (mWaterFall != null) {
            mWaterFall.show();
        }
    }

    public boolean isLoaded() {
        return loadStatus.equals(ADS.LOADSTATUS.LOADED.getName());
    }

    /** The open-bidding helper's result for its entry: a load, or a failure to fall back from. */
    public void processCallResult(String msg, AdEntry entry) {
        // Only the load type counts as success; any other message is passed on as the failure type
        // for the entry.
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(msg)) {
            loadAd(entry);
        } else {
            loadFailed(msg, entry);
        }
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    public void loadAd(AdEntry entry) {
        if (mBridgeRewardListener != null) {
            mBridgeRewardListener.loadAd(entry);
        }
    }

    public void showAd(AdEntry entry) {
        // Showing ends the round: status returns to IDLE and nSuccesCode to "-1", so the next load
        // fetches a new list.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), entry);
        if (mBridgeRewardListener != null) {
            mBridgeRewardListener.showAd();
        }
    }

    /** A failed list fetch (no entry) ends the round here; an entry's failure goes to the waterfall. */
    public void loadFailed(String type, AdEntry entry) {
        // This path is also taken when no bridge is set, so the failure still reaches the public
        // listener with the zone id.
        if (entry == null || mBridgeRewardListener == null) {
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), type, adinfo);
            if (mRewardListener != null) {
                mRewardListener.onFailedAd(adinfo.getZoneid());
            }
            return;
        }
        // Logged with the failing entry before the bridge handles it.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), type, entry);
        mBridgeRewardListener.loadFailed(type, entry);
    }

    /**
     * Opened and closed are only forwarded; they are not logged here.
     */
    public void loadOpened(AdEntry entry) {
        if (mBridgeRewardListener != null) mBridgeRewardListener.loadOpened();
    }

    public void loadClosed(AdEntry entry) {
        if (mBridgeRewardListener != null) mBridgeRewardListener.loadClosed();
    }

    /**
     * Click, complete and skip are each logged with the adapter's entry before being forwarded.
     */
    public void loadClicked(AdEntry entry) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), entry);
        if (mBridgeRewardListener != null) mBridgeRewardListener.loadClicked();
    }

    public void loadCompleted(AdEntry entry) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), entry);
        if (mBridgeRewardListener != null) mBridgeRewardListener.loadCompleted();
    }

    public void loadSkipped(AdEntry entry) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), entry);
        if (mBridgeRewardListener != null) mBridgeRewardListener.loadSkipped();
    }
}
