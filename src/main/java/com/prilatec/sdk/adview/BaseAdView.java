/*
 * Runs one banner waterfall for a zone. executeDataTask parses the JSON list supplied by the
 * open-bidding helper on an io thread. Then, on the main thread, callAdNetwork picks a starting
 * entry by weight and hands it to that network's adapter or to the helper. Adapters report back
 * through loadSuccess, loadFailed and loadClicked. Each failure moves nFailCount, the shared
 * cursor into adList, to the next entry; when the list runs out, the listener gets onFailedAd.
 */
package com.prilatec.sdk.adview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.adapter.fc.adview.AdViewAdColony;
import com.prilatec.adapter.fc.adview.AdViewApplovin;
import com.prilatec.adapter.fc.adview.AdViewInMobi;
import com.prilatec.adapter.fc.adview.AdViewIronSource;
import com.prilatec.adapter.fc.adview.AdViewUnityAds;
import com.prilatec.adapter.fc.adview.AdViewVungle;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The core banner: runs the waterfall on a zone's list that the open-bidding helper fetched.
 * The helper refreshes by building a new core view each time, so this class has no timer.
 */
public class BaseAdView extends BaseAdLayout {
    private final Activity mActivity;
    private final Context mContext;
    private AdViewListener mAdViewListener = null;
    /**
     * The helper that supplied the list. Open-bidding entries are handed back to it to load.
     */
    private ad.helper.openbidding.adview.BaseAdView _obhobj = null;
    /**
     * The parse subscription, kept so onPause can cancel it.
     */
    private Disposable mParseTask;

    private AdViewGoogleAdMob AdNetworkGoogle = null;
    private AdViewAdColony AdNetworkAdColony = null;
    private AdViewApplovin AdNetworkApplovin = null;
    private AdViewInMobi AdNetworkInMobi = null;
    private AdViewIronSource AdNetworkIronSource = null;
    private AdViewUnityAds AdNetworkUnityAds = null;
    private AdViewVungle AdNetworkVungle = null;

    /**
     * The entry currently being tried. Adapters receive it, and it is replaced as the waterfall
     * moves on.
     */
    private AdEntry adinfo;
    private List<AdEntry> adList = new ArrayList<>();
    /**
     * Index in adList of the entry being tried. A value of 0 also means the round has not started
     * yet, so the next call begins with a weighted draw.
     */
    private int nFailCount = 0;
    /**
     * Full-width layout when true. Otherwise setPlaceCenter sizes the banner from the entry's
     * width and height.
     */
    private boolean isFullBanner = true;
    /**
     * Set during parsing on the io thread, then passed to each adapter for labelling.
     */
    private ARPMEntry labelInfo;

    public AdOption adOpt = new AdOption();
    public ARPMLabel mArpmLabel = new ARPMLabel();

    public BaseAdView(Context context) {
        super(context);
        mContext = context;
        mActivity = context instanceof Activity ? (Activity) context : null;
    }

    public BaseAdView(Activity activity) {
        // The layout itself is built on the application context, while mContext and mActivity keep
        // the Activity for adapters and logs.
        super(activity.getApplicationContext());
        mContext = activity;
        mActivity = activity;
    }

    public void setFullBanner(boolean fullBanner) {
        isFullBanner = fullBanner;
    }

    public void setChildDirected(boolean enable) {
        adOpt.setChildDirected(enable);
    }

    public void setAdViewListener(AdViewListener listener) {
        mAdViewListener = listener;
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    /** The Activity when there is one, else the application context. */
    public Context getCurrentContext() {
        // A plain-Context view whose context is not an Activity gets the application context.
        return mActivity != null ? mActivity : mContext.getApplicationContext();
    }

    /**
     * Parses the supplied list off the main thread and starts the waterfall on the main thread,
     * after the caller has attached its listener.
     */
    public void executeDataTask(ad.helper.openbidding.adview.BaseAdView obhobj, AdEntry entry, JSONObject json) {
        _obhobj = obhobj;
        // Only the zone, adid and cuid are carried over. Parsed entries copy them from this base,
        // and it also serves as the entry logged if the list turns out empty.
        adinfo = new AdEntry(entry.getZoneid());
        adinfo.setAdid(entry.getAdid());
        adinfo.setCuid(entry.getCuid());
        // A final alias so the background lambda does not read the adinfo field, which is
        // reassigned later.
        final AdEntry base = adinfo;
        mParseTask = Observable.fromCallable(() -> parse(json, base))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // An empty list (a bad command, a parse error, or only unsupported networks)
                    // logs a failure and ends the round without trying any network.
                    if (list.isEmpty()) {
                        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                        if (mAdViewListener != null) {
                            mAdViewListener.onFailedAd();
                        }
                        return;
                    }
                    adList = list;
                    // The cursor is reset before dispatch so callAdNetwork starts with a weighted
                    // draw.
                    nFailCount = 0;
                    adinfo = adList.get(0);
                    callAdNetwork(adinfo.getAdtype());
                }, error -> LogUtil.write_Log("", "BaseAdView parse onError : " + error));
    }

    /**
     * Returns an empty list instead of throwing, so the subscriber's empty-list branch covers
     * every parse failure.
     */
    private List<AdEntry> parse(JSONObject json, AdEntry base) {
        List<AdEntry> list = new ArrayList<>();
        try {
            // Only a response whose command is "ok" is used. Anything else gives an empty list.
            if (!"ok".equals(json.getString("command"))) {
                return list;
            }
            labelInfo = mArpmLabel.labelInfoParsing(json);
            JSONObject ads = json.getJSONObject("ads");
            String uuid = UUID.randomUUID().toString();
            String realZoneId = "";
            boolean openBidding = false;
            // This first pass reads the whole list before any entry is built. It takes the real
            // zone id from the areaidx of the order-1 entry and notes whether any entry is open
            // bidding.
            for (Iterator<String> keys = ads.keys(); keys.hasNext(); ) {
                JSONObject obj = ads.getJSONObject(keys.next());
                if (obj.optInt("order") == 1) {
                    realZoneId = obj.optString("areaidx");
                }
                // One open-bidding entry is enough to switch the whole list to price order.
                openBidding |= ADS.AD_GOOGLE_ADMOB_OB.equals(obj.optString("adtype"));
            }
            for (Iterator<String> keys = ads.keys(); keys.hasNext(); ) {
                JSONObject obj = ads.getJSONObject(keys.next());
                AdEntry entry = new AdEntry(base.getZoneid());
                entry.setAdid(base.getAdid());
                entry.setCuid(base.getCuid());
                entry.setUuid(uuid);
                entry.setRealzoneid(realZoneId);
                // adtype is required. If it is missing, getString throws, and the catch below
                // discards the whole list.
                entry.setAdtype(obj.getString("adtype"));
                entry.setAdcode(obj.optString("adcode"));
                entry.setPubid(obj.optString("pubid"));
                entry.setPassback(obj.optString("passback"));
                entry.setAdvidx(obj.optString("advidx"));
                entry.setAreaidx(obj.optString("areaidx"));
                entry.setWeight(obj.optInt("adweight"));
                entry.setOrder(obj.optInt("order"));
                entry.setPrice(obj.optString("adv_price"));
                entry.setWidth(obj.optString("width"));
                entry.setHeight(obj.optString("height"));
                // Built from width and height, so 300 and 250 give "300x250", the value the Google
                // adapter checks.
                entry.setbSize(entry.getWidth() + "x" + entry.getHeight());
                entry.setCrossCall(true);
                // Entries for networks this class cannot dispatch are dropped here, so
                // callAdNetwork only sees known types.
                if (isSupported(entry.getAdtype())) {
                    list.add(entry);
                }
            }
            if (openBidding) {
                Collections.sort(list, new AdEntry.CompareFPDesc());
                // After a price sort the server's orders no longer match positions. Renumbering
                // restores order = index + 1, which callAdNetwork relies on.
                list = AdEntry.processNewAdList(list);
            } else {
                Collections.sort(list, new AdEntry.CompareOrderAsc());
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseAdView parse error : " + e);
            // Clearing the list means a partly built list is never used.
            list.clear();
        }
        return list;
    }

    private static boolean isSupported(String adtype) {
        switch (adtype) {
            case ADS.AD_GOOGLE_ADMOB:
            case ADS.AD_GOOGLE_ADMANAGER:
            case ADS.AD_GOOGLE_ADMOB_OB:
            case ADS.AD_ADCOLONY:
            case ADS.AD_APPLOVIN:
            case ADS.AD_INMOBI:
            case ADS.AD_IRONSOURCE:
            case ADS.AD_UNITYADS:
            case ADS.AD_VUNGLE:
                return true;
            default:
                return false;
        }
    }

    private void callAdNetwork(String adtype) {
        // Only the first attempt of a round does the weighted draw. Later attempts come from
        // loadFailed and take the entry at the cursor as it is.
        if (nFailCount < 1) {
            // The draw starts at index 0. With weights 0 and 100, the first entry draws blank and
            // the second is picked.
            AdEntry picked = new AdWeight(mActivity, adList, ADS.ADTYPE.TYPE_BANNER.getName()).applyWeight(adinfo, 0);
            if (picked == null) {
                // When every entry draws blank, the cursor is set to the last index. loadFailed
                // then moves it past the end, so the round fails at once with NOSHOW.
                nFailCount = adList.size() - 1;
                adinfo = adList.get(nFailCount);
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                return;
            }
            adinfo = picked;
            adtype = picked.getAdtype();
            // The cursor follows the picked entry. In the example, order 2 gives cursor 1, so a
            // failure continues from index 2.
            nFailCount = picked.getOrder() - 1;
        } else {
            // The weighted draw already sent the request log for its pick, so only fallback
            // attempts log it here.
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        }

        switch (adtype) {
            case ADS.AD_GOOGLE_ADMOB:
            case ADS.AD_GOOGLE_ADMANAGER:
                AdNetworkGoogle = new AdViewGoogleAdMob();
                AdNetworkGoogle.loadAdView(this, adinfo, labelInfo);
                break;
            case ADS.AD_GOOGLE_ADMOB_OB:
                // Open-bidding entries are loaded by the helper object, not by a local adapter.
                _obhobj.callOBHAd(adinfo);
                break;
            case ADS.AD_ADCOLONY:
                AdNetworkAdColony = new AdViewAdColony();
                AdNetworkAdColony.loadAdView(this, adinfo, labelInfo);
                break;
            case ADS.AD_APPLOVIN:
                AdNetworkApplovin = new AdViewApplovin();
                AdNetworkApplovin.loadAdView(this, adinfo, labelInfo);
                break;
            case ADS.AD_INMOBI:
                AdNetworkInMobi = new AdViewInMobi();
                AdNetworkInMobi.loadAdView(this, adinfo, labelInfo);
                break;
            case ADS.AD_IRONSOURCE:
                AdNetworkIronSource = new AdViewIronSource();
                AdNetworkIronSource.loadAdView(this, adinfo, labelInfo);
                break;
            case ADS.AD_UNITYADS:
                AdNetworkUnityAds = new AdViewUnityAds();
                AdNetworkUnityAds.loadAdView(this, adinfo, labelInfo);
                break;
            case ADS.AD_VUNGLE:
                AdNetworkVungle = new AdViewVungle();
                AdNetworkVungle.loadAdView(this, adinfo, labelInfo);
                break;
            // A type this switch does not handle counts as a failure and moves to the next entry.
            default:
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                break;
        }
    }

    /** Wraps the network's banner in a layout of the entry's size (or full width), replacing any earlier one. */
    public View setPlaceCenter(View banner, AdEntry entry) {
        // Clears the banner shown before. The new banner is also detached from any earlier parent,
        // because a view can have only one parent.
        removeAllViews();
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params;
        if (isFullBanner) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setGravity(Gravity.CENTER);
        } else {
            float density = getContext().getResources().getDisplayMetrics().density;
            // Width and height are dp values and must hold integers here. For example, 320 x 50 at
            // a density of 2.0 gives 640 x 100 pixels.
            params = new RelativeLayout.LayoutParams((int) (Integer.parseInt(entry.getWidth()) * density),
                    (int) (Integer.parseInt(entry.getHeight()) * density));
        }
        layout.setLayoutParams(params);
        layout.addView(banner);
        return layout;
    }

    public void processCallResult(String msg, AdEntry entry) {
        // TYPE_LOAD means success. Any other message is passed to loadFailed as the failure type.
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(msg)) {
            loadSuccess(entry);
        } else {
            loadFailed(msg, entry);
        }
    }

    public void loadSuccess(AdEntry entry) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
        if (mAdViewListener != null) {
            // The listener is given the network's name, not a zone id.
            mAdViewListener.onLoadAd(ADS.getNetworkName(entry.getAdtype()));
        }
    }

    /** Falls back to the next entry; after the last one the round fails. */
    public void loadFailed(String type, AdEntry entry) {
        // The failure is logged against the entry that failed, before the cursor moves.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), type, entry);
        nFailCount++;
        // The waterfall moves down the list in index order, not by weight.
        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            callAdNetwork(adinfo.getAdtype());
        } else {
            // Resetting the cursor makes the next round start with a weighted draw again.
            nFailCount = 0;
            removeAllViews();
            // The round's end is logged as NOSHOW, using the last entry tried.
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), entry);
            if (mAdViewListener != null) {
                mAdViewListener.onFailedAd();
            }
        }
    }

    public void loadClicked(AdEntry entry) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), entry);
        if (mAdViewListener != null) {
            mAdViewListener.onClickAd();
        }
    }

    /** Stops the pending parse and releases the networks' banners. */
    public void onPause() {
        // Stops a pending parse from starting the waterfall after the pause.
        if (mParseTask != null && !mParseTask.isDisposed()) {
            mParseTask.dispose();
        }
        // Each adapter that was created releases its banner. The references are kept after this
        // call.
        if (AdNetworkGoogle != null) AdNetworkGoogle.onDestroy();
        if (AdNetworkAdColony != null) AdNetworkAdColony.onDestroy();
        if (AdNetworkApplovin != null) AdNetworkApplovin.onDestroy();
        if (AdNetworkInMobi != null) AdNetworkInMobi.onDestroy();
        if (AdNetworkIronSource != null) AdNetworkIronSource.onDestroy();
        if (AdNetworkUnityAds != null) AdNetworkUnityAds.onDestroy();
        if (AdNetworkVungle != null) AdNetworkVungle.onDestroy();
    }
}
