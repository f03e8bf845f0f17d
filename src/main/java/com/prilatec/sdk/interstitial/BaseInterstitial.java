/*
 * Loads and shows one interstitial ad by working through a list of ad-network entries: either
 * fetched from a server or taken from a JSON response handed in by the open-bidding helper,
 * filtered to networks whose adapter libraries are present (and, on the fetch path, allowed by
 * consent checks), then sorted. On the fetch path, load() or start() first gets the advertising ID
 * off the main thread, then InterstitialTask builds the entry list, and callAdNetwork starts the
 * adapter for the chosen entry. Adapters report back through processCallResult, which goes to
 * loadAd on success or to loadFailed, which moves to the next entry. The state shared by all of
 * these is loadStatus, adinfo, adList and nFailCount, and show() only acts once nSuccesCode names
 * the adapter that loaded.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.prilatec.adapter.fc.Constant;
import com.prilatec.adapter.fc.interstitial.InterstitialAdColony;
import com.prilatec.adapter.fc.interstitial.InterstitialApplovin;
import com.prilatec.adapter.fc.interstitial.InterstitialInMobi;
import com.prilatec.adapter.fc.interstitial.InterstitialIronSource;
import com.prilatec.adapter.fc.interstitial.InterstitialUnityAds;
import com.prilatec.adapter.fc.interstitial.InterstitialVungle;
import com.prilatec.adapter.fnc.interstitial.InterstitialAdop;
import com.prilatec.adapter.fnc.interstitial.InterstitialAdpie;
import com.prilatec.adapter.fnc.interstitial.InterstitialCauly;
import com.prilatec.adapter.fnc.interstitial.InterstitialFyber;
import com.prilatec.adapter.fnc.interstitial.InterstitialPangle;
import com.prilatec.adapter.fnc.interstitial.InterstitialTapjoy;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;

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
 * As a layout, this view clears its child views with removeAllViews before each network attempt,
 * and each adapter is given this instance so it can call back into processCallResult, loadAd,
 * loadFailed or loadClose.
 */
public class BaseInterstitial extends BaseAdLayout {
    /**
     * Set only by the Activity constructor, so it stays null for the deprecated Context
     * constructors; it is passed to AdWeight when choosing the first entry and returned by
     * getCurrentActivity.
     */
    private Activity mActivity;
    /**
     * Each adapter field stays null until callAdNetwork tries that network, and it is replaced by
     * a new instance every time the network is tried again; show() calls the one matching
     * nSuccesCode.
     */
    private InterstitialGoogleAdMob AdNetworkGoogleAdMob = null;
    private InterstitialGoogleAdManager AdNetworkGoogleAdManager = null;
    private InterstitialCauly AdNetworkCauly = null;
    private InterstitialAdop AdNetworkAdop = null;
    private InterstitialAdpie AdNetworkAdpie = null;
    private InterstitialPangle AdNetworkPangle = null;
    private InterstitialFyber AdNetworkFyber = null;
    private InterstitialTapjoy AdNetworkTapjoy = null;
    private InterstitialAdColony AdNetworkAdColony = null;
    private InterstitialUnityAds AdNetworkUnity = null;
    private InterstitialApplovin AdNetworkApplovin = null;
    private InterstitialInMobi AdNetworkInMobi = null;
    private InterstitialIronSource AdNetworkIronSource = null;
    private InterstitialVungle AdNetworkVungle = null;

    /**
     * Options shared with every adapter through loadInterstitial: mute and child-directed flags
     * from the public setters, and the direct flag that load() sets to false and start() sets to
     * true.
     */
    protected AdOption adOpt = new AdOption();

    /**
     * Before a fetch this is the request entry built by setAdInfo; after a fetch it is the list
     * entry currently being tried, so the adid, cuid and logs all follow whichever entry is
     * current.
     */
    protected AdEntry adinfo;
    /**
     * The sorted entry list from the last successful parse; loadFailed indexes into it with
     * nFailCount.
     */
    protected List<AdEntry> adList;
    private DeviceInfo info;
    private InterstitialListener InterstitialListener = null;
    /**
     * Index into adList of the entry being tried, not a plain failure count: callAdNetwork sets it
     * from the weighted entry's order, loadFailed advances it, and it goes back to 0 at the start
     * of each round and after the list runs out.
     */
    private int nFailCount = 0;
    /**
     * When not empty, only entries whose order equals this value parsed as an integer are kept on
     * the fetch path; for example "2" keeps just the order-2 entries.
     */
    protected String directNo;
    /**
     * "-1" means no adapter is ready, so show() matches no case and does nothing; it is reset to
     * "-1" when a fetch starts and after an ad is shown.
     */
    public String nSuccesCode = "-1";
    private String _FillRate = "";
    /**
     * Holds the fetch task started by AdidTask once the advertising ID is known.
     */
    private InterstitialTask mInterstitialTask;

    /**
     * Assigned only by InterstitialTask's JSON constructor; both show() and callAdNetwork use it
     * for the open-bidding adtype instead of creating a new adapter.
     */
    private ad.helper.openbidding.interstitial.BaseInterstitial _obhobj = null;

    /**
     * Both the label and the parsed labelInfo are rebuilt from each "ok" response, and labelInfo
     * is passed to every adapter's loadInterstitial.
     */
    public ARPMLabel mArpmLabel;
    protected ARPMEntry labelInfo;
    /**
     * Moves from IDLE to LOADING in load/start, to LOADED in loadAd, and back to IDLE on showAd,
     * on a finished waterfall or on a failed fetch; load() only starts a new fetch from IDLE, so
     * calls made while LOADING are ignored.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    /**
     * Reads the advertising ID on an io thread and then, on the main thread, starts the fetch, so
     * the request always carries the ID when one could be read.
     */
    private class AdidTask {
        Disposable backgroundTask;
        final Object layout;

        public AdidTask(final Object layoutObj) {
            this.layout = layoutObj;
        }

        protected void execute() {
            // Exceptions from Common.getADID are caught here, so the stream emits an empty ID
            // rather than an error and the fetch still goes ahead.
            backgroundTask = Observable.fromCallable(() -> {
                        String adid = "";

                        try {
                            adid = Common.getADID(getContext());
                        } catch (Exception e) {
                            LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
                        }

                        return adid;
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Set before the task is built, because InterstitialTask copies the adid
                        // from adinfo into every entry it creates.
                        adinfo.setAdid(result);
                        // A new round starts at index 0, and show() is disarmed until an adapter
                        // in this round reports success.
                        nFailCount = 0;
                        nSuccesCode = "-1";

                        // The request URL is built from the current entry and the upper-cased
                        // country read by DeviceInfo in initUI.
                        mInterstitialTask = new InterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()),
                                adinfo);
                        mInterstitialTask.execute();
                        // fromCallable emits once, so the subscription is released as soon as that
                        // single result has been handled.
                        backgroundTask.dispose();
                    }, error -> LogUtil.write_Log("", "AdidLogApiTask subscribe onError : " + error.toString()));
        }
    }

    @Deprecated
    public BaseInterstitial(Context context) {
        super(context);
        initUI();
    }

    /**
     * The layout is built on the application context, while the Activity is kept for ad weighting
     * and for getCurrentActivity.
     */
    public BaseInterstitial(Activity activity) {
        super(activity.getApplicationContext());
        mActivity = activity;
        initUI();
    }

    @Deprecated
    public BaseInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    @Deprecated
    public BaseInterstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    /**
     * Must be called before setCUID, load or start, since those use adinfo; calling it again
     * replaces the entry and rereads directNo.
     */
    public void setAdInfo(String zoneid) {
        adinfo = new AdEntry(zoneid);
        directNo = adinfo.getDirectNo();
    }

    /**
     * Writes into the current adinfo, so it needs setAdInfo to have run first and is copied into
     * entries only by the next fetch.
     */
    public void setCUID(String cuid) {
        adinfo.setCuid(cuid);
    }

    public void setChildDirected(boolean enable) {
        adOpt.setChildDirected(enable);
    }

    private void setAge(int age) {
        adinfo.setAge(age);
    }

    private void setGender(String gender) {
        adinfo.setGender(gender);
    }

    private void setKeyword(String keyword) {
        adinfo.setKeyword(keyword);
    }

    public void setMute(boolean mute) {
        adOpt.setMute(mute);
    }

    /**
     * Reads device information, whose country is needed later when AdidTask builds the request
     * URL, and starts ARPMLabel's own advertising-ID task; any exception is only logged.
     */
    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

            ARPMLabel.AdidTask adidTask = new ARPMLabel.AdidTask(this);
            adidTask.execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseInterstitial initUI error : " + e.toString());
        }
    }

    /**
     * Only an IDLE instance starts a fetch; when already LOADED it calls loadAd again, which
     * notifies the listener without refetching, and while LOADING the call has no effect.
     */
    public void load() {
        try {
            adOpt.setDirect(false);

            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();

                AdidTask adidTask = new AdidTask(this);
                adidTask.execute();
            } else if (isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseInterstitial load error : " + e.toString());
        }
    }

    /**
     * Same state handling as load(), except that the direct flag is set to true before the round
     * starts.
     */
    @Deprecated
    public void start() {
        try {
            adOpt.setDirect(true);

            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();

                AdidTask adidTask = new AdidTask(this);
                adidTask.execute();
            } else if (isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseInterstitial start error : " + e.toString());
        }
    }

    /**
     * Dispatches on the adapter code in nSuccesCode; with "-1" or any unmatched code nothing is
     * shown, and loadStatus is left for showAd to reset when the adapter reports the show.
     */
    public void show() {
        _FillRate = "";
        switch (nSuccesCode) {
            case ADS.AD_GOOGLE_ADMOB:
                AdNetworkGoogleAdMob.Show();
                break;

            case ADS.AD_GOOGLE_ADMANAGER:
                AdNetworkGoogleAdManager.Show();
                break;

            case ADS.AD_CAULY:
                AdNetworkCauly.Show();
                break;

            case ADS.AD_GOOGLE_ADMOB_OB:
                _obhobj.show();
                break;

            case ADS.AD_ADOP:
                AdNetworkAdop.Show();
                break;

            case ADS.AD_ADPIE:
                AdNetworkAdpie.Show();
                break;

            case ADS.AD_PANGLE:
                AdNetworkPangle.Show();
                break;

            case ADS.AD_FYBER:
                AdNetworkFyber.Show();
                break;

            case ADS.AD_TAPJOY:
                AdNetworkTapjoy.Show();
                break;

            case ADS.AD_INMOBI:
                AdNetworkInMobi.Show();
                break;

            case ADS.AD_IRONSOURCE:
                AdNetworkIronSource.Show();
                break;

            case ADS.AD_ADCOLONY:
                AdNetworkAdColony.Show();
                break;

            case ADS.AD_APPLOVIN:
                AdNetworkApplovin.Show();
                break;

            case ADS.AD_UNITYADS:
                AdNetworkUnity.Show();
                break;

            case ADS.AD_VUNGLE:
                AdNetworkVungle.Show();
                break;
        }

    }

    public boolean isLoaded() {
        return loadStatus.equals(ADS.LOADSTATUS.LOADED.getName());
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.InterstitialListener = listener;
    }

    /**
     * Success path for an adapter: only the first call in a round switches to LOADED and sends the
     * load log, while later calls, such as load() on a loaded instance, only notify the listener
     * again.
     */
    public void loadAd() {
        _FillRate = "";
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        }

        if (this.InterstitialListener != null) {
            this.InterstitialListener.onLoadAd();
        }
    }

    /**
     * Called when the ad is displayed: it returns to IDLE so the next load() fetches a fresh list,
     * and it clears nSuccesCode so show() cannot replay the same ad.
     */
    public void showAd() {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

        if (this.InterstitialListener != null) {
            this.InterstitialListener.onShowAd();
        }
    }

    /**
     * One waterfall step. For example, with three entries, a failure at index 0 makes nFailCount 1
     * and tries adList[1]; a failure at index 2 makes it 3, which is not less than 3, so the round
     * ends with a no-show log, onFailedAd and the index back at 0.
     */
    public void loadFailed(String eventName) {
        nFailCount++;
        // Clears any views left in this layout before the next attempt.
        removeAllViews();
        LogUtil.write_Log("bidmad", adinfo.toString());
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), eventName, adinfo);
        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            String AdNetworkName = adinfo.getAdtype();
            // Because nFailCount is now at least 1, callAdNetwork skips weighting and just logs a
            // request for this entry.
            callAdNetwork(AdNetworkName);
        } else {
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
            if (this.InterstitialListener != null) {
                this.InterstitialListener.onFailedAd();
            }
            nFailCount = 0;
        }
    }

    /**
     * Forwarded close event from the adapter; it does not change loadStatus, which showAd has
     * already set.
     */
    public void loadClose() {
        if (this.InterstitialListener != null) {
            this.InterstitialListener.onCloseAd();
        }
    }

    /**
     * On the first attempt of a round the entry comes from AdWeight.applyWeight rather than from
     * the list head, and nFailCount jumps to that entry's order minus one so that later failures
     * carry on from the position after it. For example, a chosen order of 3 sets the index to 2,
     * and a failure then tries index 3; position and order only line up when orders run from 1
     * without gaps.
     */
    private void callAdNetwork(String _AdNetworkName) {
        if (nFailCount < 1) {
            AdEntry weightEntry = new AdWeight(mActivity, adList, ADS.ADTYPE.TYPE_INTERSTITIAL.getName())
                    .applyWeight(adinfo, 0);

            LogUtil.write_Log("AdWeight", "getOrder : " + adinfo.getOrder());

            // With no weighted entry, the index is set to the last position so that loadFailed
            // steps past the end and ends the round at once; for example, with size 4 the index
            // becomes 3, then 4, and the round fails.
            if (weightEntry == null) {
                nFailCount = adList.size() - 1;
                adinfo = adList.get(nFailCount);
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                return;
            }

            LogUtil.write_Log("AdWeight", "weightEntry getOrder : " + weightEntry.getOrder());

            adinfo = weightEntry;
            _AdNetworkName = weightEntry.getAdtype();
            nFailCount = weightEntry.getOrder() - 1;

        } else {
            // Later attempts log a request for the entry taken from the list by loadFailed.
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        }

        // A new adapter instance is created on every attempt and given this layout, the current
        // entry, the shared options and the label info; its result comes back asynchronously
        // through processCallResult.
        switch (_AdNetworkName) {
            case ADS.AD_ADOP:
                AdNetworkAdop = new InterstitialAdop();
                AdNetworkAdop.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case ADS.AD_GOOGLE_ADMOB:
                AdNetworkGoogleAdMob = new InterstitialGoogleAdMob();
                AdNetworkGoogleAdMob.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;
            case ADS.AD_GOOGLE_ADMANAGER:
                AdNetworkGoogleAdManager = new InterstitialGoogleAdManager();
                AdNetworkGoogleAdManager.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;
            case ADS.AD_TAPJOY:
                AdNetworkTapjoy = new InterstitialTapjoy();
                AdNetworkTapjoy.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case ADS.AD_ADCOLONY:
                AdNetworkAdColony = new InterstitialAdColony();
                AdNetworkAdColony.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case ADS.AD_APPLOVIN:
                AdNetworkApplovin = new InterstitialApplovin();
                AdNetworkApplovin.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case ADS.AD_UNITYADS:
                AdNetworkUnity = new InterstitialUnityAds();
                AdNetworkUnity.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case ADS.AD_CAULY:
                AdNetworkCauly = new InterstitialCauly();
                AdNetworkCauly.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            // The open-bidding helper is reused, so this branch depends on _obhobj having been set
            // by the JSON constructor of InterstitialTask.
            case ADS.AD_GOOGLE_ADMOB_OB:
                _obhobj.callOBHAd(adinfo);
                break;

            case ADS.AD_ADPIE:
                AdNetworkAdpie = new InterstitialAdpie();
                AdNetworkAdpie.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case ADS.AD_FYBER:
                AdNetworkFyber = new InterstitialFyber();
                AdNetworkFyber.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case ADS.AD_PANGLE:
                AdNetworkPangle = new InterstitialPangle();
                AdNetworkPangle.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case ADS.AD_INMOBI:
                AdNetworkInMobi = new InterstitialInMobi();
                AdNetworkInMobi.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case ADS.AD_IRONSOURCE:
                AdNetworkIronSource = new InterstitialIronSource();
                AdNetworkIronSource.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            case ADS.AD_VUNGLE:
                AdNetworkVungle = new InterstitialVungle();
                AdNetworkVungle.loadInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            // An adtype with no adapter here ends the whole round instead of moving on to the
            // remaining entries.
            default:
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (this.InterstitialListener != null) {
                    this.InterstitialListener.onFailedAd();
                }
                break;
        }
    }

    /**
     * Turns a server response into a sorted entry list on an io thread, then starts the waterfall
     * on the main thread. The URL constructor serves load/start and the JSON constructor serves
     * the open-bidding data path.
     */
    private class InterstitialTask {
        Disposable backgroundTask;

        private Context mContext;
        private String _zoneid = "";
        private String _realzoneid = "";
        private String _url;
        private String _adid = "";
        private String _cuid = "";
        private String _obareaidx = "";
        private JSONObject _jsonobj;
        /**
         * isHouseAd marks a failure that cancel() must report, and isCancelled makes the worker
         * drop the list and the main thread call cancel().
         */
        private boolean isHouseAd = false;
        private boolean isCancelled = false;

        /**
         * JSON field names read from each object under "ads".
         */
        static final String ADTYPE = "adtype";
        static final String PASSBACK = "passback";
        static final String ADUNITID = "ad_unit_id";
        static final String ADCODE = "adcode";
        static final String PRICE = "adv_price";
        static final String PUBID = "pubid";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ADWEIGHT = "adweight";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";

        /**
         * Besides copying the request fields, this constructor stores the open-bidding helper into
         * the outer class's field, which show() and callAdNetwork later use.
         */
        public InterstitialTask(final ad.helper.openbidding.interstitial.BaseInterstitial obhobj, AdEntry adinfo, JSONObject jsond) {
            mContext = getContext();
            _jsonobj = jsond;
            _zoneid = adinfo.getZoneid();
            _adid = adinfo.getAdid();
            _cuid = adinfo.getCuid();
            _obhobj = obhobj;
        }

        /**
         * Copies zone, adid and cuid from the request entry, so values set on adinfo after this
         * point are not included in the fetched entries.
         */
        public InterstitialTask(final String url, AdEntry adinfo) {
            mContext = getContext();
            _url = url;
            _zoneid = adinfo.getZoneid();
            _adid = adinfo.getAdid();
            _cuid = adinfo.getCuid();
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                        List<AdEntry> placeList = new ArrayList<>();
                        String price = "";

                        try {
                            // Blocking network call; it is safe here only because this callable is
                            // subscribed on the io scheduler.
                            JSONObject jsonObj = ConnectionUtil.getJSONFromUrl(_url);

                            LogUtil.write_Log("", "AD_URL : " + _url);
                            if (jsonObj == null) {
                                isHouseAd = true;
                                throw new Exception("InterstitialTask jsonObj null");
                            } else {
                                // Any command other than "ok" is treated as a failed fetch.
                                String command = jsonObj.getString("command");
                                if (command.equals("ok")) {
                                    mArpmLabel = new ARPMLabel();
                                    labelInfo = mArpmLabel.labelInfoParsing(jsonObj);

                                    JSONObject adsObject = jsonObj.getJSONObject("ads");
                                    String uuid = UUID.randomUUID().toString();

                                    // First pass: finds the area index of the order-1 entry so
                                    // every entry can carry it as its real zone id. It needs its
                                    // own pass because JSON object keys have no guaranteed order,
                                    // so the order-1 entry may come after the others.
                                    Iterator<String> iterator = adsObject.keys();

                                    while (iterator.hasNext()) {
                                        JSONObject obj = adsObject.getJSONObject(iterator.next());

                                        if (!obj.has("areaidx")) {
                                            continue;
                                        }

                                        if (obj.has("order") && obj.getInt("order") == 1) {
                                            _realzoneid = obj.getString("areaidx");
                                        }
                                    }

                                    // Second pass: builds one entry per ad object, using "" or 0
                                    // for missing fields; all entries from one response share the
                                    // single uuid made above.
                                    iterator = adsObject.keys();
                                    while (iterator.hasNext()) {
                                        JSONObject obj = adsObject.getJSONObject(iterator.next());

                                        String adcode = (obj.has(ADCODE)) ? obj.getString(ADCODE) : "";
                                        String pubid = (obj.has(PUBID)) ? obj.getString(PUBID) : "";
                                        String passback = (obj.has(PASSBACK)) ? obj.getString(PASSBACK) : "";
                                        String adtype = (obj.has(ADTYPE)) ? obj.getString(ADTYPE) : "";
                                        String advidx = (obj.has(ADVIDX)) ? obj.getString(ADVIDX) : "";
                                        String areaidx = (obj.has(AREAIDX)) ? obj.getString(AREAIDX) : "";
                                        int adweight = (obj.has(ADWEIGHT)) ? obj.getInt(ADWEIGHT) : 0;
                                        int order = (obj.has(ORDER)) ? obj.getInt(ORDER) : 0;
                                        String width = (obj.has(WIDTH)) ? obj.getString(WIDTH) : "";
                                        String height = (obj.has(HEIGHT)) ? obj.getString(HEIGHT) : "";
                                        price = (obj.has(PRICE)) ? obj.getString(PRICE) : "";

                                        AdEntry adData = new AdEntry("");
                                        adData.setAdid(_adid);
                                        adData.setZoneid(_zoneid);
                                        adData.setCuid(_cuid);
                                        adData.setUuid(uuid);
                                        adData.setWidth(width);
                                        adData.setHeight(height);
                                        adData.setAdcode(adcode);
                                        adData.setPubid(pubid);
                                        adData.setAdtype(adtype);
                                        adData.setAdvidx(advidx);
                                        adData.setAreaidx(areaidx);
                                        adData.setWeight(adweight);
                                        adData.setOrder(order);
                                        adData.setPrice(price);
                                        adData.setRealzoneid(_realzoneid);

                                        // checkAdapter adds entries for networks served by
                                        // separately packaged adapter libraries, while the switch
                                        // below handles the two adtypes whose adapter classes are
                                        // in this package.
                                        checkAdapter(mContext, adtype, adData, placeList, false);

                                        switch (adtype) {
                                            case ADS.AD_GOOGLE_ADMOB:
                                            case ADS.AD_GOOGLE_ADMANAGER:
                                                // Both adtypes must pass the consent check, then the
                                                // directNo filter: an empty directNo keeps the
                                                // entry, and otherwise only a matching order does.
                                                if (ConsentUtil.checkSupport(mContext, adtype)) {
                                                    if (!directNo.equals("")) {
                                                        if (adData.getOrder() == Integer.parseInt(directNo)) {
                                                            placeList.add(adData);
                                                        }
                                                    } else {
                                                        placeList.add(adData);
                                                    }

                                                    LogUtil.write_Log("", "Basic add List");
                                                }
                                                break;

                                            default:
                                                break;
                                        }
                                    }

                                    // An empty list counts as a failed fetch, so it goes through
                                    // the same catch and cancel path as a network or parse error.
                                    if (placeList.size() < 1) {
                                        LogUtil.write_Log("", "adList null");

                                        isHouseAd = true;
                                        throw new Exception("InterstitialTask size 0");
                                    }
                                } else {
                                    isHouseAd = true;
                                    throw new Exception("InterstitialTask Not the ok command");
                                }
                            }
                        } catch (Exception e) {
                            // Every failure inside the callable ends here, so the stream itself
                            // completes normally with an empty list.
                            isHouseAd = true;
                            isCancelled = true;
                        }

                        if (isCancelled) {
                            placeList.clear();
                        }

                        if (!placeList.isEmpty()) {
                            // Ascending order puts the lowest order at index 0, which is where the
                            // waterfall index starts.
                            Collections.sort(placeList, new AdEntry.CompareOrderAsc());

                            for (AdEntry adData : placeList) {
                                LogUtil.write_Log("", "BaseInterstitial log : " + adData.toString());
                            }
                        }

                        return placeList;
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // On the main thread cancel() sends the failure log, returns to IDLE and
                        // calls onFailedAd; since the list was cleared, the block below does not
                        // run.
                        if (isCancelled) {
                            cancel();
                        }

                        if (!result.isEmpty()) {
                            try {
                                // The new list replaces the old one and the entry at the current
                                // index, 0 after AdidTask's reset, is tried first.
                                adList = result;
                                adinfo = adList.get(nFailCount);
                                removeAllViews();
                                String AdNetworkName = adinfo.getAdtype();
                                callAdNetwork(AdNetworkName);
                            } catch (Exception e) {
                                LogUtil.write_Log("", "InterstitialTask onPostExecute Error");
                                e.printStackTrace();
                                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                                if (InterstitialListener != null) {
                                    InterstitialListener.onFailedAd();
                                }
                            }
                        }

                        backgroundTask.dispose();
                    }, error -> {
                        LogUtil.write_Log("", "InterstitialTask subscribe onError : " + error.toString());
                        isHouseAd = true;
                        isCancelled = true;
                        cancel();
                    });
        }

        /**
         * Same parsing as execute(), but on a response the caller already has. Every entry is
         * marked as a cross call, adapter networks are added without consent or directNo
         * filtering, and the open-bidding adtype is also accepted.
         */
        protected void executeByData() {
            backgroundTask = Observable.fromCallable(() -> {
                List<AdEntry> placeList = new ArrayList<>();
                String price = "";

                try {
                    if (_jsonobj != null) {
                        String command = _jsonobj.getString("command");
                        if (command.equals("ok")) {
                            mArpmLabel = new ARPMLabel();
                            labelInfo = mArpmLabel.labelInfoParsing(_jsonobj);

                            JSONObject adsObject = _jsonobj.getJSONObject("ads");
                            String uuid = UUID.randomUUID().toString();

                            Iterator<String> iterator = adsObject.keys();

                            while (iterator.hasNext()) {
                                JSONObject obj = adsObject.getJSONObject(iterator.next());

                                if (obj.has("areaidx")) {
                                    if (obj.has("order") && obj.getInt("order") == 1) {
                                        _realzoneid = obj.getString("areaidx");
                                    }
                                }

                                // open bidding entry
                                if (ADS.AD_GOOGLE_ADMOB_OB.equals(obj.get(ADTYPE))) {
                                    // A non-empty open-bidding area index changes how the finished
                                    // list is sorted below.
                                    _obareaidx = obj.getString("areaidx");
                                }
                            }

                            iterator = adsObject.keys();
                            while (iterator.hasNext()) {
                                JSONObject obj = adsObject.getJSONObject(iterator.next());
                                String adcode = (obj.has(ADCODE)) ? obj.getString(ADCODE) : "";
                                String pubid = (obj.has(PUBID)) ? obj.getString(PUBID) : "";
                                String passback = (obj.has(PASSBACK)) ? obj.getString(PASSBACK) : "";
                                String adtype = (obj.has(ADTYPE)) ? obj.getString(ADTYPE) : "";
                                String advidx = (obj.has(ADVIDX)) ? obj.getString(ADVIDX) : "";
                                String areaidx = (obj.has(AREAIDX)) ? obj.getString(AREAIDX) : "";
                                int adweight = (obj.has(ADWEIGHT)) ? obj.getInt(ADWEIGHT) : 0;
                                int order = (obj.has(ORDER)) ? obj.getInt(ORDER) : 0;
                                String width = (obj.has(WIDTH)) ? obj.getString(WIDTH) : "";
                                String height = (obj.has(HEIGHT)) ? obj.getString(HEIGHT) : "";
                                price = (obj.has(PRICE)) ? obj.getString(PRICE) : "";

                                AdEntry adData = new AdEntry("");
                                adData.setAdid(_adid);
                                adData.setZoneid(_zoneid);
                                adData.setCuid(_cuid);
                                adData.setUuid(uuid);
                                adData.setWidth(width);
                                adData.setHeight(height);
                                adData.setAdcode(adcode);
                                adData.setPubid(pubid);
                                adData.setAdtype(adtype);
                                adData.setAdvidx(advidx);
                                adData.setAreaidx(areaidx);
                                adData.setWeight(adweight);
                                adData.setOrder(order);
                                adData.setPrice(price);
                                adData.setRealzoneid(_realzoneid);
                                // Set on every entry built from a JSON response passed in by the
                                // caller.
                                adData.setCrossCall(true);

                                // true skips the consent and directNo checks inside checkAdapter
                                // for adapter networks.
                                checkAdapter(mContext, adtype, adData, placeList, true);

                                switch (adtype) {
                                    case ADS.AD_GOOGLE_ADMOB:
                                    case ADS.AD_GOOGLE_ADMANAGER:
                                    case ADS.AD_GOOGLE_ADMOB_OB:
                                        placeList.add(adData);
                                        LogUtil.write_Log("", "Basic add List");
                                        break;

                                    default:
                                        break;
                                }
                            }

                            // An empty list is thrown and caught like the other failures; the
                            // catch sets isHouseAd, so cancel() still reports it.
                            if (placeList.size() < 1) {
                                LogUtil.write_Log("", "adList null");
                                throw new Exception("InterstitialTask size 0");
                            }
                        } else {
                            isHouseAd = true;
                            throw new Exception("InterstitialTask Not the ok command");
                        }
                    } else {
                        isHouseAd = true;
                        throw new Exception("InterstitialTask jsonObj null");
                    }
                } catch (Exception e) {
                    isHouseAd = true;
                    isCancelled = true;
                }

                if (isCancelled) {
                    placeList.clear();
                }

                if (!placeList.isEmpty()) {
                    // With an open-bidding entry present, the list is sorted with
                    // AdEntry.CompareFPDesc and replaced by the result of
                    // AdEntry.processNewAdList; otherwise it is sorted by ascending order as on
                    // the fetch path.
                    if (!_obareaidx.isEmpty()) {
                        Collections.sort(placeList, new AdEntry.CompareFPDesc());
                        placeList = AdEntry.processNewAdList(placeList);

                        LogUtil.write_Log("", "BaseInterstitial processNewAdList : " + placeList.size());
                    } else {
                        Collections.sort(placeList, new AdEntry.CompareOrderAsc());
                    }

                    for (AdEntry adData : placeList) {
                        LogUtil.write_Log("", "BaseInterstitial log : " + adData.toString());
                    }
                }

                return placeList;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (isCancelled) {
                            cancel();
                        }

                        if (!result.isEmpty()) {
                            try {
                                adList = result;
                                // executeDataTask reset nFailCount to 0, so the first entry of the
                                // processed list is tried first.
                                adinfo = adList.get(nFailCount);
                                removeAllViews();
                                String AdNetworkName = adinfo.getAdtype();
                                callAdNetwork(AdNetworkName);
                            } catch (Exception e) {
                                LogUtil.write_Log("", "InterstitialTask onPostExecute Error");
                                e.printStackTrace();
                                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                                if (InterstitialListener != null) {
                                    InterstitialListener.onFailedAd();
                                }
                            }
                        }

                        backgroundTask.dispose();
                    }, error -> {
                        LogUtil.write_Log("", "InterstitialTask subscribe onError : " + error.toString());
                        isHouseAd = true;
                        isCancelled = true;
                        cancel();
                    });
        }

        /**
         * Does nothing unless a failure was flagged; otherwise it sends a failure log for the
         * current adinfo, returns to IDLE and notifies the listener, catching any exception so it
         * cannot escape into the subscriber.
         */
        protected void cancel() {
            if (isHouseAd) {
                try {
                    LogUtil.write_Log("", "Fail Load AD");

                    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                    loadStatus = ADS.LOADSTATUS.IDLE.getName();

                    if (InterstitialListener != null) {
                        InterstitialListener.onFailedAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the entry when its adtype belongs to one of the two adapter libraries and that library
     * can be loaded. Each group is probed by creating its Constant class, and a
     * NoClassDefFoundError from a missing library only skips that group. The two case lists do not
     * overlap, so one call adds the entry at most once; isAdapterControl false applies the consent
     * and directNo checks, while true adds it unconditionally.
     */
    private void checkAdapter(Context mContext, String adType, AdEntry adData, List<AdEntry> arrEntries, boolean isAdapterControl) {
        try {
            //FC네트워크 어댑터 연결
            new Constant();
            LogUtil.write_Log("", "Attach : " + Constant.FC_NETWORK);

            if(!isAdapterControl) {
                switch (adType) {
                    case ADS.AD_UNITYADS:
                    case ADS.AD_ADCOLONY:
                    case ADS.AD_APPLOVIN:
                    case ADS.AD_INMOBI:
                    case ADS.AD_IRONSOURCE:
                    case ADS.AD_VUNGLE:
                        if (ConsentUtil.checkSupport(mContext, adType)) {
                            // The same directNo rule as in execute(): an empty value keeps the
                            // entry, and otherwise only a matching order does.
                            if (!directNo.equals("")) {
                                if (adData.getOrder() == Integer.parseInt(directNo)) {
                                    arrEntries.add(adData);
                                }
                            } else {
                                arrEntries.add(adData);
                            }
                            LogUtil.write_Log("", "FcAdapter add List");
                        }
                        break;

                    default:
                        break;
                }
            } else {
                switch (adType) {
                    case ADS.AD_UNITYADS:
                    case ADS.AD_ADCOLONY:
                    case ADS.AD_APPLOVIN:
                    case ADS.AD_INMOBI:
                    case ADS.AD_IRONSOURCE:
                    case ADS.AD_VUNGLE:
                        arrEntries.add(adData);
                        LogUtil.write_Log("", "FcAdapter add List");
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Dettach FcAdapter");
        } catch (NoClassDefFoundError e) {
            LogUtil.write_Log("", "Dettach FcAdapter NoClassDefFoundError!");
        }

        try {
            // Presence check for the second adapter library, handled the same way as the first.
            new com.prilatec.adapter.fnc.Constant();
            LogUtil.write_Log("", "Attach : " + "FNCNetworkConnect");
            if(!isAdapterControl) {
                switch (adType) {
                    case ADS.AD_FYBER:
                    case ADS.AD_CAULY:
                    case ADS.AD_ADOP:
                    case ADS.AD_ADPIE:
                    case ADS.AD_PANGLE:
                    case ADS.AD_TAPJOY:
                        if (ConsentUtil.checkSupport(mContext, adType)) {
                            LogUtil.write_Log("", "FncAdapter add List");
                            if (!directNo.equals("")) {
                                if (adData.getOrder() == Integer.parseInt(directNo)) {
                                    arrEntries.add(adData);
                                }
                            } else {
                                arrEntries.add(adData);
                            }
                        }
                        break;

                    default:
                        break;
                }
            } else {
                switch (adType) {
                    case ADS.AD_FYBER:
                    case ADS.AD_CAULY:
                    case ADS.AD_ADOP:
                    case ADS.AD_ADPIE:
                    case ADS.AD_PANGLE:
                    case ADS.AD_TAPJOY:
                        arrEntries.add(adData);
                        LogUtil.write_Log("", "FncAdapter add List");
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Dettach FncAdapter");
        } catch (NoClassDefFoundError e) {
            LogUtil.write_Log("", "Dettach FncAdapter NoClassDefFoundError");
        }
    }

    /**
     * Entry point for the open-bidding helper: it rebuilds adinfo from the given zone, copies the
     * adid and cuid, and parses the supplied response. loadStatus is not changed here.
     */
    public void executeDataTask(ad.helper.openbidding.interstitial.BaseInterstitial obhobj, AdEntry adData, JSONObject response) {
        this.setAdInfo(adData.getZoneid());
        this.adinfo.setAdid(adData.getAdid());
        this.adinfo.setCuid(adData.getCuid());
        // A new round starts from the first entry, whatever the previous round left.
        nFailCount = 0;

        InterstitialTask interstitialTask = new InterstitialTask(obhobj, adinfo, response);
        interstitialTask.executeByData();
    }

    /**
     * Single callback from the adapters: the load log type means success, and any other message is
     * passed to loadFailed as the event name to log before the next entry is tried.
     */
    public void processCallResult(String msg, AdEntry adData) {
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(msg)) {
            loadAd();
        } else {
            loadFailed(msg);
        }
    }

    /**
     * Returns null when the instance was built with one of the deprecated Context constructors.
     */
    public Activity getCurrentActivity() {
        return mActivity;
    }
}
