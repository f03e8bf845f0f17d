/*
 * Loads and shows an app-open ad for an activity: load() fetches the device advertising ID off the
 * main thread, requests an ad list from a server URL built from the stored AdEntry and the device
 * country, and then either asks AdMob directly through AppOpenGoogleAdMob or hands the whole
 * response to the SDK's own app-open object. All paths share the string field loadStatus (idle,
 * loading, loaded), which gates repeat loads and is reset on show, failure and expiry. setAdInfo
 * must run before load() or setCUID, because both write into adinfo. Listener callbacks from both
 * ad paths end up on the single AppOpenListener set by the caller, and show() only displays an ad
 * that has not passed the refresh age.
 */
package ad.helper.openbidding.appopen;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BaseAppOpen {

    private Context mContext;
    private Activity mActivity;
    protected AdEntry adinfo;
    private AppOpenTask mAppOpenTask;
    private DeviceInfo info;
    private AppOpenGoogleAdMob AdNetworkGoogleAdMob = null;
    protected AdOption adOpt = new AdOption();
    private AppOpenListener mAppOpenListener = null;
    protected String nSuccesCode = "-1";
    private long loadTime = 0;
    /**
     * Age limit, in hours, after which show() treats a loaded ad as expired instead of displaying
     * it.
     */
    private int adRefreshHour = 3;

    /**
     * SDK object created only when the server returns several entries or one non-AdMob entry; it
     * stays null on the direct AdMob path.
     */
    private com.prilatec.sdk.appopen.BaseAppOpen mBidmadAppopen;

    /**
     * Holds the name of an ADS.LOADSTATUS value and is compared with equals, so only those names
     * should be stored here.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    protected List<AdEntry> adList;
    protected boolean isShowingAd = false;

    public BaseAppOpen(Activity activity) {
        setActivity(activity);
        init();
    }

    public void setAdInfo(String adInfo) {
        // Replaces any earlier entry, so setCUID must be called after this and not before.
        adinfo = new AdEntry(adInfo);
    }


    public void setCUID(String cuid){
        // Writes into the current adinfo; before setAdInfo it is null and this call throws.
        adinfo.setCuid(cuid);
    }

    /**
     * @param activity This value is the activity of the currently executed screen.
     */
    public void setActivity(Activity activity) {
        // A null activity makes getApplicationContext throw; the exception is only logged, so
        // mContext stays unset and later device and log calls get no context.
        try {
            mActivity = activity;
            mContext = mActivity.getApplicationContext();
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "setActivity Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setOrientation(int orientation) {
        adOpt.setOrientation(orientation);
    }

    public void setChildDirected(boolean isChild) {
        adOpt.setChildDirected(isChild);
    }


    protected void init() {
        try {
            // The device info gathered here supplies the country code that AdidTask puts into the
            // ad request URL.
            info = new DeviceInfo(mContext);
            info.getDeviceInfo();
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen initUI error : " + e.toString());
        }
    }

    public void load() {
        try {

            adOpt.setDirect(false);
            // Only an idle instance starts a new request; while loading, a second call does
            // nothing, and once loaded it just re-runs loadAd so the listener hears onLoadAd again
            // without a new request.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                // The Rx chain inside AdidTask finishes on the main thread and then starts
                // AppOpenTask, so this call returns before any network work is done.
                new AdidTask(this).execute();
            } else if (isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen load error : " + e.toString());
        }
    }

    /**
     * If the ad is loaded, show the ad to the user. If the ad is already showing, do nothing;
     * if it is expired, notify the listener.
     */
    public void show() {
        if(isShowingAd){
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen already AD Showing " );
            return;
        }
        // Checked before the network switch, so a stale ad is never shown; with loadTime still 0
        // the elapsed time is the whole epoch time, so showing before any load also reports
        // expiry.
        if (isRefreshAD()) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen AD Expired");
            // An expired ad is dropped, so the next load() fetches a fresh one.
            if (isLoaded()) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
            }
            mAppOpenListener.onExpired();
            return;
        }
        // nSuccesCode is reset to "-1" by every new load in AdidTask, which falls to the default
        // branch; that branch shows only when the SDK object exists and reports itself loaded.
        switch (nSuccesCode) {
            case ADS.AD_GOOGLE_ADMOB_OB:
            case ADS.AD_GOOGLE_ADMOB:
                AdNetworkGoogleAdMob.Show();
                break;
            default:
                if (mBidmadAppopen != null && mBidmadAppopen.isLoaded()) {
                    mBidmadAppopen.show();
                }
        }
    }

    /**
     * Returns true when an ad is loaded.
     */
    public boolean isLoaded() {
        // True only for the loaded state; the loading state counts as not loaded.
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            return true;
        }
        return false;
    }

    public void setAppOpenListener(AppOpenListener listener) {
        this.mAppOpenListener = listener;
    }

    public AppOpenListener getAppOpenListener() {
        return mAppOpenListener;
    }

    /**
     * Same effect as setAppOpenListener; both write the one listener field used by every callback
     * path.
     */
    public void setmAppOpenListener(AppOpenListener mAppOpenListener) {
        this.mAppOpenListener = mAppOpenListener;
    }

    protected void loadAd() {
        boolean ret = false;
        // Without adinfo the entry counts as not cross-call, so the normal branch below is taken.
        if (adinfo != null) {
            ret = adinfo.isCrossCall();
        }

        // A cross-call AdMob entry has its result forwarded to the SDK object through
        // sendCallResult; every other entry is handled locally and notifies this instance's
        // listener.
        if (!ret || (!ADS.AD_GOOGLE_ADMOB_OB.equals(adinfo.getAdtype()))) {
            // Only the first move to the loaded state sends the load log and stamps loadTime, so a
            // repeated load() call does not reset the expiry clock.
            if (!isLoaded()) {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(),
                        ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
                loadTime = (new Date()).getTime();
            }
            if (mAppOpenListener != null)
                mAppOpenListener.onLoadAd();
            return;
        }else{
            // On the forwarded path the status still becomes loaded, but the caller's listener is
            // not called here.
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        }
    }


    /**
     * when it's show, status init'ed again
     */
    protected void showAd(){
        // Returning to idle lets the next load() request a fresh ad instead of reusing the one
        // just shown.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(),
                ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

        if (mAppOpenListener != null)
            mAppOpenListener.onShowAd();

    }

    protected void loadFailed(String logtype) {
        boolean ret = false;
        if (adinfo != null) {
            ret = adinfo.isCrossCall();
        }
        // The cross-call AdMob case mirrors loadAd: the failure goes to the SDK object and local
        // status and listener are left as they are.
        if (ret && (ADS.AD_GOOGLE_ADMOB_OB.equals(adinfo.getAdtype()))) {
            sendCallResult(logtype, adinfo);
            return;
        }

        // Two logs are sent for one failure: the given type, then a no-show entry.
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), logtype, adinfo);
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
        loadStatus = ADS.LOADSTATUS.IDLE.getName();

        if (mAppOpenListener != null) {
            mAppOpenListener.onFailedAd();
        }
    }

    private void callBidmadAd(BaseAppOpen adLoader, JSONObject jsonObj) {
        // Built from the current activity, so setActivity must have succeeded for the SDK object
        // to get a valid screen.
        mBidmadAppopen = new com.prilatec.sdk.appopen.BaseAppOpen(getCurrentActivity());

        mBidmadAppopen.setOrientation(adOpt.getOrientation());
        mBidmadAppopen.setChildDirected(adOpt.isChildDirected());

        // Each callback copies the SDK object's state into this wrapper's loadStatus and loadTime,
        // so isLoaded, load and the expiry check keep working on this object, and then forwards to
        // whichever listener the caller has set at that moment.
        mBidmadAppopen.setAppOpenListener(new AppOpenListener() {
            @Override
            public void onLoadAd() {
                loadTime = (new Date()).getTime();
                loadStatus = ADS.LOADSTATUS.LOADED.getName();

                if (adLoader.getAppOpenListener() != null)
                    adLoader.getAppOpenListener().onLoadAd();
            }

            @Override
            public void onShowAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (adLoader.getAppOpenListener() != null)
                    adLoader.getAppOpenListener().onShowAd();
            }

            @Override
            public void onFailedAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (adLoader.getAppOpenListener() != null)
                    adLoader.getAppOpenListener().onFailedAd();
            }

            @Override
            public void onCloseAd() {
                if (adLoader.getAppOpenListener() != null)
                    adLoader.getAppOpenListener().onCloseAd();
            }

            @Override
            public void onExpired() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (adLoader.getAppOpenListener() != null)
                    adLoader.getAppOpenListener().onExpired();
            }
        });
        // The full server response is handed over with this instance, so the SDK object gets the
        // complete ad list and not just the first entry.
        mBidmadAppopen.executeDataTask(this, adinfo, jsonObj);
    }

    /**
     * Action performed when AD closed
     *
     */
    protected void loadClose() {
        if (mAppOpenListener != null)
            mAppOpenListener.onCloseAd();
    }

    /**
     * Returns true when more than numHours have passed since loadTime, despite the name; for
     * example with 3 hours the limit is 10,800,000 ms, so a load 4 hours ago gives true.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        Date dateInformed = new Date();
        long dateDifference = dateInformed.getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        // Strictly greater, so an ad exactly at the limit still counts as fresh.
        return (dateDifference > (numMilliSecondsPerHour * numHours));
    }

    /**
     * Check the ad again
     *
     * @return true when the ad was loaded more than adRefreshHour hours ago.
     */
    public boolean isRefreshAD() {

        return wasLoadTimeLessThanNHoursAgo(adRefreshHour);
    }


    /*
    * CALL AD NETWORK ORDER IN MEDIATION
    *
    * */
    private void callAdNetwork(String adtype) {
        boolean ret = false;
        // Cross-call entries skip both the request log and the weight draw, so they always reach
        // the network switch with their own type.
        ret = adinfo.isCrossCall();
        if (!ret) {
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(),
                    ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
            // A missed weight draw clears the type, which sends the request into the default
            // branch and reports it as a failed load.
            if (!AdWeight.isHit(adinfo.getWeight())) {
                adtype = "";
            }
        }
        switch (adtype) {
            case ADS.AD_GOOGLE_ADMOB_OB:
            case ADS.AD_GOOGLE_ADMOB:
                // A new AdMob helper is created for each request, replacing any earlier one that
                // show() would otherwise use.
                AdNetworkGoogleAdMob = new AppOpenGoogleAdMob();
                AdNetworkGoogleAdMob.loadAppOpen(this, adinfo, adOpt);
                break;
            default:
                // Any type other than the two AdMob codes, including an empty one, ends as a
                // failed load with listener notification.
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                break;
        }
        return;
    }


    private class AdidTask {

        final Object layout;
        Disposable backgroundTask;

        public AdidTask(Object layout) {
            this.layout = layout;
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {

                String adid = "";
                try {

                    // If reading the advertising ID throws, the error is logged and an empty ID is
                    // sent on, so the request still goes out.
                    adid = Common.getADID(mContext);
                } catch (Exception e) {
                    OBHLog.write("AdmobOpenBiddingHeler", "AppOpen Adid Check Fail : " + e.getMessage());
                }
                return adid;

            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adid -> {

                        // The ID is stored before AppOpenTask is built, because its constructor
                        // copies adid, zone id and cuid from adinfo at that moment.
                        adinfo.setAdid(adid);
                        nSuccesCode = "-1";
                        // The country from DeviceInfo is upper-cased before it goes into the
                        // request URL.
                        mAppOpenTask = new AppOpenTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                        mAppOpenTask.execute();

                        backgroundTask.dispose();
                    }, e -> {
                        OBHLog.write("AdmobOpenBiddingHeler", "AdidLogApiTask subscribe onError : " + e.toString());
                        // An error in this chain returns the state to idle so a later load() can
                        // retry.
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (mAppOpenListener != null) {
                            mAppOpenListener.onFailedAd();
                        }
                    });
        }
    }

    /**
     * Open Bidding Helper Task
     * GET AD INFO FROM MAS & CALL AD REQUEST TO AD NW SERVER.
     */
    private class AppOpenTask {

        static final String PUBID = "pubid";
        static final String ADCODE = "adcode";
        static final String ADTYPE = "adtype";
        static final String ADUNITID = "ad_unit_id";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PASSBACK = "passback";
        static final String ADWEIGHT = "adweight";
        static final String ORDER = "order";
        static final String PRICE = "adv_price";

        Disposable backgroundTask;
        /**
         * Captures the outer context when the task is constructed; cancel uses this copy for its
         * failure log.
         */
        private Context _mContext = mContext;
        private String _zoneid = "";
        private String _realzoneid = "";
        private String _adid = "";
        private String _cuid = "";
        private String _url;
        private boolean isCancelled = false;
        private boolean isIncludedAdmob = false;
        /**
         * Counts every entry under ads and, together with isIncludedAdmob, decides after parsing
         * whether the SDK object or the direct AdMob path handles the response.
         */
        private int dataSize = 0;

        private JSONObject jsonObj;

        public AppOpenTask(String url, AdEntry adinfo) {
            _url = url;
            _zoneid = adinfo.getZoneid();
            _adid = adinfo.getAdid();
            _cuid = adinfo.getCuid();
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {

                        AdEntry ad = new AdEntry("");
                        try {

                            jsonObj = ConnectionUtil.getJSONFromUrl(_url);

                            OBHLog.write("AdmobOpenBiddingHeler", "AD_URL : " + _url);
                            // A missing response or a command other than "ok" is thrown into the
                            // catch below and turned into a failed load.
                            if (jsonObj == null) {
                                throw new Exception("AppOpenTask jsonObj null");
                            }
                            if (!jsonObj.getString("command").equals("ok")) {
                                throw new Exception("AppOpenTask Not the ok command");
                            }

                            JSONObject adsObject = jsonObj.getJSONObject("ads");

                            String uuid = UUID.randomUUID().toString();
                            Iterator<String> keys = adsObject.keys();
                            // This pass only gathers facts about all entries; an entry without an
                            // adtype makes getString throw, which fails the whole load.
                            for (Iterator<String> it = keys; it.hasNext(); ) {
                                String key = it.next();
                                JSONObject entry = adsObject.getJSONObject(key);
                                // the entry with order 1 gives the real zone id
                                if (entry.has(AREAIDX) && entry.has(ORDER) && entry.getInt(ORDER) == 1) {
                                    _realzoneid = entry.getString(AREAIDX);
                                }

                                if (entry.getString(ADTYPE).equals(ADS.AD_GOOGLE_ADMOB_OB)
                                    ||  entry.getString(ADTYPE).equals(ADS.AD_GOOGLE_ADMOB)) {
                                    isIncludedAdmob = true;
                                }

                                // For example, two entries give dataSize 2, which later routes to
                                // the SDK object whatever their types are.
                                dataSize++;
                            }
                            // Only the first entry is used
                            keys = adsObject.keys();
                            if (!keys.hasNext()) {
                                throw new Exception("AppOpenTask size 0");
                            }
                            JSONObject entry = adsObject.getJSONObject(keys.next());


                            // Missing text fields become empty strings and missing numbers become
                            // 0, so a sparse entry still builds a complete AdEntry.
                            String adcode = entry.has(ADCODE) ? entry.getString(ADCODE) : "";
                            String pubid = entry.has(PUBID) ? entry.getString(PUBID) : "";
                            String passback = entry.has(PASSBACK) ? entry.getString(PASSBACK) : "";
                            String adtype = entry.has(ADTYPE) ? entry.getString(ADTYPE) : "";
                            String advidx = entry.has(ADVIDX) ? entry.getString(ADVIDX) : "";
                            String areaidx = entry.has(AREAIDX) ? entry.getString(AREAIDX) : "";
                            int weight = entry.has(ADWEIGHT) ? entry.getInt(ADWEIGHT) : 0;
                            int order = entry.has(ORDER) ? entry.getInt(ORDER) : 0;
                            String width = entry.has(WIDTH) ? entry.getString(WIDTH) : "";
                            String height = entry.has(HEIGHT) ? entry.getString(HEIGHT) : "";
                            String price = entry.has(PRICE) ? entry.getString(PRICE) : "";


                            ad.setAdid(_adid);
                            ad.setZoneid(_zoneid);
                            // One random UUID per response is attached to the built entry.
                            ad.setUuid(uuid);
                            ad.setCuid(_cuid);
                            ad.setWidth(width);
                            ad.setHeight(height);

                            ad.setAdcode(adcode);
                            ad.setPubid(pubid);
                            ad.setAdtype(adtype);
                            ad.setAdvidx(advidx);
                            ad.setAreaidx(areaidx);
                            ad.setWeight(weight);
                            ad.setOrder(order);
                            ad.setPrice(price);
                            ad.setRealzoneid(_realzoneid);
                            ad.setPassback(passback);

                        } catch (Exception e) {
                            // Any parse or network exception sets this flag; the callable then
                            // returns null, which RxJava 2 does not emit as a value, so the error
                            // consumer below runs and calls cancel.
                            isCancelled = true;
                        }

                        return isCancelled ? null : ad;

                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adinfo -> {

                        if (isCancelled) {
                            cancel();
                        }

                        if (adinfo != null) {
                            try {

                                // The parsed entry replaces the outer adinfo, so later logs and
                                // network calls use the server values plus the copied adid, zone
                                // id and cuid.
                                BaseAppOpen.this.adinfo = adinfo;
                                // Only a non-empty zone id leads to a network call; otherwise
                                // nothing further happens.
                                if (!BaseAppOpen.this.adinfo.getZoneid().isEmpty()) { //Ad Server Response
                                    try {

                                        // Routing examples: one AdMob entry gives dataSize 1 with
                                        // AdMob included and goes direct via callOBHAd; one
                                        // non-AdMob entry or any two entries go to the SDK object.
                                        if (dataSize > 1 || (dataSize == 1 && !isIncludedAdmob ) ) {
                                            callBidmadAd(BaseAppOpen.this, jsonObj);
                                        } else {
                                            callOBHAd(adinfo);

                                        }
                                    } catch (Exception e) {
                                        OBHLog.write("AdmobOpenBiddingHeler", "AdViewTask onPostExecute Error : " + e.toString());
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                OBHLog.write("AdmobOpenBiddingHeler", "AppOpenTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }

                        // The subscription is released once the response has been handled.
                        backgroundTask.dispose();

                    }, e -> {
                        OBHLog.write("AdmobOpenBiddingHeler", "AppOpenTask subscribe onError : " + e.toString());
                        isCancelled = true;
                        cancel();
                    });
        }

        protected void cancel() {
            try {
                OBHLog.write("AdmobOpenBiddingHeler", "Fail Load AD");
                // Logs the failure against the outer adinfo, which may still be the entry from
                // before this request.
                ConnectionUtil.send_Log(_mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                // Returning to idle lets the next load() start over.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (mAppOpenListener != null) {
                    mAppOpenListener.onFailedAd();
                }
                return;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void callOBHAd(AdEntry adinfo) {
        // Replaces the stored entry before dispatch, so callAdNetwork and the later logs see the
        // same values.
        this.adinfo = adinfo;
        callAdNetwork(adinfo.getAdtype());
    }

    public void sendCallResult(String logtype, AdEntry adinfo) {
        // Forwards to the SDK object, which exists only after callBidmadAd has run.
        mBidmadAppopen.processCallResult(logtype, adinfo);
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

}
