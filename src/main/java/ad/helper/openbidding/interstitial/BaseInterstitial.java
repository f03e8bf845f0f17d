/*
 * Loads and shows an interstitial ad through a chain of asynchronous steps. load(), or the
 * deprecated start(), moves the status from IDLE to LOADING and runs AdidTask. AdidTask reads the
 * advertising id on an IO thread, then on the main thread starts InterstitialTask with a URL built
 * from the ad entry and the device country. InterstitialTask fetches a JSON ad list, counts its
 * entries and parses the first one. More than one entry, or a single non-AdMob entry, hands the
 * whole JSON to a delegate interstitial; otherwise the parsed entry goes to the AdMob network
 * class. Results come back through loadAd, showAd, loadFailed and loadClose, which update
 * loadStatus, send logs and call the listener.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.MobileAds;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class BaseInterstitial extends BaseAdLayout {
    /**
     * Kept for the delegate built in callBidmadAd, because the superclass receives only the
     * application context.
     */
    private Activity					mActivity;
    private InterstitialTask 	        mInterstitialTask ;
    /**
     * Delegate created in callBidmadAd. Its own onShowAd callback sets it back to null, which is
     * why show() checks it before use.
     */
    private com.prilatec.sdk.interstitial.BaseInterstitial mBidmadInterstitial;

    /**
     * Chooses the branch taken in show(). Within this class it is only ever set to "-1", which
     * falls to the default branch.
     */
    protected String nSuccesCode;
    /**
     * Holds an ADS.LOADSTATUS name. load() starts work only from IDLE, isLoaded() compares against
     * LOADED, and every failure or show path resets it to IDLE.
     */
    private String	 loadStatus;

    private DeviceInfo info;

    protected String directNo;
    /**
     * Null until setAdInfo, and setCUID and AdidTask dereference it, so setAdInfo has to come
     * first. callOBHAd replaces it with the entry parsed from the response.
     */
    protected AdEntry adinfo ;
    protected AdOption adOpt;

    /**
     * Created only when callAdNetwork picks one of the two AdMob types; show() uses it on that
     * branch.
     */
    private InterstitialGoogleAdMob 			AdNetworkGoogleAdMob		= null;
    private InterstitialListener                InterstitialListener        = null;

    /**
     * An exception inside the callable only turns into an empty id, so the error branch below
     * handles failures in the main-thread step.
     */
    private class AdidTask {
        Disposable backgroundTask;
        final Object		 layout;
        public AdidTask(Object view) {
            layout = view;
        }
        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                String adid = "";
                try {
                    adid = Common.getADID(getContext());
                } catch (Exception e) {
                    OBHLog.write("AdmobOpenBiddingHeler", "ARPMLabel Adid Check Fail : " + e.getMessage());
                    adid = "";
                }
                return adid;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ad -> {
                        // Runs on the main thread: it stores the id, resets the network code, and
                        // builds the request URL from the entry and the upper-cased device
                        // country.
                        adinfo.setAdid(ad);
                        nSuccesCode = "-1";
                        mInterstitialTask = new InterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                        mInterstitialTask.execute();
                        // The chain is finished once the next task has started, so the
                        // subscription is released here.
                        backgroundTask.dispose();
                    }, error -> {
                        OBHLog.write("AdmobOpenBiddingHeler", "AdidLogApiTask subscribe onError : " + error.toString());
                        // Returning to IDLE lets a later load() start over instead of being
                        // ignored as still LOADING.
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (InterstitialListener != null) {
                            InterstitialListener.onFailedAd();
                        }
                    });
        }
    }

    /**
     * Requests the ad list and turns its first entry into an AdEntry. The constants are the JSON
     * keys read from that entry.
     */
    private class InterstitialTask {
        static final String ADCODE = "adcode";
        static final String ADTYPE = "adtype";
        static final String ADUNITID = "ad_unit_id";
        static final String ADVIDX = "advidx";
        static final String ADWEIGHT = "adweight";
        static final String AREAIDX = "areaidx";
        static final String HEIGHT = "height";
        static final String ORDER = "order";
        static final String PASSBACK = "passback";
        static final String PRICE = "adv_price";
        static final String PUBID = "pubid";
        static final String WIDTH = "width";

        private Context 				        mContext			= getContext();

        Disposable backgroundTask;
        private String 		_url 		= "";

        private String 		_zoneid 	= "";
        private String 		_realzoneid 	= "";
        private String 		_adid 		= "";
        private String 		_cuid 		= "";

        /**
         * Set when any step of the request or parse throws. The subscriber then reports failure
         * through cancel().
         */
        private boolean isCancelled         = false;
        private boolean isIncludedAdmob     = false;

        private JSONObject jsonObj;

        /**
         * Counts every entry in the ads object. Together with isIncludedAdmob, it decides whether
         * the delegate or the AdMob path handles the ad.
         */
        private int dataSize = 0;

        public InterstitialTask(String url, AdEntry info) {
            _url        = url;

            _zoneid 	= info.getZoneid();
            _adid 	    = info.getAdid();
            _cuid 		= info.getCuid();
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                AdEntry ad = new AdEntry("");
                try {
                    jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    OBHLog.write("AdmobOpenBiddingHeler", "AD_URL : " + _url);
                    // A null response or a command other than "ok" throws, and the catch below
                    // turns that into a cancelled task.
                    if(jsonObj == null ) {
                        throw new Exception("InterstitialTask jsonObj null");
                    }
                    if(!jsonObj.getString("command").equals("ok")) {
                        throw new Exception("InterstitialTask Not the ok command");
                    }

                    JSONObject adsObject = jsonObj.getJSONObject("ads");

                    // One random UUID per response, stored on the parsed entry.
                    String validUUID = UUID.randomUUID().toString();

                    Iterator<String> keys = adsObject.keys();

                    // First pass over all entries. It records the areaidx of an entry whose order
                    // is 1 as the real zone id (a later match overwrites an earlier one), flags
                    // AdMob types and counts entries. An entry without "adtype" makes getString
                    // throw, which cancels the whole task.
                    while (keys.hasNext()) {
                        JSONObject object = adsObject.getJSONObject(keys.next());

                        if (object.has("areaidx") && object.has("order")) {
                            if (object.getInt("order") == 1) {
                                _realzoneid = object.getString("areaidx");
                            }
                        }

                        if(object.getString("adtype").equals(ADS.AD_GOOGLE_ADMOB) || object.getString("adtype").equals(ADS.AD_GOOGLE_ADMOB_OB)) {
                            isIncludedAdmob = true;
                        }

                        dataSize++;
                    }

                    // A fresh iterator, because only the first entry is parsed into the AdEntry.
                    keys = adsObject.keys();

                    // An empty ads object throws here, so dataSize is never 0 when routing happens
                    // below.
                    if (keys.hasNext()) {
                        String key = keys.next();

                        JSONObject entry = adsObject.getJSONObject(key);


                        // Each optional field falls back to "" or 0 when its key is absent.
                        String adcode = "";

                        if (entry.has(ADCODE)) {
                            adcode = entry.getString(ADCODE);
                        }

                        String pubid = "";

                        if (entry.has(PUBID)) {
                            pubid = entry.getString(PUBID);
                        }

                        String passback = "";

                        if (entry.has(PASSBACK)) {
                            passback = entry.getString(PASSBACK);
                        }

                        String adtype = "";

                        if (entry.has(ADTYPE)) {
                            adtype = entry.getString(ADTYPE);
                        }

                        String advidx = "";

                        if (entry.has(ADVIDX)) {
                            advidx = entry.getString(ADVIDX);
                        }

                        String areaidx = "";

                        if (entry.has(AREAIDX)) {
                            areaidx = entry.getString(AREAIDX);
                        }

                        int adweight = 0;

                        if (entry.has(ADWEIGHT)) {
                            adweight = entry.getInt(ADWEIGHT);
                        }

                        int order = 0;

                        if (entry.has(ORDER)) {
                            order = entry.getInt(ORDER);
                        }

                        String width = "";

                        if (entry.has(WIDTH)) {
                            width = entry.getString(WIDTH);
                        }

                        String height = "";

                        if (entry.has(HEIGHT)) {
                            height = entry.getString(HEIGHT);
                        }

                        String price = "";

                        if (entry.has(PRICE)) {
                            price = entry.getString(PRICE);
                        }

                        ad.setAdid(_adid);
                        ad.setZoneid(_zoneid);
                        ad.setUuid(validUUID);
                        ad.setCuid(_cuid);
                        ad.setWidth(width);
                        ad.setHeight(height);
                        ad.setAdcode(adcode);
                        ad.setPubid(pubid);
                        ad.setAdtype(adtype);
                        ad.setAdvidx(advidx);
                        ad.setAreaidx(areaidx);
                        ad.setWeight(adweight);
                        ad.setOrder(order);
                        ad.setPrice(price);
                        ad.setRealzoneid(_realzoneid);
                        ad.setPassback(passback);


                    } else {
                        throw new Exception("InterstitialTask size 0");
                    }
                } catch (Exception e) {
                    isCancelled = true;
                }

                OBHLog.write("AdmobOpenBiddingHeler", "BaseInterstitial log : " + ad.toString());

                // An empty zone id tells the subscriber to skip routing.
                if( isCancelled ) {
                    ad.setZoneid("");
                }

                return ad;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ad -> {
                        // Main thread: a cancelled task logs the failure, resets to IDLE and
                        // notifies the listener through cancel().
                        if (isCancelled) {
                            cancel();
                        }

                        if (!ad.getZoneid().isEmpty()) {
                            try {
                                removeAllViews();

                                // Example: 3 entries, or 1 entry whose adtype is not AdMob, go to
                                // the delegate with the whole JSON. Exactly 1 AdMob entry goes to
                                // callOBHAd with the parsed entry.
                                if(dataSize > 1 || (dataSize == 1 && !isIncludedAdmob)) {
                                    callBidmadAd(BaseInterstitial.this, jsonObj);
                                }else {
                                    callOBHAd(ad);
                                }
                            } catch (Exception e) {
                                OBHLog.write("AdmobOpenBiddingHeler", "BaseInterstitial onPostExecute Error");
                                e.printStackTrace();
                            }
                        }

                        // Disposed only after routing, so a routing exception, which is caught and
                        // logged, still ends the subscription.
                        backgroundTask.dispose();
                    }, error -> {
                        OBHLog.write("AdmobOpenBiddingHeler", "InterstitialTask subscribe onError : " + error.toString());

                        isCancelled = true;
                        cancel();
                    });
        }

        /**
         * Logs the failure with the request-side adinfo, not the parsed entry, and frees the
         * loader for another load().
         */
        protected void cancel() {
            try {
                OBHLog.write("AdmobOpenBiddingHeler", "Fail Load AD");
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus	=	ADS.LOADSTATUS.IDLE.getName();


                if(InterstitialListener != null) {
                    InterstitialListener.onFailedAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The superclass receives the application context; initUI then reads device info and
     * initializes MobileAds before any load.
     */
    public BaseInterstitial(Activity activity){
        super(activity.getApplicationContext());
        mActivity = activity;

        adOpt = new AdOption();

        nSuccesCode = "-1";

        loadStatus	= ADS.LOADSTATUS.IDLE.getName();

        initUI();
    }

    public void setAdInfo( String zoneId ) {
        adinfo = new AdEntry( zoneId );
    }

    /**
     * Writes into the entry created by setAdInfo, so setAdInfo must be called first.
     */
    public void setCUID( String cuid ) {
        adinfo.setCuid(cuid);
    }

    public void setChildDirected( boolean IsChild){
        adOpt.setChildDirected(IsChild);
    }

    public void setMute( boolean IsMute){
        adOpt.setMute(IsMute);
    }

    /**
     * Errors are logged and swallowed, so construction never fails because of them.
     */
    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            MobileAds.initialize(getContext());

            OBHLog.write("AdmobOpenBiddingHeler", "BaseInterstitial Interstitial");

        } catch (Exception e1) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseInterstitial initUI error : " + e1.toString());
        }
    }

    /**
     * From IDLE this starts the id and request chain. When already LOADED it calls loadAd again,
     * which for a normal entry skips the log and calls onLoadAd again. While LOADING it does
     * nothing.
     */
    public void load() {
        try {
            adOpt.setDirect(false);
            if(	loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus	=	ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this).execute();
            }else if(isLoaded()) {
                loadAd();
            }
        }catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseInterstitial load error : " + e.toString());
        }
    }

    /**
     * Same flow as load(), except that the option's direct flag is set to true.
     */
    @Deprecated
    public void start() {
        try {
            adOpt.setDirect(true);
            if(	loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus	=	ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this).execute();
            }else if(isLoaded()) {
                loadAd();
            }
        }catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseInterstitial start error : " + e.toString());
        }
    }


    /**
     * The AdMob branch calls Show() without checking load state. The default branch shows only a
     * delegate that reports itself loaded.
     */
    public void show() {
        switch (nSuccesCode) {
            case ADS.AD_GOOGLE_ADMOB_OB:
            case ADS.AD_GOOGLE_ADMOB:
                AdNetworkGoogleAdMob.Show();
                break;
            default:
                if (mBidmadInterstitial != null && mBidmadInterstitial.isLoaded()) {
                    mBidmadInterstitial.show();
                }
                break;
        }
    }

    public boolean isLoaded() {
        if(loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            return true;
        }else {
            return false;
        }
    }

    public void setInterstitialListener(InterstitialListener adListener) {
        this.InterstitialListener = adListener;
    }

    public InterstitialListener getInterstitialListener() {
        return InterstitialListener;
    }

    /**
     * A cross-call AdMob-OB entry is marked loaded and reported back to the delegate instead of
     * the listener. Any other entry logs TYPE_LOAD once per load, guarded by isLoaded, and always
     * notifies the listener.
     */
    protected void loadAd() {
        if (adinfo.isCrossCall() && ADS.AD_GOOGLE_ADMOB_OB.equals(adinfo.getAdtype())) {
            loadStatus	=	ADS.LOADSTATUS.LOADED.getName();
            sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
        } else {
            if (!isLoaded()) {
                loadStatus	=	ADS.LOADSTATUS.LOADED.getName();
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
            }
            if (InterstitialListener != null) {
                InterstitialListener.onLoadAd();
            }
        }
    }

    /**
     * Resetting to IDLE means the next load() fetches a fresh ad instead of reusing this one.
     */
    protected void showAd() {
        loadStatus	=	ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

        if (InterstitialListener != null) {
            InterstitialListener.onShowAd();
        }
    }

    /**
     * Cross-call AdMob-OB failures go back to the delegate, leaving status and listener to it.
     * Other failures send the given log type plus NOSHOW, reset to IDLE and call onFailedAd.
     */
    protected void loadFailed(String logType) {
        removeAllViews();

        if (adinfo.isCrossCall() && ADS.AD_GOOGLE_ADMOB_OB.equals(adinfo.getAdtype())) {
            sendCallResult(logType, adinfo);
        } else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), logType, adinfo);
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

            loadStatus	=	ADS.LOADSTATUS.IDLE.getName();

            if (InterstitialListener != null) {
                InterstitialListener.onFailedAd();
            }
        }
    }


    /**
     * The delegate's callbacks update this loader's status and reach its listener, if one is set.
     */
    private void callBidmadAd(BaseInterstitial baseOBInterstitial, JSONObject jsonObject) {
        // The delegate uses the stored activity and copies the child-directed and mute options.
        // Its callbacks are wrapped so this loader's status stays in step before the outer
        // listener is called.
        mBidmadInterstitial = new com.prilatec.sdk.interstitial.BaseInterstitial(getCurrentActivity());
        mBidmadInterstitial.setChildDirected(adOpt.isChildDirected());
        mBidmadInterstitial.setMute(adOpt.isMute());

        mBidmadInterstitial.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onLoadAd() {
                loadStatus	=	ADS.LOADSTATUS.LOADED.getName();
                if (baseOBInterstitial.getInterstitialListener() != null)
                    baseOBInterstitial.getInterstitialListener().onLoadAd();
            }

            @Override
            public void onShowAd() {
                // Clearing the delegate after it shows means a later show() does nothing until a
                // new load builds another.
                mBidmadInterstitial = null;
                loadStatus	=	ADS.LOADSTATUS.IDLE.getName();
                if (baseOBInterstitial.getInterstitialListener() != null)
                    baseOBInterstitial.getInterstitialListener().onShowAd();
            }

            @Override
            public void onFailedAd() {
                loadStatus	=	ADS.LOADSTATUS.IDLE.getName();
                if (baseOBInterstitial.getInterstitialListener() != null)
                    baseOBInterstitial.getInterstitialListener().onFailedAd();
            }

            @Override
            public void onCloseAd() {
                if (baseOBInterstitial.getInterstitialListener() != null)
                    baseOBInterstitial.getInterstitialListener().onCloseAd();
            }
        });

        // Passing this loader lets the delegate route a chosen entry back through callOBHAd and
        // the result methods here.
        mBidmadInterstitial.executeDataTask(this, adinfo, jsonObject);
    }

    protected void loadClose() {
        if(InterstitialListener != null) {
            OBHLog.write("AdmobOpenBiddingHeler", "InterstitialListener : close");
            InterstitialListener.onCloseAd();
        }
    }

    private void callAdNetwork( String adType ){
        // Only non-cross calls send a request log and roll the weight. A miss blanks adType, which
        // falls to the default branch and fails the load with TYPE_FAIL.
        if (!adinfo.isCrossCall()) {
            ConnectionUtil.send_Log( getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo  );
            if (!AdWeight.isHit(adinfo.getWeight())) {
                adType = "";
            }
        }

        switch (adType) {
            case ADS.AD_GOOGLE_ADMOB_OB:
            case ADS.AD_GOOGLE_ADMOB:
                AdNetworkGoogleAdMob 			= new InterstitialGoogleAdMob();
                AdNetworkGoogleAdMob.loadInterstitial(this, adinfo, adOpt);
                break;
            default:
                loadFailed( ADS.LOGTYPE.TYPE_FAIL.getName() );
                break;
        }
    }

    public void callOBHAd(AdEntry info )
    {
        // Replaces the request entry, so later logs and results carry the parsed entry's fields.
        adinfo = info;
        OBHLog.write("AdmobOpenBiddingHeler", "callOBHAd : " + adinfo.toString());
        callAdNetwork(adinfo.getAdtype());
    }

    public void sendCallResult(String log, AdEntry info) {
        // Needs the delegate to exist, and it is only reached for cross-call entries, which come
        // through the delegate.
        mBidmadInterstitial.processCallResult(log, info);
    }

    public Activity getCurrentActivity(){
        return mActivity;
    }

}
