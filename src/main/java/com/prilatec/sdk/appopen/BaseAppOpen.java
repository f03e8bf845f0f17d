/*
 * Loads and shows app-open ads by getting a ranked list of ad-network entries for a zone and
 * trying them in turn until a network reports a load. load() moves loadStatus from IDLE to LOADING
 * and starts AdidTask, which reads the advertising ID off the main thread and then runs
 * AppOpenTask to download and parse the list. executeDataTask feeds a JSON response that has
 * already been received from the open-bidding helper into the same parsing without any download.
 * callAdNetwork picks the first entry by weight, and each failure reported through
 * processCallResult moves nFailCount to the next entry until the list runs out. loadStatus,
 * adinfo, adList and nFailCount are shared by the public methods, the main-thread task callbacks
 * and the network adapters, and results reach the AppOpenListener when one is set.
 */
package com.prilatec.sdk.appopen;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BaseAppOpen {

    /**
     * Created anew for each AdMob attempt in callAdNetwork; show() calls Show() on the most recent
     * one.
     */
    private AppOpenGoogleAdMob AdNetworkGoogleAdMob = null;

    private Context mContext;
    private Activity mActivity;
    /**
     * Starts null until setAdInfo runs, then is replaced by whichever list entry callAdNetwork or
     * loadFailed is trying, so logs and adapters see the current candidate.
     */
    protected AdEntry adinfo;
    /**
     * Sorted candidates from the latest parsed response; nFailCount is the index of the entry
     * being tried.
     */
    protected List<AdEntry> adList;

    private AppOpenTask mAppOpenTask;

    /**
     * Filled by init; AdidTask upper-cases its country when it builds the request URL.
     */
    private DeviceInfo info;

    /**
     * Passed to the AdMob adapter each time callAdNetwork starts an AdMob request, so orientation
     * and child-directed settings must be set before load() to reach that request.
     */
    protected AdOption adOpt = new AdOption();

    /**
     * Replaced from every parsed response before its ads are read, and handed to the AdMob adapter
     * with each request.
     */
    protected ARPMEntry labelInfo;
    protected ARPMLabel mArpmLabel;

    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * AppOpenTask's data constructor assigns it, and execute() drops ADMOB_OB entries, so only
     * lists built by executeByData can reach the branch of callAdNetwork that calls into it.
     */
    private ad.helper.openbidding.appopen.BaseAppOpen _obhobj = null;

    private AppOpenListener mAppOpenListener = null;

    /**
     * Serves both as the failure count and as the index into adList; callAdNetwork may jump it to
     * a weighted entry, and it goes back to 0 when a new list is requested or the list is
     * exhausted.
     */
    private int nFailCount = 0;
    /**
     * The network code that show() dispatches on; AdidTask resets it to "-1" at the start of each
     * load.
     */
    protected String nSuccesCode = "-1";

    /**
     * Epoch milliseconds of the last switch to LOADED; stays 0 until the first successful load.
     */
    private long loadTime = 0;
    /**
     * Age limit used by isRefreshAD: 3 hours is 3 × 3600000 = 10,800,000 ms.
     */
    private int adRefreshHour = 3;

    /**
     * Holds ADS.LOADSTATUS names: IDLE to LOADING in load(), to LOADED in loadAd, and back to IDLE
     * on show, expiry, an exhausted list or a cancelled task.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    /**
     * While true, show() returns at once so a second ad is not opened over the first.
     */
    protected boolean isShowingAd = false;


    /**
     * init reads mContext, which setActivity derives from the activity, so setActivity has to run
     * first.
     */
    public BaseAppOpen(Activity activity) {
        setActivity(activity);
        init();
    }

    /**
     * adinfo is null until this runs, so it must come before setCUID or load(), both of which
     * write into adinfo.
     */
    public void setAdInfo(String zoneId) {
        adinfo = new AdEntry(zoneId);
    }

    public void setCUID(String cuid) { adinfo.setCuid(cuid); }

    public void setActivity(Activity activity) {
        try {
            mActivity = activity;
            // The application context is kept for logging and device info; the activity itself is
            // still used by AdWeight and getCurrentActivity.
            mContext = mActivity.getApplicationContext();
        } catch (Exception e) {
            LogUtil.write_Log("", "setActivity Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setOrientation(int orientation) {
        adOpt.setOrientation(orientation);
    }

    public void setChildDirected(boolean childDirected) {
        adOpt.setChildDirected(childDirected);
    }

    /**
     * Errors while reading device info are only logged, so construction does not fail here.
     */
    protected void init() {
        try {
            info = new DeviceInfo(mContext);
            info.getDeviceInfo();

        } catch (Exception e) {
            LogUtil.write_Log("", "BaseAppOpen initUI error : " + e.toString());
        }
    }

    public void load() {
        try {
            adOpt.setDirect(false);

            // A call made while LOADING matches neither branch and does nothing, so repeated
            // load() calls during a fetch start no second request.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this).execute();
            } else if (isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseAppOpen load error : " + e.toString());
        }
    }

    public void show() {
        if (isShowingAd) {
            LogUtil.write_Log("", "BaseAppOpen already AD Showing ");
            return;
        }

        // Because loadTime starts at 0, the age is the whole current epoch time before any load,
        // far above 10,800,000 ms, so show() reports onExpired in that case.
        if (isRefreshAD()) {
            LogUtil.write_Log("", "BaseAppOpen AD Expired");
            // An expired ad is dropped, so the next load() fetches a fresh one.
            if (isLoaded()) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
            }
            if (mAppOpenListener != null) {
                mAppOpenListener.onExpired();
            }
            return;
        }

        // Dispatch goes by nSuccesCode, not by adinfo; only the AdMob code shows anything, and the
        // "-1" set by AdidTask matches no case.
        switch (nSuccesCode) {
            case ADS.AD_GOOGLE_ADMOB:
                AdNetworkGoogleAdMob.Show();
                break;
        }
    }

    public boolean isLoaded() {
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            return true;
        } else {
            return false;
        }
    }

    public void setAppOpenListener(AppOpenListener mInterstitialListener) {
        mAppOpenListener = mInterstitialListener;
    }

    protected void loadAd() {
        // The guard stops a repeated LOAD report from resending the load log or restarting the
        // expiry clock.
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);

            loadTime = (new Date()).getTime();
        }

        // The listener is told on every call, including when the ad was already loaded.
        if (mAppOpenListener != null) {
            mAppOpenListener.onLoadAd();
        }
    }

    protected void showAd() {
        // Going back to IDLE once the ad is shown makes the next load() fetch a new list instead
        // of reusing the displayed ad.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

        if (mAppOpenListener != null) {
            mAppOpenListener.onShowAd();
        }
    }

    protected void loadFailed(String logType) {
        // With three entries and a start at index 0, failures move nFailCount to 1 and 2, trying
        // adList.get(1) then adList.get(2); the third failure makes it 3, equal to the size, and
        // the load gives up.
        nFailCount++;
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), logType, adinfo);

        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            // callAdNetwork may call loadFailed again for an unknown adtype, but each pass raises
            // nFailCount, so the recursion stops at the list size.
            callAdNetwork(adinfo.getAdtype());
        } else {
            // Giving up returns to IDLE so a later load() can start a new request, and sends a
            // NOSHOW log for the last entry tried.
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

            if (mAppOpenListener != null) {
                mAppOpenListener.onFailedAd();
            }

            // Resetting here lets the next list start weighted selection again, since
            // callAdNetwork weights only when nFailCount is 0.
            nFailCount = 0;
        }
    }

    protected void loadClose() {
        if (mAppOpenListener != null) {
            mAppOpenListener.onCloseAd();
        }
    }

    // true once more than numHours have passed since the last load
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        Date now = new Date();
        long dateDifference = now.getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        // Returns true only when the gap is strictly greater; at exactly 10,800,000 ms with
        // numHours 3 it is still false.
        return (dateDifference > (numMilliSecondsPerHour * numHours));
    }

    public boolean isRefreshAD() {
        return wasLoadTimeLessThanNHoursAgo(adRefreshHour);
    }

    /**
     * Starts a request for adinfo on the network named by its adtype; the network later answers
     * through processCallResult.
     */
    private void callAdNetwork(String nAdNetwork) {
        String typeString = nAdNetwork;

        // loadFailed raises nFailCount before every call it makes, so only the first attempt on a
        // fresh list reaches this weighted pick.
        if (nFailCount < 1) {
            AdEntry weightEntry;
            AdWeight weightHelper = new AdWeight(mActivity, adList, ADS.ADTYPE.TYPE_APPOPEN.getName());

            weightEntry = weightHelper.applyWeight(adinfo, 0);
            LogUtil.write_Log("AdWeight", "getOrder : " + adinfo.getOrder());

            if (weightEntry == null) {
                // With no weighted pick, pointing at the last entry makes loadFailed raise
                // nFailCount to the list size and fail the whole load at once; for three entries
                // it is set to 2 and becomes 3.
                nFailCount = adList.size()-1;
                adinfo = adList.get(nFailCount);
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                return;
            }

            LogUtil.write_Log("AdWeight", "weightEntry getOrder : " + weightEntry.getOrder());
            adinfo = weightEntry;
            typeString = weightEntry.getAdtype();
            // The count is aligned to the picked entry's order, so a pick with order 2 sets it to
            // 1 and a later failure moves on to adList.get(2).
            nFailCount = weightEntry.getOrder() - 1;
        } else {
            // Only fallback attempts send a REQ log here.
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        }

        switch (typeString) {
            case ADS.AD_GOOGLE_ADMOB:
                AdNetworkGoogleAdMob = new AppOpenGoogleAdMob();
                AdNetworkGoogleAdMob.loadAppOpen(this ,adinfo, adOpt, labelInfo);
                break;
            case ADS.AD_GOOGLE_ADMOB_OB:
                _obhobj.callOBHAd(adinfo);
                break;
            default:
                // Entries with an adtype not handled above count as a failure and move on to the
                // next entry.
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                break;
        }
    }

    /**
     * Unlike load(), this path leaves loadStatus as it is and parses the given JSON instead of
     * downloading one; nFailCount is reset so the first entry of the new list gets the weighted
     * pick.
     */
    public void executeDataTask(ad.helper.openbidding.appopen.BaseAppOpen obhobj, AdEntry obAdinfo, JSONObject jsonObj) {
        setAdInfo(obAdinfo.getZoneid());
        adinfo.setAdid(obAdinfo.getAdid());
        adinfo.setCuid(obAdinfo.getCuid());
        nFailCount = 0;

        new AppOpenTask(obhobj, adinfo, jsonObj).executeByData();
    }

    /**
     * Called by the network adapters: a LOAD result marks the ad loaded, and any other value is
     * used as the failure log type before the next entry is tried.
     */
    public void processCallResult(String callBack, AdEntry errInfo) {
        if (ADS.LOGTYPE.TYPE_LOAD.getName().equals(callBack)) {
            loadAd();
        } else {
            loadFailed(callBack);
        }
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    /**
     * Gets the advertising ID on an IO thread, then starts AppOpenTask on the main thread with
     * that ID.
     */
    private class AdidTask {
        final Object layout;
        Disposable backgroundTask;

        public AdidTask(final Object layout) {
            this.layout = layout;
        }

        protected void execute() {

            backgroundTask = Observable.fromCallable(() -> {
                String adid = "";
                try {
                    // A failed lookup leaves the ID empty and the load goes on with it rather than
                    // stopping.
                    adid = Common.getADID(mContext);
                } catch (Exception e) {
                    LogUtil.write_Log("", "Appopen Adid Check Fail : " + e.getMessage());
                }

                return adid;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adid -> {
                        adinfo.setAdid(adid);

                        // A new load starts at the top of the list with no network chosen yet.
                        nFailCount = 0;
                        nSuccesCode = "-1";
                        // The request URL is built from adinfo, which now carries the fresh
                        // advertising ID, and from the device country.
                        mAppOpenTask = new AppOpenTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                        mAppOpenTask.execute();
                    }, throwable -> {
                        LogUtil.write_Log("", "AdidLogApiTask subscribe onError : " + throwable.toString());
                        // Going back to IDLE matters: with the status left at LOADING, every later
                        // load() call would be ignored.
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (mAppOpenListener != null) {
                            mAppOpenListener.onFailedAd();
                        }
                    });
        }
    }

    /**
     * Turns an ad response into a sorted AdEntry list on an IO thread, then on the main thread
     * either starts callAdNetwork on it or reports failure through cancel().
     */
    private class AppOpenTask {

        private String _url;
        private JSONObject _jsonObj;

        private Context _mContext;

        /**
         * Captured when the task is built and stamped on every parsed entry, so later changes to
         * adinfo do not change them.
         */
        private String _zoneid = "", _realzoneid = "", _adid = "", _cuid = "";

        /**
         * Set only by executeByData when an ADMOB_OB entry is present; a non-empty value switches
         * that method to the alternate sort.
         */
        private String _obareaidx = "";

        Disposable backgroundTask;

        /**
         * Set on the IO thread when parsing fails and read by the main-thread consumer to choose
         * between cancel() and starting a network.
         */
        private boolean isCancelled = false;

        /**
         * Keys read from each object inside the response's "ads" object.
         */
        static final String ADCODE			= "adcode";
        static final String PUBID			= "pubid";
        static final String PASSBACK		= "passback";
        static final String ADTYPE			= "adtype";
        static final String ADVIDX			= "advidx";
        static final String AREAIDX			= "areaidx";
        static final String ADWEIGHT		= "adweight";
        static final String ORDER			= "order";
        static final String ADUNITID		= "ad_unit_id";
        static final String WIDTH			= "width";
        static final String HEIGHT			= "height";
        static final String PRICE		    = "adv_price";

        public AppOpenTask(String url, AdEntry entry) {
            _mContext = mContext;
            _url = url;
            _zoneid = entry.getZoneid();
            _adid = entry.getAdid();
            _cuid = entry.getCuid();
        }

        /**
         * This constructor also stores obhobj in the outer _obhobj, which callAdNetwork uses for
         * the second adtype case.
         */
        public AppOpenTask(ad.helper.openbidding.appopen.BaseAppOpen obhobj, AdEntry obInfo, JSONObject jsonObj) {
            _mContext = mContext;
            _jsonObj = jsonObj;
            _zoneid = obInfo.getZoneid();
            _adid = obInfo.getAdid();
            _cuid = obInfo.getCuid();

            _obhobj = obhobj;
        }

        /**
         * Downloads the response from _url, so it must only be used on tasks built with the URL
         * constructor.
         */
        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                List<AdEntry> list = new ArrayList<AdEntry>();

                try {
                    _jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    LogUtil.write_Log("", "AD_URL : " + _url);
                    if (_jsonObj == null) {
                        throw new Exception("AppOpenTask jsonObj null");
                    }

                    // A missing "command" key makes getString throw, which the catch below treats
                    // like any other failure.
                    String cmd = _jsonObj.getString("command");
                    if (!cmd.equals("ok")) {
                        throw new Exception("AppOpenTask Not the ok command");
                    }

                    mArpmLabel = new ARPMLabel();
                    labelInfo = mArpmLabel.labelInfoParsing(_jsonObj);

                    JSONObject jsonAds = _jsonObj.getJSONObject("ads");
                    // One random UUID per response is shared by all entries built from it.
                    String uuid = UUID.randomUUID().toString();

                    // First pass: the areaidx of the entry with order 1 becomes the real zone id
                    // for every entry; if several have order 1, the last one iterated wins, and
                    // with none it stays empty.
                    Iterator<String> keysFirst = jsonAds.keys();
                    while(keysFirst.hasNext()) {
                        String key = keysFirst.next();
                        JSONObject obj = jsonAds.getJSONObject(key);

                        if (obj.has(AREAIDX) && obj.has(ORDER)) {
                            int order = obj.getInt(ORDER);
                            if (order == 1) {
                                _realzoneid = obj.getString(AREAIDX);
                            }
                        }
                    }

                    // Second pass builds one entry per ad object, with absent fields defaulting to
                    // "" or 0.
                    Iterator<String> keysSecond = jsonAds.keys();
                    while( keysSecond.hasNext()) {
                        String key = keysSecond.next();
                        JSONObject obj = jsonAds.getJSONObject(key);

                        String adcode = obj.has(ADCODE) ? obj.getString(ADCODE) : "";
                        String pubid = obj.has(PUBID) ? obj.getString(PUBID) : "";
                        String passback = obj.has(PASSBACK) ? obj.getString(PASSBACK) : "";
                        String adtype = obj.has(ADTYPE) ? obj.getString(ADTYPE) : "";
                        String advidx = obj.has(ADVIDX) ? obj.getString(ADVIDX) : "";
                        String areaidx = obj.has(AREAIDX) ? obj.getString(AREAIDX) : "";
                        int weight = obj.has(ADWEIGHT) ? obj.getInt(ADWEIGHT) : 0;
                        // A missing order becomes 0, which sorts ahead of order 1 in the ascending
                        // sort.
                        int order = obj.has(ORDER) ? obj.getInt(ORDER) : 0;
                        String width = obj.has(WIDTH) ? obj.getString(WIDTH) : "";
                        String height = obj.has(HEIGHT) ? obj.getString(HEIGHT) : "";
                        String price = obj.has(PRICE) ? obj.getString(PRICE) : "";

                        AdEntry entry = new AdEntry("");
                        entry.setAdid(_adid);
                        entry.setZoneid(_zoneid);
                        entry.setUuid(uuid);
                        entry.setCuid(_cuid);
                        entry.setWidth(width);
                        entry.setHeight(height);
                        entry.setAdcode(adcode);
                        entry.setPubid(pubid);
                        entry.setAdtype(adtype);
                        entry.setAdvidx(advidx);
                        entry.setAreaidx(areaidx);
                        entry.setWeight(weight);
                        entry.setOrder(order);
                        entry.setPrice(price);
                        entry.setRealzoneid(_realzoneid);

                        // Only AdMob entries are kept; ads of any other type are dropped.
                        switch (adtype) {
                            case ADS.AD_GOOGLE_ADMOB:
                                list.add(entry);
                                break;
                            default:
                                break;
                        }
                    }

                    // An empty list is turned into an exception so it takes the same cancel path
                    // as a parse error.
                    if (list.size() < 1) {
                        LogUtil.write_Log("", "adList null");
                        throw new Exception("AppOpenTask size 0");
                    }

                } catch (Exception e) {
                    // Any failure in download or parsing ends up here and marks the task
                    // cancelled.
                    isCancelled = true;
                }

                if (isCancelled) {
                    list.clear();
                }

                if (!list.isEmpty()) {
                    // Ascending order means index 0 is the order-1 entry, matching how nFailCount
                    // walks the list.
                    Collections.sort(list, new AdEntry.CompareOrderAsc());

                    for (AdEntry o : list) {
                        LogUtil.write_Log("", "BaseAppOpen log : " + o.toString());
                    }
                }

                return list;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        try {
                            if (isCancelled) {
                                // cancel() reports the failure and returns to IDLE instead of
                                // touching adList.
                                cancel();
                            } else {
                                adList = list;
                                // AdidTask set nFailCount to 0 just before, so the first entry is
                                // taken.
                                adinfo = adList.get(nFailCount);
                                String adtype = adinfo.getAdtype();
                                callAdNetwork(adtype);
                            }
                        } catch (Exception e) {
                            LogUtil.write_Log("", "BaseAppopen onPostExecute Error");
                            e.printStackTrace();
                        }
                        backgroundTask.dispose();
                    }, throwable -> {
                        LogUtil.write_Log("", "BaseAppopen subscribe onError : " + throwable.toString());
                        // Errors delivered outside the normal path end the same way as a failed
                        // parse.
                        isCancelled = true;
                        cancel();
                    });
        }

        /**
         * Parses the JSON given to the data constructor; no request is made.
         */
        protected void executeByData() {
            backgroundTask = Observable.fromCallable(() -> {
                List<AdEntry> list = new ArrayList<AdEntry>();

                try {
                    if (_jsonObj == null) {
                        throw new Exception("AppOpenTask jsonObj null");
                    }

                    String cmd = _jsonObj.getString("command");
                    if (!cmd.equals("ok")) {
                        throw new Exception("AppOpenTask Not the ok command");
                    }

                    mArpmLabel = new ARPMLabel();
                    labelInfo = mArpmLabel.labelInfoParsing(_jsonObj);

                    JSONObject jsonAds = _jsonObj.getJSONObject("ads");
                    String uuid = UUID.randomUUID().toString();

                    Iterator<String> keysFirst = jsonAds.keys();
                    while(keysFirst.hasNext()) {
                        String key = keysFirst.next();
                        JSONObject obj = jsonAds.getJSONObject(key);

                        if (obj.has(AREAIDX) && obj.has(ORDER)) {
                            int order = obj.getInt(ORDER);
                            if (order == 1) {
                                _realzoneid = obj.getString(AREAIDX);
                            }
                        }

                        // Unlike the second pass, get() throws when an ad lacks "adtype", so one
                        // such ad causes the whole response to be rejected.
                        if (ADS.AD_GOOGLE_ADMOB_OB.equals(obj.get(ADTYPE))) {
                            _obareaidx = obj.getString(AREAIDX);
                        }
                    }

                    Iterator<String> keysSecond = jsonAds.keys();
                    while( keysSecond.hasNext()) {
                        String key = keysSecond.next();
                        JSONObject obj = jsonAds.getJSONObject(key);

                        String adcode = obj.has(ADCODE) ? obj.getString(ADCODE) : "";
                        String pubid = obj.has(PUBID) ? obj.getString(PUBID) : "";
                        String passback = obj.has(PASSBACK) ? obj.getString(PASSBACK) : "";
                        String adtype = obj.has(ADTYPE) ? obj.getString(ADTYPE) : "";
                        String advidx = obj.has(ADVIDX) ? obj.getString(ADVIDX) : "";
                        String areaidx = obj.has(AREAIDX) ? obj.getString(AREAIDX) : "";
                        int weight = obj.has(ADWEIGHT) ? obj.getInt(ADWEIGHT) : 0;
                        int order = obj.has(ORDER) ? obj.getInt(ORDER) : 0;
                        String width = obj.has(WIDTH) ? obj.getString(WIDTH) : "";
                        String height = obj.has(HEIGHT) ? obj.getString(HEIGHT) : "";
                        String price = obj.has(PRICE) ? obj.getString(PRICE) : "";

                        AdEntry entry = new AdEntry("");
                        entry.setAdid(_adid);
                        entry.setZoneid(_zoneid);
                        entry.setUuid(uuid);
                        entry.setCuid(_cuid);
                        entry.setWidth(width);
                        entry.setHeight(height);
                        entry.setAdcode(adcode);
                        entry.setPubid(pubid);
                        entry.setAdtype(adtype);
                        entry.setAdvidx(advidx);
                        entry.setAreaidx(areaidx);
                        entry.setWeight(weight);
                        entry.setOrder(order);
                        entry.setPrice(price);
                        entry.setRealzoneid(_realzoneid);
                        // Marks every entry from this path as a cross call.
                        entry.setCrossCall(true);

                        switch (adtype) {
                            case ADS.AD_GOOGLE_ADMOB:
                            // Both plain AdMob and ADMOB_OB entries are kept here, unlike in
                            // execute().
                            case ADS.AD_GOOGLE_ADMOB_OB:
                                list.add(entry);
                                break;
                        }
                    }

                    if (list.size() < 1) {
                        LogUtil.write_Log("", "adList null");
                        throw new Exception("AppOpenTask size 0");
                    }

                } catch (Exception e) {
                    isCancelled = true;
                }

                if (isCancelled) {
                    list.clear();
                }

                if (!list.isEmpty()) {
                    // When an ADMOB_OB entry was seen, entries are sorted by CompareFPDesc and
                    // rebuilt by processNewAdList; otherwise the same order sort as execute() is
                    // used.
                    if (!_obareaidx.isEmpty()) {
                        Collections.sort(list, new AdEntry.CompareFPDesc());
                        list = AdEntry.processNewAdList(list);
                        LogUtil.write_Log("", "BaseInterstitial processNewAdList : " + list.size());
                    } else {
                        Collections.sort(list, new AdEntry.CompareOrderAsc());
                    }

                    for (AdEntry o : list) {
                        LogUtil.write_Log("", "BaseInterstitial log : " + o.toString());
                    }
                }

                return list;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        try {
                            if (isCancelled) {
                                cancel();
                            } else {
                                adList = list;
                                // nFailCount is zero here because executeDataTask resets it
                                // before this path starts.
                                adinfo = adList.get(nFailCount);
                                String adtype = adinfo.getAdtype();
                                callAdNetwork(adtype);
                            }
                        } catch (Exception e) {
                            LogUtil.write_Log("", "BaseAppopen onPostExecute Error");
                            e.printStackTrace();
                        }
                        backgroundTask.dispose();
                    }, throwable -> {
                        LogUtil.write_Log("", "BaseAppopen subscribe onError : " + throwable.toString());
                        isCancelled = true;
                        cancel();
                    });
        }

        /**
         * Shared failure path for both parse methods: logs the failure for the current adinfo,
         * returns to IDLE so load() can start again, and notifies the listener.
         */
        private void cancel() {
            try {
                LogUtil.write_Log("", "Fail Load AD");
                ConnectionUtil.send_Log(_mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);

                loadStatus = ADS.LOADSTATUS.IDLE.getName();

                if (mAppOpenListener != null) {
                    mAppOpenListener.onFailedAd();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } //cancel
    }
}
