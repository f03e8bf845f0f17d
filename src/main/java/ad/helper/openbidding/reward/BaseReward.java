/*
 * Runs one rewarded ad request end to end and reports it to a RewardListener. load() fetches the
 * advertising ID on an RxJava I/O thread (AdidTask), then builds a request URL and fetches a JSON
 * ad list (RewardTask). Back on the main thread, a list holding a single AdMob entry goes to
 * callOBHAd, and any other list goes to callBidmadAd, which hands the whole JSON to a nested SDK
 * reward. loadStatus is the shared state: IDLE allows a new request, LOADING blocks duplicates,
 * LOADED lets show() work, and showAd or a failure returns it to IDLE. The AdMob adapter and the
 * nested reward both receive this object, and the protected loadAd, showAd, loadFailed and related
 * methods log events and forward them to the listener.
 */
package ad.helper.openbidding.reward;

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
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.MobileAds;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class BaseReward extends BaseAdLayout {

    private Context mContext;
    /**
     * Host activity from the constructor or setActivity; it builds the nested SDK reward and is
     * the context for the request and no-show logs.
     */
    private Activity mActivity;
    /**
     * Created only in callBidmadAd and cleared when that object reports a show; show() and
     * sendCallResult both use it.
     */
    private com.prilatec.sdk.reward.BaseReward mBidmadReward;

    private RewardTask mRewardTask;
    /**
     * A new adapter is created in callAdNetwork for each AdMob load; show() uses it when
     * nSuccesCode names an AdMob type.
     */
    private RewardGoogleAdMob AdnetworkGoogleAdMob = null;

    /**
     * Request parameters from setAdInfo, replaced by the server-chosen entry in callOBHAd; setCUID
     * writes into it, so setAdInfo must run first.
     */
    protected AdEntry adinfo;
    protected AdOption adOpt = new AdOption();
    /**
     * "-1" means no network has filled; show() takes the nested SDK branch for any value other
     * than the two AdMob codes, and showAd resets it.
     */
    protected String nSuccesCode = "-1";

    private RewardListener mRewardListener = null;
    /**
     * Holds the name string of an ADS.LOADSTATUS value and is compared with equals, so it has to
     * be one of those names.
     */
    protected String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    /**
     * Filled in initUI; its country code, upper-cased, goes into the request URL built in
     * AdidTask.
     */
    private DeviceInfo info;

    /**
     * Runs initUI last, so device info is read and options are reset before any caller setter or
     * load can run.
     */
    public BaseReward(Activity actContext) {
        super(actContext);
        mContext = actContext.getApplicationContext();
        mActivity = actContext;

        initUI();
    }

    /**
     * Builds a new AdEntry, so a CUID set before this call is lost.
     */
    public void setAdInfo(String adInfo) {
        adinfo = new AdEntry(adInfo);
    }

    public void setCUID(String cuid) {
        adinfo.setCuid(cuid);
    }

    public void setUserId(String userId) {
        adOpt.setUserId(userId);
    }

    public void setMute(boolean isMute) {
        adOpt.setMute(isMute);
    }

    public void setChildDirected(boolean isChildDirected) {
        adOpt.setChildDirected(isChildDirected);
    }

    /**
     * Errors are caught and only logged, so construction does not fail here; adOpt.reset() runs
     * during construction, so options the caller sets afterward are kept.
     */
    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

            adOpt.reset();

            MobileAds.initialize(getContext());
            OBHLog.write("AdmobOpenBiddingHeler", "OpenBiddingHelper " + "Reward");
        }catch (Exception e){
            OBHLog.write("AdmobOpenBiddingHeler", "initUI error : "+e.getMessage());
        }
    }

    /**
     * IDLE starts the two-step fetch and moves to LOADING, so a second call during a fetch does
     * nothing. When already LOADED it calls loadAd(null), which skips the log and only repeats
     * onLoadAd to the listener.
     */
    public void load() {
        try {
            adOpt.setDirect(false);
            OBHLog.write("AdmobOpenBiddingHeler", "loadStatus : " + loadStatus);
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();

                AdidTask task = new AdidTask(this, getContext());
                task.execute();
            } else {
                if (isLoaded()) {
                    loadAd(null);
                }
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseReward load error : " + e.toString());
        }
    }

    /**
     * Same state handling as load() with the direct flag set, except that in the LOADED state it
     * calls the listener's onLoadAd itself instead of going through loadAd.
     */
    @Deprecated
    public void start() {
        try {
            adOpt.setDirect(true);
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();

                AdidTask task = new AdidTask(this, getContext());
                task.execute();
            } else {
                if (isLoaded()) {
                    mRewardListener.onLoadAd(getZoneId());
                }
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseReward start error : " + e.toString());
        }
    }

    /**
     * Both AdMob codes show through the AdMob adapter. Any other value shows the nested SDK reward
     * only if it exists and reports loaded; otherwise only the log line is written.
     */
    public void show() {
        switch (nSuccesCode) {
            case ADS.AD_GOOGLE_ADMOB_OB:
                AdnetworkGoogleAdMob.Show();
                break;
            case ADS.AD_GOOGLE_ADMOB:
                AdnetworkGoogleAdMob.Show();
                break;
            default:
                OBHLog.write("AdmobOpenBiddingHeler", "mBidmadReward.isLoaded : "+(mBidmadReward!=null && mBidmadReward.isLoaded()));
                if(mBidmadReward!=null && mBidmadReward.isLoaded()) {
                    mBidmadReward.show();
                }
                break;
        }
    }

    /**
     * Null when setAdInfo has not run.
     */
    private String getZoneId() {
        String zoneId = null;

        if (adinfo != null) {
            zoneId = adinfo.getZoneid();
        }

        return zoneId;
    }

    /**
     * LOADING and IDLE both count as not loaded.
     */
    public boolean isLoaded() {
        boolean result = false;
        if(loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())){
            result = true;
        }
        return result;
    }

    public void setRewardListener(RewardListener rwListener) {
        this.mRewardListener = rwListener;
    }

    public RewardListener getRewardListener(){
        return this.mRewardListener;
    }

    /**
     * A cross call of the open-bidding AdMob type is not reported to the listener here; it goes to
     * the nested SDK reward through sendCallResult, which needs callBidmadAd to have created that
     * reward. In every other case the first success moves to LOADED and sends one load log, and
     * each call notifies the listener.
     */
    protected void loadAd(AdEntry adInfo) {

        boolean crossCall = (adInfo == null ? false: adInfo.isCrossCall());

        if(crossCall && ADS.AD_GOOGLE_ADMOB_OB.equals(adInfo.getAdtype())) {

            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(),adInfo);


        }else {
            if (!isLoaded()) {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();

                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adInfo);
            }

            if (mRewardListener != null) {
                mRewardListener.onLoadAd(getZoneId());
            }
        }
    }

    /**
     * Going back to IDLE and "-1" before notifying lets a load() started from onShowAd begin a new
     * request; BidmadRewardAd does this when auto reload is on.
     */
    protected void showAd(AdEntry adInfo) {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";

        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adInfo);

        if (mRewardListener != null) {
            mRewardListener.onShowAd(getZoneId());
        }
    }

    /**
     * Logs completion and reports onCompleteAd; the load state is left as it is.
     */
    protected void loadCompleted(AdEntry adInfo) {

        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), adInfo);
        if (mRewardListener != null) {
            mRewardListener.onCompleteAd(getZoneId());
        }
    }

    /**
     * Open and close events are forwarded without a log entry.
     */
    protected void loadOpened(AdEntry adInfo) {
        if (mRewardListener != null) {
            mRewardListener.onOpenAd(getZoneId());
        }
    }

    protected void loadClosed(AdEntry adInfo) {
        if (mRewardListener != null) {
            mRewardListener.onCloseAd(getZoneId());
        }
    }

    protected void loadClicked(AdEntry adInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adInfo);

        if (mRewardListener != null) {
            mRewardListener.onClickAd(getZoneId());
        }
    }

    protected void loadSkipped(AdEntry adInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), adInfo);

        if (mRewardListener != null) {
            mRewardListener.onSkippedAd(getZoneId());
        }
    }

    /**
     * A cross call of the open-bidding AdMob type passes the failure type to the nested SDK reward
     * instead. A null entry, as sent by RewardTask.cancel, only resets to IDLE and notifies. A
     * real entry logs both the given type and a no-show before resetting. Either way IDLE lets the
     * next load() retry.
     */
    protected void loadFailed(String type, AdEntry adInfo) {
        boolean crossCall = (adInfo == null ? false: adInfo.isCrossCall());
        if(crossCall && ADS.AD_GOOGLE_ADMOB_OB.equals(adInfo.getAdtype())) {

            sendCallResult(type,adInfo);

        }else {
            if (adInfo == null) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();

                mRewardListener.onFailedAd(getZoneId());
            } else {
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), type, adInfo);
                ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adInfo);

                loadStatus = ADS.LOADSTATUS.IDLE.getName();

                if (mRewardListener != null) {
                    mRewardListener.onFailedAd(adinfo.getZoneid());
                }
            }
        }
    }

    /**
     * Mirrors state changes from the Bidmad reward into loadStatus and forwards every event to
     * this object's listener, if one is set.
     */
    private void callBidmadAd(BaseReward baseOBReward, JSONObject jsonobj) {
        // Built on the current activity, so setActivity has to run before this point to change
        // which activity hosts the ad.
        mBidmadReward = new com.prilatec.sdk.reward.BaseReward(getCurrentActivity());

        // Copies the options as they are now; later setters on this object only change adOpt and
        // do not reach this reward.
        mBidmadReward.setChildDirected(adOpt.isChildDirected());
        mBidmadReward.setMute(adOpt.isMute());
        mBidmadReward.setUserId(adOpt.getUserId());
        mBidmadReward.setRewardListener(new RewardListener() {
            @Override
            public void onLoadAd(String zoneId) {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();

                if (baseOBReward.getRewardListener() != null)
                    baseOBReward.getRewardListener().onLoadAd(zoneId);
            }

            @Override
            public void onShowAd(String zoneId) {
                // Dropping the reference makes show() skip the nested branch until callBidmadAd
                // creates another reward.
                mBidmadReward = null;
                loadStatus = ADS.LOADSTATUS.IDLE.getName();

                if (baseOBReward.getRewardListener() != null)
                    baseOBReward.getRewardListener().onShowAd(zoneId);
            }

            @Override
            public void onFailedAd(String zoneId) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();

                if (baseOBReward.getRewardListener() != null)
                    baseOBReward.getRewardListener().onFailedAd(zoneId);
            }

            @Override
            public void onCompleteAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null)
                    baseOBReward.getRewardListener().onCompleteAd(zoneId);
            }

            @Override
            public void onOpenAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null)
                    baseOBReward.getRewardListener().onOpenAd(zoneId);
            }

            @Override
            public void onCloseAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null)
                    baseOBReward.getRewardListener().onCloseAd(zoneId);
            }

            @Override
            public void onClickAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null)
                    baseOBReward.getRewardListener().onClickAd(zoneId);
            }

            @Override
            public void onSkippedAd(String zoneId) {
                if (baseOBReward.getRewardListener() != null)
                    baseOBReward.getRewardListener().onSkippedAd(zoneId);
            }
        });
        // Hands over this object, the request entry and the whole server JSON, not just the first
        // entry that RewardTask parsed.
        mBidmadReward.executeDataTask(this, adinfo, jsonobj);
    }

    /**
     * Non-cross calls log a request and then roll the entry's weight. A miss blanks the network
     * code, so the switch falls to default and reports a failure as if no network filled. Cross
     * calls skip both the log and the roll. Both AdMob codes load through a new adapter, and any
     * other type fails at once through loadFailed with the entry.
     */
    private void callAdNetwork(String sAdnetwork) {

        OBHLog.write("AdmobOpenBiddingHeler", "callAdNetwork");
        String nAdID = sAdnetwork;
        if(!adinfo.isCrossCall()){
            ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);

            // Waterfall 힛-블랭크에 따른 분기처리
            if (!AdWeight.isHit(adinfo.getWeight())) {
                nAdID = "";
            }
        }

        switch (nAdID) {
            case ADS.AD_GOOGLE_ADMOB_OB:
            case ADS.AD_GOOGLE_ADMOB:
                AdnetworkGoogleAdMob = new RewardGoogleAdMob();
                AdnetworkGoogleAdMob.loadReward(this, adinfo, adOpt);
                break;
            default:
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adinfo);
                break;
        }
    }

    /**
     * First step of a request. It reads the advertising ID on an I/O thread, using an empty string
     * if that throws. Then, on the main thread, it stores the ID in adinfo and starts RewardTask
     * with the built URL. An error in that main-thread step resets to IDLE and reports onFailedAd.
     */
    private class AdidTask {

        final Object layout;
        final Context context;
        Disposable backgroundTask;

        public AdidTask(Object layout, Context context) {
            this.layout = layout;
            this.context = context;
        }


        protected void execute() {

            backgroundTask = Observable.fromCallable(() -> {
                String advertisingId = "";
                try {
                    advertisingId = Common.getADID(context);
                } catch (Exception e) {
                    OBHLog.write("AdmobOpenBiddingHeler", "AdidTask Adid Check Fail : " + e.getMessage());
                }
                return advertisingId;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(advertisingId -> {
                        adinfo.setAdid(advertisingId);

                        String makeurl = ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase());
                        mRewardTask = new RewardTask(makeurl, adinfo);
                        mRewardTask.execute();
                        // Releases the subscription once RewardTask has been started.
                        backgroundTask.dispose();
                    }, throwable -> {
                        OBHLog.write("AdmobOpenBiddingHeler", "AdidLogApiTask subscribe onError : " + throwable.toString());
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (mRewardListener != null) {
                            mRewardListener.onFailedAd(getZoneId());
                        }
                    });

        }
    }

    /**
     * Second step. It fetches the JSON ad list on an I/O thread, counts all entries and the AdMob
     * ones, and takes the order-1 entry's area index as the real zone id. Only the first key's
     * entry is parsed into an AdEntry. A null response, a command other than ok, an empty list or
     * an entry without adtype sets isCancelled and blanks the zone id, and the main-thread step
     * turns that into a failure.
     */
    private class RewardTask {
        Disposable backgroundTask;
        private JSONObject jsonObj;

        /**
         * Copied from adinfo at construction, after AdidTask has set the advertising ID.
         */
        private String _zoneid = "";
        private String _adid = "";
        private String _cuid = "";
        private String _realzoneid = "";
        /**
         * Written on the I/O thread and read on the main thread after the result is delivered.
         */
        private boolean isCancelled = false;
        private boolean isIncludedAdmob = false;
        /**
         * Counts every entry in ads; together with isIncludedAdmob it decides between the AdMob
         * path and the nested SDK path.
         */
        private int dataSize = 0;

        private String _url = "";

        static final String ADUNITID = "ad_unit_id";
        static final String PASSBACK = "passback";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ADWEIGHT = "adweight";
        static final String ORDER = "order";
        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PRICE = "adv_price";
        static final String REGION = "region";

        public RewardTask(String url, AdEntry adinfo) {
            this._url = url;
            this._zoneid = adinfo.getZoneid();
            this._adid = adinfo.getAdid();
            this._cuid = adinfo.getCuid();
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                AdEntry mAdEntry = new AdEntry("");
                try {
                    jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    OBHLog.write("AdmobOpenBiddingHeler", "AD_URL : "+_url);

                    if(jsonObj != null){
                        if(jsonObj.getString("command").equals("ok")){

                            JSONObject jsonads = jsonObj.getJSONObject("ads");
                            // One UUID per response, stamped on the entry built from it.
                            String uuid = UUID.randomUUID().toString();

                            Iterator<String> iter = jsonads.keys();
                            while(iter.hasNext()) {
                                JSONObject curads = jsonads.getJSONObject(iter.next());

                                // If several entries have order 1, the last one visited wins.
                                if (curads.has(AREAIDX)) {
                                    if (curads.has(ORDER)) {
                                        if (curads.getInt(ORDER) == 1) {
                                            _realzoneid = curads.getString(AREAIDX);
                                        }
                                    }
                                }
                                // getString throws when adtype is missing, which sends the whole
                                // response to the failure path.
                                if(curads.getString(ADTYPE).equals(ADS.AD_GOOGLE_ADMOB) || curads.getString(ADTYPE).equals(ADS.AD_GOOGLE_ADMOB_OB)){
                                    isIncludedAdmob = true;
                                }
                                dataSize++;
                            }


                            // A fresh iterator returns to the first key; only this entry is
                            // parsed, and keys() order decides which one that is.
                            Iterator<String> it = jsonads.keys();
                            if(!it.hasNext()){
                                throw new Exception("RewardTask size 0");
                            }

                            JSONObject curads = jsonads.getJSONObject(it.next());

                            String adcode = "";
                            String pubid = "";
                            String passback = "";
                            String adtype = "";
                            String advidx = "";
                            String areaidx = "";
                            int pri_weight = 0;
                            int order = 0;
                            String width = "";
                            String height = "";
                            String price = "";
                            String region = "";

                            // Absent fields stay as empty strings or 0.
                            if (curads.has(ADCODE)) adcode = curads.getString(ADCODE);
                            if (curads.has(PUBID)) pubid = curads.getString(PUBID);
                            if (curads.has(PASSBACK)) passback = curads.getString(PASSBACK);
                            if (curads.has(ADTYPE)) adtype = curads.getString(ADTYPE);
                            if (curads.has(ADVIDX)) advidx = curads.getString(ADVIDX);
                            if (curads.has(AREAIDX)) areaidx = curads.getString(AREAIDX);
                            if (curads.has(ADWEIGHT)) pri_weight = curads.getInt(ADWEIGHT);
                            if (curads.has(ORDER)) order = curads.getInt(ORDER);
                            if (curads.has(WIDTH)) width = curads.getString(WIDTH);
                            if (curads.has(HEIGHT)) height = curads.getString(HEIGHT);
                            if (curads.has(PRICE)) price = curads.getString(PRICE);
                            if (curads.has(REGION)) region = curads.getString(REGION);

                            mAdEntry.setAdid(_adid);
                            mAdEntry.setUuid(uuid);
                            mAdEntry.setCuid(_cuid);
                            mAdEntry.setZoneid(_zoneid);
                            mAdEntry.setWidth(width);
                            mAdEntry.setHeight(height);
                            mAdEntry.setAdcode(adcode);
                            mAdEntry.setPubid(pubid);
                            mAdEntry.setAdtype(adtype);
                            mAdEntry.setAdvidx(advidx);
                            mAdEntry.setAreaidx(areaidx);
                            mAdEntry.setWeight(pri_weight);
                            mAdEntry.setOrder(order);
                            mAdEntry.setPrice(price);
                            mAdEntry.setRegion(region);
                            mAdEntry.setRealzoneid(_realzoneid);
                            mAdEntry.setPassback(passback);
                        }else{
                            throw new Exception("RewardTask Not the ok command");
                        }
                    }else{
                        throw new Exception("RewardTask jsonObj null");
                    }

                } catch (Exception e) {
                    isCancelled = true;
                    e.printStackTrace();
                }

                // An empty zone id tells the main-thread step that nothing should load.
                if (isCancelled) {
                    mAdEntry.setZoneid("");
                }

                return mAdEntry;

            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mAdEntry -> {
                        // cancel() reports the failure, and the empty zone id below skips any
                        // load.
                        if (isCancelled) {
                            cancel();
                        }
                        // A non-empty zone id means parsing succeeded. Example: one entry of
                        // either AdMob type gives dataSize 1 and isIncludedAdmob true, so
                        // callOBHAd runs; two entries, or one entry of another type, go to
                        // callBidmadAd.
                        if (!mAdEntry.getZoneid().isEmpty()) {
                            try {
                                // A single AdMob entry is handled here; anything else goes to the Bidmad SDK
                                if(dataSize < 1 || (dataSize == 1 && isIncludedAdmob)){
                                    callOBHAd(mAdEntry);
                                }else{
                                    callBidmadAd(BaseReward.this, jsonObj);
                                }
                            } catch (Exception e) {
                                OBHLog.write("AdmobOpenBiddingHeler", "RewardTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }
                        backgroundTask.dispose();

                    }, throwable -> {
                        // An error thrown in the main-thread step lands here and is reported as a
                        // failure with no entry.
                        OBHLog.write("AdmobOpenBiddingHeler", "RewardTask subscribe onError : " + throwable.toString());
                        isCancelled = true;
                        cancel();
                    });
        }

        /**
         * Calls loadFailed with a null entry, which resets to IDLE and notifies the listener
         * without sending logs.
         */
        protected void cancel() {
            try {
                OBHLog.write("AdmobOpenBiddingHeler", "Fail Load AD");
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces adinfo with the server-chosen entry, so later logs, getZoneId and callbacks use its
     * values.
     */
    public void callOBHAd(AdEntry adInfo) {

        adinfo = adInfo;
        OBHLog.write("AdmobOpenBiddingHeler", "callOBHAd : "+adinfo.toString());
        callAdNetwork(adinfo.getAdtype());
    }


    /**
     * Works only after callBidmadAd has created the nested reward and before that reward's
     * onShowAd clears it.
     */
    public void sendCallResult(String _code,AdEntry mAd ) {
        mBidmadReward.processCallResult(_code, mAd);
    }


    /**
     * Affects nested rewards created later and later logs; a nested reward that already exists
     * keeps its activity.
     */
    public void setActivity(Activity act) {
        mActivity = act;
    }
    public Activity getCurrentActivity() {
        return mActivity;
    }

}
