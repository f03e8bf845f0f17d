/*
 * Runs a rewarded-ad waterfall. load parses the "ads" map of the server JSON on an io thread into
 * AdEntry items, keeping the Google types and any entry whose adapter package is attached, and
 * sorts them. It then hands the list to callAdNetwork on the main thread. The first request picks
 * an entry through AdWeight, and each failure that reaches WaterfallRewardListener.loadFailed
 * moves nFailCount to the next list index and requests that network, until the list runs out and
 * the app listener gets onFailedAd. The adapter made for each network stays in a field, so show
 * can dispatch on mReward's success code and onPause/onResume can reach it. adList, adinfo and
 * nFailCount are the waterfall state that all of these share.
 */
package com.prilatec.sdk.reward;

import android.app.Activity;
import android.content.Context;

import com.prilatec.adapter.fc.Constant;
import com.prilatec.adapter.fc.reward.RewardAdColony;
import com.prilatec.adapter.fc.reward.RewardApplovin;
import com.prilatec.adapter.fc.reward.RewardInMobi;
import com.prilatec.adapter.fc.reward.RewardIronSource;
import com.prilatec.adapter.fc.reward.RewardUnityAds;
import com.prilatec.adapter.fc.reward.RewardVungle;
import com.prilatec.adapter.fnc.reward.RewardAdop;
import com.prilatec.adapter.fnc.reward.RewardAdpie;
import com.prilatec.adapter.fnc.reward.RewardAtom;
import com.prilatec.adapter.fnc.reward.RewardFyber;
import com.prilatec.adapter.fnc.reward.RewardPangle;
import com.prilatec.adapter.fnc.reward.RewardTapjoy;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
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

public class WaterFallReward {

    private JSONObject jObj;
    private BaseReward mReward;
    private Activity mActivity;
    private Context mContext;

    /**
     * Set only when the background parse yields a non-empty list, and indexed by nFailCount; it
     * stays null until the first load delivers entries.
     */
    protected List<AdEntry> adList;
    /**
     * The waterfall entry being tried now. It starts as the caller's entry, which supplies the
     * zone, ad and cuid ids copied into every parsed entry, and is then replaced by the entry
     * chosen from adList.
     */
    protected AdEntry adinfo;
    protected ARPMLabel mArpmLabel;

    private RewardGoogleAdMob AdnetworkGoogleAdMob = null;
    private RewardGoogleAdManager AdNetworkGoogleAdManager = null;
    private RewardAdop AdNetworkAdop = null;
    private RewardAtom AdNetworkAdopNew = null;
    private RewardPangle AdNetworkPangle = null;
    private RewardFyber AdNetworkFyber = null;
    private RewardTapjoy AdNetworkTapjoy = null;
    private RewardAdpie AdNetworkAdpie = null;

    private RewardAdColony AdNetworkAdColony = null;
    private RewardUnityAds AdNetworkUnityAds = null;
    private RewardApplovin AdNetworkApplovin = null;
    private RewardInMobi AdNetworkInMobi = null;
    private RewardIronSource AdNetworkIronSource = null;
    private RewardVungle AdNetworkVungle = null;
    /**
     * Open-bidding reward object. It is given only by the second constructor and is used for the
     * AD_GOOGLE_ADMOB_OB type. With the first constructor it stays null, so that type fails in
     * callAdNetwork.
     */
    private ad.helper.openbidding.reward.BaseReward _obhobj = null;

    /**
     * Index in adList of the entry being tried. It is set from the weighted entry's order,
     * incremented on each failure and reset to 0 once every entry has failed, so the next load
     * weights again from scratch.
     */
    private int nFailCount = 0;

    private RewardListener listener;

    public WaterFallReward(BaseReward mReward, JSONObject jObj) {
        this.mReward = mReward;
        this.jObj = jObj;
        mContext = mReward.getContext();
        mActivity = mReward.getCurrentActivity();
        this.adinfo = mReward.adinfo;
        this.listener = mReward.getRewardListener();
        // Replaces mReward's bridge listener with this waterfall's listener, so the load, show and
        // failure events that mReward forwards there drive this object rather than any earlier
        // one.
        this.mReward.mBridgeRewardListener = new WaterfallRewardListener();
    }

    // 생성자 재정의 (OBH)
    public WaterFallReward(BaseReward mReward, JSONObject jObj, ad.helper.openbidding.reward.BaseReward resObj) {
        // Same wiring as the first constructor, and it also keeps the open-bidding object so
        // AD_GOOGLE_ADMOB_OB entries can be delegated to it.
        this.mReward = mReward;
        this.jObj = jObj;
        this._obhobj = resObj;
        mContext = mReward.getContext();
        mActivity = mReward.getCurrentActivity();
        this.adinfo = mReward.adinfo;
        this.listener = mReward.getRewardListener();
        this.mReward.mBridgeRewardListener = new WaterfallRewardListener();
    }

    /**
     * Starts the asynchronous parse and request. The catch only covers creating and subscribing
     * the task; failures inside the stream go to its own error handler instead.
     */
    public void load() {
        try {
            new WaterFallTask(this.jObj, this.adinfo).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad WaterFallReward load error : " + e.toString());
        }
    }

    /**
     * Dispatches on the success code stored in mReward to the adapter that callAdNetwork created
     * for that network. It relies on a load having reached that network first, since the adapter
     * fields start as null. Unknown codes do nothing.
     */
    public void show() {

        switch (this.mReward.nSuccesCode) {
            case ADS.AD_GOOGLE_ADMOB:
                this.AdnetworkGoogleAdMob.Show();
                break;
            case ADS.AD_GOOGLE_ADMANAGER:
                this.AdNetworkGoogleAdManager.Show();
                break;
            case ADS.AD_ADPIE:
                this.AdNetworkAdpie.Show();
                break;
            case ADS.AD_ADOP_REWARD:
                this.AdNetworkAdop.Show();
                break;
            case ADS.AD_FYBER:
                this.AdNetworkFyber.Show();
                break;
            case ADS.AD_PANGLE:
                this.AdNetworkPangle.Show();
                break;
            case ADS.AD_TAPJOY:
                this.AdNetworkTapjoy.Show();
                break;
            case ADS.AD_ADOP_REWARD_NEW:
                this.AdNetworkAdopNew.Show();
                break;
            case ADS.AD_ADCOLONY:
                this.AdNetworkAdColony.Show();
                break;
            case ADS.AD_UNITYADS:
                this.AdNetworkUnityAds.Show();
                break;
            case ADS.AD_APPLOVIN:
                this.AdNetworkApplovin.Show();
                break;
            case ADS.AD_INMOBI:
                this.AdNetworkInMobi.Show();
                break;
            case ADS.AD_IRONSOURCE:
                this.AdNetworkIronSource.Show();
                break;
            case ADS.AD_VUNGLE:
                this.AdNetworkVungle.Show();
                break;
            case ADS.AD_GOOGLE_ADMOB_OB:
                this._obhobj.show();
                break;
            default:
                break;
        }
    }

    /**
     * Requests one network from the waterfall. On the first call the _adtype argument is ignored
     * and AdWeight chooses the entry. On later calls, made from loadFailed, the given type is used
     * with the adinfo that loadFailed already set.
     */
    private void callAdNetwork(String _adtype) {
        LogUtil.write_Log("", "callAdNetwork");

        String adType = "";

        // nFailCount is 0 only for the first request of a load, since loadFailed raises it to at
        // least 1 before calling back in here.
        if (nFailCount < 1) {
            // applyWeight gets the current entry and 0 and returns the chosen entry, or null when
            // none can be chosen.
            AdEntry weightEntry = new AdWeight(this.mActivity, this.adList, ADS.ADTYPE.TYPE_REWARD.getName()).applyWeight(this.adinfo, 0);
            LogUtil.write_Log("AdWeight", "getOrder : " + this.adinfo.getOrder());
            if (weightEntry == null) {
                // 로드실패
                nFailCount = adList.size() - 1;
                this.adinfo = this.adList.get(nFailCount);
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adinfo);
                return;
            } else {
                LogUtil.write_Log("AdWeight", "weightEntry getOrder : " + weightEntry.getOrder());
                adinfo = weightEntry;
                adType = this.adinfo.getAdtype();
                // Turns the 1-based order into a list index, so later failures continue from the
                // next position. Example: a chosen entry with order 2 sets nFailCount to 1, and
                // the first failure then tries adList.get(2). This matches list position when
                // entries are sorted by ascending, consecutive orders.
                nFailCount = weightEntry.getOrder() - 1;
            }
        } else {
            adType = _adtype;
            // A request log is sent only on this fallback path; the first, weighted request sends
            // none here.
            ConnectionUtil.send_Log(this.mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), this.adinfo);
        }

        switch (adType) {

            case ADS.AD_GOOGLE_ADMOB:
                this.AdnetworkGoogleAdMob = new RewardGoogleAdMob();
                this.AdnetworkGoogleAdMob.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_GOOGLE_ADMANAGER:
                this.AdNetworkGoogleAdManager = new RewardGoogleAdManager();
                this.AdNetworkGoogleAdManager.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_ADOP_REWARD:
                this.AdNetworkAdop = new RewardAdop();
                this.AdNetworkAdop.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_ADOP_REWARD_NEW:
                this.AdNetworkAdopNew = new RewardAtom();
                this.AdNetworkAdopNew.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_PANGLE:
                this.AdNetworkPangle = new RewardPangle();
                this.AdNetworkPangle.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_FYBER:
                // Fyber, AppLovin and Unity Ads keep one adapter instance across retries and
                // loads. The other networks get a fresh adapter on each request, which replaces
                // the one that show and the lifecycle calls would reach.
                if (this.AdNetworkFyber == null) {
                    this.AdNetworkFyber = new RewardFyber();
                }
                this.AdNetworkFyber.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_TAPJOY:
                this.AdNetworkTapjoy = new RewardTapjoy();
                this.AdNetworkTapjoy.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_ADPIE:
                this.AdNetworkAdpie = new RewardAdpie();
                this.AdNetworkAdpie.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_ADCOLONY:
                this.AdNetworkAdColony = new RewardAdColony();
                this.AdNetworkAdColony.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_APPLOVIN:
                if (this.AdNetworkApplovin == null) {
                    this.AdNetworkApplovin = new RewardApplovin();
                }
                this.AdNetworkApplovin.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_INMOBI:
                this.AdNetworkInMobi = new RewardInMobi();
                this.AdNetworkInMobi.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_UNITYADS:
                if (this.AdNetworkUnityAds == null) {
                    this.AdNetworkUnityAds = new RewardUnityAds();
                }
                this.AdNetworkUnityAds.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_VUNGLE:
                this.AdNetworkVungle = new RewardVungle();
                this.AdNetworkVungle.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_IRONSOURCE:
                this.AdNetworkIronSource = new RewardIronSource();
                this.AdNetworkIronSource.loadReward(mReward, adinfo, mReward.adOpt, mReward.labelInfo);
                break;
            case ADS.AD_GOOGLE_ADMOB_OB:
                // The open-bidding object does the loading for this type; without it the entry is
                // failed at once so the waterfall moves on.
                if (this._obhobj == null) {
                    // 로드실패
                    this.mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adinfo);
                } else {
                    this._obhobj.callOBHAd(this.adinfo);
                }
                break;
            default:
                // A network with no reward adapter here fails, so the waterfall advances.
                this.mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adinfo);
                break;
        }
    }

    /**
     * Network Adapter Class attach check
     *
     * @param adtype Network ID
     * @param ai     ad entry
     * @param list   adapter list
     */
    private void checkAdapter(String adtype, AdEntry ai, List<AdEntry> list) {
        // Two independent probes follow, one per adapter package. An entry is added to the list
        // only when its package's Constant class loads and its type is one of that package's
        // networks.
        try {
            // Instantiating the adapter's Constant class fails when the adapter is not attached
            new Constant();
            LogUtil.write_Log("", "Attach : " + Constant.FC_NETWORK);
            // The code only marks membership in this package's network set: -1 means the type is
            // not handled here and nothing is added.
            int code = -1;
            switch (adtype) {
                case ADS.AD_ADCOLONY:
                    code = 0;
                    break;
                case ADS.AD_UNITYADS:
                    code = 1;
                    break;
                case ADS.AD_APPLOVIN:
                    code = 2;
                    break;
                case ADS.AD_INMOBI:
                    code = 3;
                    break;
                case ADS.AD_IRONSOURCE:
                    code = 4;
                    break;
                case ADS.AD_VUNGLE:
                    code = 5;
                    break;
                default:
                    break;
            }

            switch (code) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    list.add(ai);
                    LogUtil.write_Log("", "FcAdapter add List");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A missing adapter package lands in one of these catches, so the entry is simply left
            // out of the list and the probe below still runs.
            LogUtil.write_Log("", "Dettach FcAdapter");
        } catch (NoClassDefFoundError e) {
            LogUtil.write_Log("", "Dettach FcAdapter NoClassDefFoundError!");
        }
        // Second package probe, run even when the first failed, since an entry of a network from
        // this package only needs this package attached.
        try {
            // Instantiating the adapter's Constant class fails when the adapter is not attached
            new com.prilatec.adapter.fnc.Constant();
            LogUtil.write_Log("", "Attach : " + "FNCNetworkConnect");
            int code = -1;
            switch (adtype) {
                case ADS.AD_TAPJOY:
                    code = 0;
                    break;
                case ADS.AD_PANGLE:
                    code = 1;
                    break;
                case ADS.AD_ADOP_REWARD:
                    code = 2;
                    break;
                case ADS.AD_ADOP_REWARD_NEW:
                    code = 3;
                    break;
                case ADS.AD_ADPIE:
                    code = 4;
                    break;
                case ADS.AD_FYBER:
                    code = 5;
                    break;
                // Cauly, Adop and AdFit entries can join the list here, but callAdNetwork has no
                // case for them and fails them into the next entry.
                case ADS.AD_CAULY:
                    code = 6;
                    break;
                case ADS.AD_ADOP:
                    code = 7;
                    break;
                case ADS.AD_ADFIT:
                    code = 8;
                    break;
                default:
                    break;
            }
            switch (code) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    LogUtil.write_Log("", "FncAdapter add List");
                    list.add(ai);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Dettach FncAdapter");
        } catch (NoClassDefFoundError e) {
            LogUtil.write_Log("", "Dettach FncAdapter NoClassDefFoundError");
        }
    }

    /**
     * Acts only on adapters that callAdNetwork has created, and only while an activity was
     * captured at construction. The Ad Manager adapter is both paused and destroyed here, Fyber is
     * destroyed, and Tapjoy is driven with onStop.
     */
    public void onPause() {
        if (mActivity != null) {
            if (this.AdNetworkGoogleAdManager != null) {
                this.AdNetworkGoogleAdManager.onPause();
            }

            if (this.AdNetworkGoogleAdManager != null) {
                this.AdNetworkGoogleAdManager.onDestroy();
            }

            if (this.AdNetworkFyber != null) {
                this.AdNetworkFyber.onDestroy();
            }

            if (this.AdNetworkAdop != null) {
                this.AdNetworkAdop.onPause();
            }

            if (this.AdNetworkAdColony != null) {
                this.AdNetworkAdColony.onPause();
            }
            if (this.AdNetworkIronSource != null) {
                this.AdNetworkIronSource.onPause();
            }

            if (this.AdNetworkTapjoy != null) {
                this.AdNetworkTapjoy.onStop();
            }
        }
    }

    /**
     * Resumes the adapters that onPause paused; Tapjoy gets onStart to pair with its onStop.
     */
    public void onResume() {
        if (mActivity != null) {
            if (this.AdNetworkGoogleAdManager != null) {
                this.AdNetworkGoogleAdManager.onResume();
            }

            if (this.AdNetworkAdop != null) {
                this.AdNetworkAdop.onResume();
            }

            if (this.AdNetworkAdColony != null) {
                this.AdNetworkAdColony.onResume();
            }
            if (this.AdNetworkIronSource != null) {
                this.AdNetworkIronSource.onResume();
            }

            if (this.AdNetworkTapjoy != null) {
                this.AdNetworkTapjoy.onStart();
            }
        }
    }

    /**
     * Receives adapter events through mReward and forwards them to the app's RewardListener,
     * tagged with the zone of the current entry in adinfo. loadFailed is where the waterfall
     * advances.
     */
    class WaterfallRewardListener implements BridgeRewardListener {

        @Override
        public void loadAd(AdEntry info) {
            // The loaded status and the load log are set only the first time, so a repeated load
            // callback still notifies the listener but is not logged twice.
            if (!mReward.isLoaded()) {
                mReward.loadStatus = ADS.LOADSTATUS.LOADED.getName();
                ConnectionUtil.send_Log(mReward.getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
            }

            if (listener != null) {
                listener.onLoadAd(adinfo.getZoneid());
            }

        }

        @Override
        public void showAd() {
            if (listener != null) {
                listener.onShowAd(adinfo.getZoneid());
            }
        }

        @Override
        public void loadCompleted() {
            if (listener != null) {
                listener.onCompleteAd(adinfo.getZoneid());
            }
        }

        @Override
        public void loadOpened() {
            if (listener != null) {
                listener.onOpenAd(adinfo.getZoneid());
            }
        }

        @Override
        public void loadClosed() {
            if (listener != null) {
                listener.onCloseAd(adinfo.getZoneid());
            }
        }

        @Override
        public void loadClicked() {
            if (listener != null) {
                listener.onClickAd(adinfo.getZoneid());
            }
        }

        @Override
        public void loadSkipped() {
            if (listener != null) {
                listener.onSkippedAd(adinfo.getZoneid());
            }
        }

        @Override
        public void loadFailed(String status, AdEntry info) {
            // Moves to the next index. Example with 3 entries and the weighted entry at index 0:
            // the first failure tries index 1, the second tries index 2, and the third reaches 3,
            // which ends the waterfall.
            nFailCount++;
            if (nFailCount < adList.size()) {
                adinfo = adList.get(nFailCount);
                // nFailCount is now at least 1, so callAdNetwork takes its fallback path with this
                // entry's type instead of weighting again.
                callAdNetwork(adinfo.getAdtype());
            } else {
                // Every entry has failed: the counter is reset for the next load, a no-show log is
                // sent for the last entry tried, the status returns to idle and the app listener
                // is told.
                nFailCount = 0;
                ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
                mReward.loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (listener != null) {
                    listener.onFailedAd(adinfo.getZoneid());
                }
            }
        }
    }

    /**
     * Builds and sorts the entry list off the main thread, then starts the first request on the
     * main thread. Any parse error or empty result is turned into a single load failure through
     * cancel.
     */
    private class WaterFallTask {

        /**
         * Both flags are raised together on any failure; isCancelled empties the list, and
         * isHouseAd makes cancel report the failure.
         */
        private boolean isHouseAd = false;
        private boolean isCancelled = false;
        private JSONObject _jsonObj;

        private String _zoneid = "";
        private String _adid = "";
        private String _cuid = "";
        private String _realzoneid = "";
        private String _obareaidx = "";

        /**
         * The subscription handle, disposed by the subscriber itself once it has handled the
         * single result.
         */
        Disposable backgroundTask;

        /**
         * Copies the ids from the caller's entry, since every entry built from the JSON carries
         * these same ids.
         */
        public WaterFallTask(JSONObject jsonObject, AdEntry info) {
            this._jsonObj = jsonObject;
            this._zoneid = info.getZoneid();
            this._adid = info.getAdid();
            this._cuid = info.getCuid();
        }

        static final String ADWEIGHT = "adweight";
        static final String ORDER = "order";
        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ADUNITID = "ad_unit_id";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PRICE = "adv_price";
        static final String REGION = "region";
        static final String PASSBACK = "passback";

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {

                List<AdEntry> adentry = new ArrayList<AdEntry>();
                try {
                    JSONObject adsJson = _jsonObj.getJSONObject("ads");
                    // One UUID is shared by every entry built in this load, tying them to the same
                    // request.
                    String uuid = UUID.randomUUID().toString();

                    Iterator<String> keys = adsJson.keys();
                    while (keys.hasNext()) {
                        String keyStr = keys.next();
                        JSONObject adsIndex = adsJson.getJSONObject(keyStr);
                        // First pass over the entries: the area index of the entry with order 1
                        // becomes the real zone id stored in every entry, and any
                        // AD_GOOGLE_ADMOB_OB entry records its area index, which later selects the
                        // sort. An entry lacking "adtype" makes JSONObject.get throw, which sends
                        // the whole parse to the failure path.
                        if (adsIndex.has(AREAIDX) && adsIndex.has(ORDER)) {
                            if (adsIndex.getInt(ORDER) == 1) {
                                _realzoneid = adsIndex.getString(AREAIDX);
                            }
                        }
                        if (ADS.AD_GOOGLE_ADMOB_OB.equals(adsIndex.get(ADTYPE))) {
                            _obareaidx = adsIndex.getString(AREAIDX);
                        }
                    }

                    Iterator<String> keys1 = adsJson.keys();
                    while (keys1.hasNext()) {
                        String keyStr = keys1.next();
                        JSONObject object = adsJson.getJSONObject(keyStr);

                        String adcode = "";
                        String pubid = "";
                        String passback = "";
                        String adType = "";
                        String advidx = "";
                        String areaidx = "";
                        int adweight = 0;
                        int order = 0;
                        String width = "";
                        String height = "";
                        String price = "";
                        String region = "";

                        // Each optional field falls back to an empty string, or 0 for weight and
                        // order, when absent. A value present in a form getInt cannot convert
                        // throws and fails the whole parse.
                        if (object.has(ADCODE)) {
                            adcode = object.getString(ADCODE);
                        }

                        if (object.has(PUBID)) {
                            pubid = object.getString(PUBID);
                        }

                        if (object.has(PASSBACK)) {
                            passback = object.getString(PASSBACK);
                        }

                        if (object.has(ADTYPE)) {
                            adType = object.getString(ADTYPE);
                        }

                        if (object.has(ADVIDX)) {
                            advidx = object.getString(ADVIDX);
                        }

                        if (object.has(AREAIDX)) {
                            areaidx = object.getString(AREAIDX);
                        }

                        if (object.has(ADWEIGHT)) {
                            adweight = object.getInt(ADWEIGHT);
                        }

                        if (object.has(ORDER)) {
                            order = object.getInt(ORDER);
                        }

                        if (object.has(WIDTH)) {
                            width = object.getString(WIDTH);
                        }

                        if (object.has(HEIGHT)) {
                            height = object.getString(HEIGHT);
                        }

                        if (object.has(PRICE)) {
                            price = object.getString(PRICE);
                        }

                        if (object.has(REGION)) {
                            region = object.getString(REGION);
                        }

                        AdEntry adInfo = new AdEntry("");
                        adInfo.setAdid(_adid);
                        adInfo.setUuid(uuid);
                        adInfo.setZoneid(_zoneid);
                        adInfo.setCuid(_cuid);
                        adInfo.setWidth(width);
                        adInfo.setHeight(height);
                        adInfo.setAdcode(adcode);
                        adInfo.setPubid(pubid);
                        adInfo.setAdtype(adType);
                        adInfo.setAdvidx(advidx);
                        adInfo.setAreaidx(areaidx);
                        adInfo.setWeight(adweight);
                        adInfo.setOrder(order);
                        adInfo.setPrice(price);
                        adInfo.setRegion(region);
                        adInfo.setRealzoneid(_realzoneid);
                        adInfo.setPassback(passback);
                        // Every entry built here is flagged as a cross call.
                        adInfo.setCrossCall(true);

                        // Adds the entry only if its network's adapter package is attached and the
                        // network is one of that package's types.
                        checkAdapter(adType, adInfo, adentry);

                        // The three Google types need no attached adapter package and are always
                        // kept.
                        switch (adType) {
                            case ADS.AD_GOOGLE_ADMOB:
                            case ADS.AD_GOOGLE_ADMANAGER:
                            case ADS.AD_GOOGLE_ADMOB_OB:
                                adentry.add(adInfo);
                                LogUtil.write_Log("", "Basic add List in");
                                break;
                            default:
                                break;
                        }

                    }

                    // An empty list is turned into an exception so it shares the failure path with
                    // JSON errors.
                    if (adentry.size() < 1) {
                        LogUtil.write_Log("", "adList null");
                        throw new Exception("WaterFallTask size 0");
                    }

                } catch (Exception e) {
                    isHouseAd = true;
                    isCancelled = true;
                    e.printStackTrace();
                }

                // After a failure the list is emptied, so the partly built entries are never used
                // and the subscriber skips the request.
                if (isCancelled) {
                    adentry.clear();
                }
                if (!adentry.isEmpty()) {
                    // With an open-bidding entry present the list is sorted with
                    // AdEntry.CompareFPDesc and passed through processNewAdList, which may change
                    // its size. Otherwise it is sorted by ascending order, which keeps list
                    // positions in line with the order - 1 index used in callAdNetwork.
                    if (!_obareaidx.isEmpty()) {
                        // OBH 지면 존재시 PROCESS 진행
                        Collections.sort(adentry, new AdEntry.CompareFPDesc());
                        adentry = AdEntry.processNewAdList(adentry);
                        LogUtil.write_Log("", "WaterFallRewardTask processNewAdList : " + adentry.size());
                    } else {
                        // OBH 지면이 없는 경우 Order Asc 정렬
                        Collections.sort(adentry, new AdEntry.CompareOrderAsc());
                    }

                    for (AdEntry info : adentry) {
                        LogUtil.write_Log("", "BaseReward log : " + info.toString());
                    }
                }
                return adentry;

            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adentry -> {

                        // After a failure the list is empty, so cancel is the only action taken
                        // before disposal.
                        if (isCancelled) {
                            cancel();
                        }
                        if (!adentry.isEmpty()) {
                            try {
                                adList = adentry;
                                LogUtil.write_Log("", "onPostExecute adList size : " + adList.size());
                                // nFailCount is 0 here after a completed earlier waterfall, so
                                // this picks the first sorted entry. callAdNetwork then weights
                                // the list itself on this first call.
                                adinfo = adList.get(nFailCount);
                                final String adtype = adinfo.getAdtype();
                                LogUtil.write_Log(adtype, "Adcode : " + (adinfo != null ? adinfo.getAdcode() : adinfo));
                                callAdNetwork(adtype);
                            } catch (Exception e) {
                                LogUtil.write_Log("", "WaterFallRewardTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }
                        // Disposal happens on both the success and the cancelled path, so the task
                        // holds no subscription afterwards.
                        backgroundTask.dispose();
                    }, throwable -> {
                        LogUtil.write_Log("", "WaterFallRewardTask subscribe onError : " + throwable.toString());
                        isHouseAd = true;
                        isCancelled = true;
                        cancel();
                    });
        }

        /**
         * Reports a failed load with no entry when the task failed, without going through the
         * waterfall's own failure counting.
         */
        protected void cancel() {
            if (isHouseAd) {
                try {
                    LogUtil.write_Log("", "Fail Load AD");
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
