/*
 * Loading runs in two stages. The list fetch and parse happen on an io thread, and the result is
 * then handled on the main thread, where the waterfall runs. nFailCount is the cursor into adList
 * and adinfo is the entry being tried; loadFailed advances both, and callAdNetwork reads a cursor
 * of 0 as "weighted pick still due". loadStatus stays LOADING from load until an ad loads or every
 * entry has failed, so load calls made in between are ignored.
 */
package com.prilatec.sdk.nativead;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The native ad: fetches the zone's list, sorts it by order, picks by weight and falls back down
 * the list. Google entries (AdMob, Ad Manager) serve native ads; any other network fails over to
 * the next entry. The ad's view is placed in this layout where setViewForInteraction put it.
 */
public class BaseNativeAd extends BaseAdLayout {
    /**
     * The activity handed to AdWeight when the weighted pick is made.
     */
    private final Activity mActivity;
    /**
     * Device details read once at construction; the country, uppercased, goes into the list
     * request.
     */
    private final DeviceInfo info;
    /**
     * Mute and child-directed flags, applied to the global Mobile Ads settings when a Google entry
     * is requested.
     */
    private final AdOption adOpt = new AdOption();
    private NativeListener mNativeListener = null;
    /**
     * Before a fetch, the entry that holds the zone id and user ids. During the waterfall, the
     * entry being tried, which every log call reports.
     */
    private AdEntry adinfo;
    /**
     * Entries of the last successful fetch, sorted by order; the list is empty until then.
     */
    private List<AdEntry> adList = new ArrayList<>();
    /**
     * Index in adList of the entry being tried. A value of 0 also marks that the weighted pick has
     * not been made yet.
     */
    private int nFailCount = 0;
    /**
     * Set to IDLE or LOADING here and compared by name with equals.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    /**
     * Holds width, height, left, top, containerWidth and containerHeight at indices 0 to 5; null
     * means no placement was set.
     */
    private int[] interaction;

    /**
     * Device info is read at construction so the country is ready for the first load.
     */
    public BaseNativeAd(Activity activity) {
        super(activity);
        mActivity = activity;
        info = new DeviceInfo(activity);
        info.getDeviceInfo();
    }

    public BaseNativeAd(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = activity;
        info = new DeviceInfo(activity);
        info.getDeviceInfo();
    }

    /**
     * Replaces the whole entry, so a cuid set earlier is lost. Call this before setCUID and load.
     */
    public void setAdInfo(String zoneId) {
        adinfo = new AdEntry(zoneId);
    }

    public void setNativeListener(NativeListener listener) {
        mNativeListener = listener;
    }

    public void setChildDirected(boolean childDirected) {
        adOpt.setChildDirected(childDirected);
    }

    public void setMute(boolean mute) {
        adOpt.setMute(mute);
    }

    /**
     * Needs setAdInfo to have run first, since adinfo is null until then.
     */
    public void setCUID(String cuid) {
        adinfo.setCuid(cuid);
    }

    /** Size and position of the ad's view, in the units of a container of the given size. */
    public void setViewForInteraction(int width, int height, int left, int top, int containerWidth, int containerHeight) {
        interaction = new int[]{width, height, left, top, containerWidth, containerHeight};
    }

    /** IDLE starts a fetch; a load while one is running does nothing. */
    public void load() {
        // Any status other than IDLE returns at once, without calling the listener.
        if (!loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
            return;
        }
        loadStatus = ADS.LOADSTATUS.LOADING.getName();
        // The fetch works on a local reference because adinfo is replaced on the main thread once
        // the list arrives.
        final AdEntry base = adinfo;
        Observable.fromCallable(() -> {
            // A failed advertising id read is only logged; the list is still requested.
            try {
                base.setAdid(Common.getADID(getContext()));
            } catch (Exception e) {
                LogUtil.write_Log("", "BaseNativeAd Adid Check Fail : " + e.getMessage());
            }
            return parse(ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(base, info.getCountry().toUpperCase())), base);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // A new list restarts the cursor at 0, so callAdNetwork makes a weighted pick
                    // first.
                    adList = list;
                    nFailCount = 0;
                    // adinfo becomes the first sorted entry before callAdNetwork passes it to
                    // applyWeight.
                    adinfo = adList.get(0);
                    callAdNetwork();
                }, error -> {
                    // Reached on a failed fetch, a command other than ok, a list with no usable
                    // entry or any parse error. Status returns to IDLE so load can be called
                    // again.
                    LogUtil.write_Log("", "BaseNativeAd load error : " + error);
                    loadStatus = ADS.LOADSTATUS.IDLE.getName();
                    // Logged with the base entry, since no list entry replaced adinfo on this
                    // path.
                    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                    if (mNativeListener != null) {
                        mNativeListener.onFailedAd();
                    }
                });
    }

    /**
     * The list's entries the consent allows, in order; throws when the fetch failed or none is
     * left. Every entry of one fetch shares its uuid, and the real zone is the order-1 entry's area.
     */
    private List<AdEntry> parse(JSONObject json, AdEntry base) throws Exception {
        if (json == null || !"ok".equals(json.optString("command"))) {
            throw new Exception("ad list fetch failed");
        }
        List<AdEntry> list = new ArrayList<>();
        // getJSONObject throws when ads is missing, and the load's error handler treats that as a
        // failure.
        JSONObject ads = json.getJSONObject("ads");
        String uuid = UUID.randomUUID().toString();
        String realZoneId = "";
        // A first pass finds the order-1 entry's areaidx so every entry built below carries it.
        // With no order-1 entry it stays empty; with several, the last one iterated wins.
        for (Iterator<String> keys = ads.keys(); keys.hasNext(); ) {
            JSONObject obj = ads.getJSONObject(keys.next());
            if (obj.optInt("order") == 1) {
                realZoneId = obj.optString("areaidx");
            }
        }
        for (Iterator<String> keys = ads.keys(); keys.hasNext(); ) {
            JSONObject obj = ads.getJSONObject(keys.next());
            // Networks that ConsentUtil does not support are dropped; if that leaves nothing, the
            // list counts as empty.
            if (!ConsentUtil.checkSupport(getContext(), obj.getString("adtype"))) {
                continue;
            }
            // Each entry keeps the requested zone id and the base entry's user ids; the other
            // fields come from the response.
            AdEntry entry = new AdEntry(base.getZoneid());
            entry.setAdid(base.getAdid());
            entry.setCuid(base.getCuid());
            entry.setUuid(uuid);
            entry.setRealzoneid(realZoneId);
            entry.setPrice(obj.optString("adv_price"));
            entry.setAdtype(obj.getString("adtype"));
            entry.setAdcode(obj.optString("adcode"));
            entry.setPubid(obj.optString("pubid"));
            entry.setAreaidx(obj.optString("areaidx"));
            entry.setAdvidx(obj.optString("advidx"));
            // optInt gives 0 when weight or order is missing.
            entry.setWeight(obj.optInt("adweight"));
            entry.setOrder(obj.optInt("order"));
            list.add(entry);
        }
        if (list.isEmpty()) {
            throw new Exception("empty ad list");
        }
        Collections.sort(list, new AdEntry.CompareOrderAsc());
        return list;
    }

    private void callAdNetwork() {
        // A cursor of 0 means the first attempt of the round, so the weighted pick is made now.
        // Later calls come from loadFailed with the cursor already moved.
        if (nFailCount < 1) {
            AdEntry picked = new AdWeight(mActivity, adList, ADS.ADTYPE.TYPE_NATIVE.getName()).applyWeight(adinfo, 0);
            // With no pick, the cursor jumps to the last entry and loadFailed moves it past the
            // end, ending the round at once. With 4 entries, the cursor becomes 3 and then 4,
            // which is not below 4.
            if (picked == null) {
                nFailCount = adList.size() - 1;
                adinfo = adList.get(nFailCount);
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                return;
            }
            adinfo = picked;
            // The cursor follows the picked entry's order. A pick of order 3 sets the cursor to 2,
            // and its failure then tries index 3.
            nFailCount = picked.getOrder() - 1;
        } else {
            // Only fallback attempts log a request here.
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        }
        switch (adinfo.getAdtype()) {
            case ADS.AD_GOOGLE_ADMOB:
            case ADS.AD_GOOGLE_ADMANAGER:
                loadGoogle(adinfo);
                break;
            // Entries of other networks fail at once, and the waterfall moves on.
            default:
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                break;
        }
    }

    private void loadGoogle(final AdEntry entry) {
        // Mobile Ads settings are global, so mute and child-directed tagging stay in effect for
        // later Google requests; neither is cleared here when its flag is off.
        MobileAds.initialize(getContext());
        if (adOpt.isMute()) {
            MobileAds.setAppMuted(true);
        }
        if (adOpt.isChildDirected()) {
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build());
        }
        new AdLoader.Builder(getContext(), entry.getAdcode())
                .forNativeAd(nativeAd -> {
                    // The ad is shown in a new NativeAdView that holds only its headline text;
                    // setNativeAd binds the ad to that view.
                    NativeAdView view = new NativeAdView(getContext());
                    TextView headline = new TextView(getContext());
                    headline.setText(nativeAd.getHeadline());
                    view.addView(headline);
                    view.setNativeAd(nativeAd);
                    place(view);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // A load ends the round: status returns to IDLE, so the next load fetches
                        // a new list.
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
                        if (mNativeListener != null) {
                            mNativeListener.onLoadAd(ADS.getNetworkName(entry.getAdtype()));
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // No-fill and other errors are logged separately, but both move on to the
                        // next entry.
                        loadFailed(error.getCode() == AdRequest.ERROR_CODE_NO_FILL
                                ? ADS.LOGTYPE.TYPE_NOFILL.getName() : ADS.LOGTYPE.TYPE_FAIL.getName());
                    }

                    @Override
                    public void onAdClicked() {
                        // Clicks are logged against the entry that loaded.
                        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), entry);
                        if (mNativeListener != null) {
                            mNativeListener.onClickAd();
                        }
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /** Puts the ad's view in this layout, scaled from the container's units to this layout's size. */
    private void place(NativeAdView view) {
        // Any earlier ad view is removed so the layout holds a single ad.
        removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (interaction != null) {
            // The scale is this layout's size divided by the container's; if either is 0, as
            // before layout, the scale is 1. For example, {300, 250, 10, 20, 360, 640} in a 720 by
            // 1280 layout scales by 2, giving 600 by 500 at margins 20 and 40.
            float scaleX = getWidth() > 0 && interaction[4] > 0 ? (float) getWidth() / interaction[4] : 1f;
            float scaleY = getHeight() > 0 && interaction[5] > 0 ? (float) getHeight() / interaction[5] : 1f;
            params = new FrameLayout.LayoutParams(Math.round(interaction[0] * scaleX), Math.round(interaction[1] * scaleY));
            params.leftMargin = Math.round(interaction[2] * scaleX);
            params.topMargin = Math.round(interaction[3] * scaleY);
        }
        addView(view, params);
    }

    private void loadFailed(String type) {
        // The failing entry is logged before the cursor moves.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), type, adinfo);
        nFailCount++;
        // While entries remain, the next one by index is tried. With 3 entries, a failure at index
        // 2 makes the cursor 3 and ends the round.
        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            callAdNetwork();
        } else {
            // The cursor resets to 0 so the next load makes a weighted pick again.
            nFailCount = 0;
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            removeAllViews();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
            if (mNativeListener != null) {
                mNativeListener.onFailedAd();
            }
        }
    }
}
