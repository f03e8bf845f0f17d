/*
 * Loads and shows an offerwall ad by first looking up the advertising id on a background thread,
 * then requesting a slot list from the ad server and keeping only the Tapjoy entries that consent
 * rules allow, sorted by their order field. The constructor already starts one such request; when
 * the static isSDKInit flag is still false, the response only starts the network SDK, and a later
 * load() is needed to reach callAdNetwork. The network adapter reports back through loadAd,
 * showAd, loadFailed, loadClose and the currency callbacks, and loadFailed moves on to the next
 * entry. loadStatus moves from IDLE to LOADING to LOADED and back to IDLE.
 */
package com.prilatec.sdk.offerwall;

import android.app.Activity;
import android.content.Context;

import com.prilatec.adapter.fnc.Constant;
import com.prilatec.adapter.fnc.offerwall.OfferwallTapjoy;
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

public class BaseOfferwall extends BaseAdLayout{

    // Adview Variable

    private OfferwallTask mOfferwallTask;

    /**
     * Created for each server response in OfferwallTask; the label parsed from it is kept in
     * labelInfo and passed to the adapter in callAdNetwork.
     */
    protected ARPMLabel mArpmLabel;

    protected ARPMEntry labelInfo;


    private Activity mActivity;

    private DeviceInfo info;

    /**
     * Static, so it is shared by every instance in the process; only initSDKSuccess sets it, and
     * nothing shown clears it.
     */
    private static boolean isSDKInit = false;

    // fnc network
    private OfferwallTapjoy AdNetworkTapjoy = null;

    protected String directNo;

    // adview
    protected List<AdEntry> adList;
    protected AdEntry adinfo;
    /**
     * Holds the child-directed flag from setChildDirected and the direct flag that load() sets to
     * false; both reach the adapter through callAdNetwork.
     */
    protected AdOption adOpt = new AdOption();

    // Obj
    private OfferwallAdListener offerwallAdListener = null;
    private OfferwallCurrencyListener offerwallCurrencyListener = null;
    private OfferwallInitListener offerwallInitListener = null;

    /**
     * Index into adList of the entry being tried; it is reset to 0 before each new server request
     * and after every entry has failed.
     */
    private int nFailCount = 0;
    /**
     * show() only reaches the adapter when this equals ADS.AD_TAPJOY; in every other case show()
     * does nothing, and AdidTask resets it to "-1" before each request.
     */
    public String nSuccesCode = "-1";

    /**
     * Stores the name of an ADS.LOADSTATUS value, so state checks compare strings rather than enum
     * constants.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    /**
     * The base layout gets the application context, while the Activity is kept separately for
     * getCurrentActivity. initUI must run before initOfferwallSDK, because the AdidTask response
     * reads info.getCountry() and info is only created in initUI. This first request runs while
     * loadStatus is still IDLE.
     */
    public BaseOfferwall(Activity activity, String zoneId, OfferwallInitListener initListener) {
        super(activity.getApplicationContext());

        mActivity = activity;
        adinfo = new AdEntry(zoneId);

        offerwallInitListener=initListener;

        initUI();


        initOfferwallSDK();
    }

    public void setCUID(String token) {
        adinfo.setCuid(token);
    }

    /**
     * Starts the same ad-id lookup and server request that load() starts, so a response is handled
     * even if load() is never called.
     */
    private void initOfferwallSDK(){

        new AdidTask(BaseOfferwall.this)
                .execute();

    }
    public boolean isSDKInit() {
        return isSDKInit;
    }



    public void setChildDirected(boolean isChildDirected) {
        adOpt.setChildDirected(isChildDirected);
    }

    /**
     * Any failure here is only logged. If DeviceInfo construction throws, info stays null and the
     * later URL build in AdidTask fails.
     */
    protected void initUI() {
        try {
            info = new DeviceInfo(this.getContext());
            info.getDeviceInfo();

            new ARPMLabel.AdidTask(BaseOfferwall.this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseInterstitial initUI error : " + e.toString());
        }
    }

    /**
     * Only an IDLE layout starts a request. A layout that is already LOADED calls loadAd again,
     * which just notifies the listener again. While LOADING, calls are ignored, so repeated load()
     * calls cannot start overlapping requests.
     */
    public void load() {
        try {
            adOpt.setDirect(false);
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();

                new AdidTask(BaseOfferwall.this)
                        .execute();

            } else if (isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseInterstitial load error : " + e.toString());
        }
    }

    public void show() {

        switch (nSuccesCode){

            case ADS.AD_TAPJOY:

                AdNetworkTapjoy.Show();

                break;

        }
    }

    public boolean isLoaded() {
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName()))
            return true;
        return false;
    }

    /**
     * The balance arrives later through onGetCurrencyBalanceSuccess or onGetCurrencyBalanceFail,
     * which forward it to offerwallCurrencyListener.
     */
    public void getCurrencyBalance() {

        OfferwallTapjoy.getCurrency(BaseOfferwall.this);
    }

    public void spendCurrency(int m) {

        OfferwallTapjoy.spendCurrency(BaseOfferwall.this, m);
    }

    public void setOfferwallAdListener(OfferwallAdListener adListener) {
        this.offerwallAdListener = adListener;
    }

    public void setOfferwallCurrencyListener(OfferwallCurrencyListener adListener) {
        this.offerwallCurrencyListener = adListener;
    }

    /**
     * The state changes and the load log are sent only on the first success. The listener is told
     * on every call, including the repeated call made from load().
     */
    public void loadAd() {
        if (!isLoaded()) {

            loadStatus = ADS.LOADSTATUS.LOADED.getName();

            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);

        }

        if (offerwallAdListener != null) {
            offerwallAdListener.onLoadAd();
        }


    }

    /**
     * Returning to IDLE lets the next load() start a fresh server request instead of reusing the
     * shown ad.
     */
    public void showAd() {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();

        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);


        if (offerwallAdListener != null)
            offerwallAdListener.onShowAd();
    }

    /**
     * The failure is logged against the entry that failed, before adinfo moves on. For example,
     * with three entries, the first failure gives nFailCount 1, which is below 3, so entry 1 is
     * requested. The third failure gives 3, which is not below 3, so the state returns to IDLE, a
     * no-show log is sent, the listener gets onFailedAd and the count is reset. This expects
     * adList to have been set by a server response.
     */
    public void loadFailed(String code) {

        nFailCount = nFailCount + 1;
        removeAllViews();
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), code, adinfo);

        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            String adtype = adinfo.getAdtype();
            callAdNetwork(adtype);
        } else {
            loadStatus = ADS.LOADSTATUS.IDLE.getName();

            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

            if (offerwallAdListener != null)
                offerwallAdListener.onFailedAd();

            nFailCount = 0;

        }

    }

    public void loadClose() {

        if (offerwallAdListener != null) {
            LogUtil.write_Log("", "Bidmad offerwallAdListener : close");
            offerwallAdListener.onCloseAd();
        }

    }

    /**
     * This and the three currency callbacks below only forward to offerwallCurrencyListener when
     * one is set. Without a listener the result is dropped, and only the log line is skipped as
     * well.
     */
    public void onGetCurrencyBalanceSuccess(String name,int quantity) {

        if (offerwallCurrencyListener != null) {
            LogUtil.write_Log("", "Bidmad onGetCurrencyBalanceSuccess");
            offerwallCurrencyListener.onGetCurrencyBalanceSuccess(name,quantity);
        }

    }

    public void onGetCurrencyBalanceFail(String str) {

        if (offerwallCurrencyListener != null) {
            LogUtil.write_Log("", "Bidmad onGetCurrencyBalanceFail");
            offerwallCurrencyListener.onGetCurrencyBalanceFail(str);
        }

    }

    public void onSpendCurrencySuccess(String name,int quantity) {

        if (offerwallCurrencyListener != null) {

            LogUtil.write_Log("", "Bidmad onSpendCurrencySuccess");
            offerwallCurrencyListener.onSpendCurrencySuccess(name,quantity);
        }

    }

    public void onSpendCurrencyFail(String str) {

        if (offerwallCurrencyListener != null) {

            LogUtil.write_Log("", "Bidmad onSpendCurrencyFail");
            offerwallCurrencyListener.onSpendCurrencyFail(str);
        }

    }



    /**
     * A request log is sent for the current adinfo before dispatch. Each call creates a new
     * OfferwallTapjoy, replacing the one show() uses. An unknown ad type fails the whole load at
     * once and does not fall through to the remaining entries.
     */
    private void callAdNetwork(String adType) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        switch (adType) {
            case ADS.AD_TAPJOY:
                AdNetworkTapjoy = new OfferwallTapjoy();
                AdNetworkTapjoy.loadOfferwall(BaseOfferwall.this, adinfo, adOpt, labelInfo);
                break;

            default:

                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (offerwallAdListener != null)
                    offerwallAdListener.onFailedAd();

                break;
        }

    }

    public Activity getCurrentActivity() {
        return this.mActivity;
    }

    /**
     * Gets the advertising id on an io thread and handles it on the main thread. If the lookup
     * throws, an empty id is passed on and the server request still goes out.
     */
    private class AdidTask{

        Disposable backgroundTask;

        public AdidTask(Object tag) {
            this.layout=tag;
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {

                String adid="";

                try {
                    adid = Common.getADID(getContext());

                } catch (Exception e) {
                    LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
                }

                return adid;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((String str) -> {

                        adinfo.setAdid(str);

                        // The per-request counters are cleared before the list request, so the new
                        // list is walked from its first entry.
                        nFailCount = 0;
                        nSuccesCode = "-1";

                        // The request URL is built from the current adinfo and the upper-cased
                        // device country.
                        mOfferwallTask = new OfferwallTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                        mOfferwallTask.execute();

                        backgroundTask.dispose();
                    }, throwable -> {
                        LogUtil.write_Log("", "AdidLogApiTask subscribe onError : " + throwable.toString());
                    });
        }

        final Object layout;

    }
    /**
     * The zone id, ad id and user id are copied when the task is built. Every entry of this
     * response uses those values, even if adinfo is replaced while the request runs.
     */
    private class OfferwallTask {

        public OfferwallTask(String url, AdEntry adinfo) {
            this._url = url;
            this._zoneid = adinfo.getZoneid();
            this._adid = adinfo.getAdid();
            this._cuid = adinfo.getCuid();

        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                List<AdEntry> list = new ArrayList<AdEntry>();

                try {
                    JSONObject jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    LogUtil.write_Log("", "AD_URL : " + _url);

                    // A missing body or a command other than "ok" marks the result as a house ad
                    // and throws. The catch below then empties the list, and cancel() reports the
                    // failure.
                    if (jsonObj == null) {
                        isHouseAd = true;
                        throw new Exception("OfferwallTask jsonObj null");
                    } else if (!jsonObj.getString(OfferwallTask.COMMAND).equals(COMPLETE)) {
                        isHouseAd = true;
                        throw new Exception("OfferwallTask Not the ok command");
                    }

                    mArpmLabel = new ARPMLabel();
                    labelInfo = mArpmLabel.labelInfoParsing(jsonObj);

                    JSONObject jsonObjSlot = jsonObj.getJSONObject(OfferwallTask.SLOTS);
                    // One uuid is generated per response and shared by all of its entries.
                    String uuid = UUID.randomUUID().toString();

                    // This first pass finds the areaidx of the slot with order 1 before any entry
                    // is built, because JSON key order is not sorted. If no slot has order 1, the
                    // value stays "". If several do, the last one visited wins.
                    Iterator<String> keys1 = jsonObjSlot.keys();
                    while (keys1.hasNext()) {
                        JSONObject data = jsonObjSlot.getJSONObject(keys1.next());
                        if (data.has(OfferwallTask.AREAIDX) && data.has(OfferwallTask.ORDER)) {
                            if (data.getInt(OfferwallTask.ORDER) == 1)
                                _realzoneid = data.getString(OfferwallTask.AREAIDX);
                        }
                    }

                    Iterator<String> keys = jsonObjSlot.keys();
                    while (keys.hasNext()) {


                        JSONObject data = jsonObjSlot.getJSONObject(keys.next());

                        String adcode = data.has(OfferwallTask.ADCODE) ? data.getString(OfferwallTask.ADCODE) : "";
                        String pubId = data.has(OfferwallTask.PUBID) ? data.getString(OfferwallTask.PUBID) : "";
                        String passBack = data.has(OfferwallTask.PASSBACK) ? data.getString(OfferwallTask.PASSBACK) : "";
                        String adType = data.has(OfferwallTask.ADTYPE) ? data.getString(OfferwallTask.ADTYPE) : "";
                        String advIdx = data.has(OfferwallTask.ADVIDX) ? data.getString(OfferwallTask.ADVIDX) : "";
                        String areaIdx = data.has(OfferwallTask.AREAIDX) ? data.getString(OfferwallTask.AREAIDX) : "";
                        String adWeight = data.has(OfferwallTask.ADWEIGHT) ? data.getString(OfferwallTask.ADWEIGHT) : "";
                        // A missing order defaults to 0, so after the ascending sort such entries
                        // are tried before order 1.
                        int order = data.has(OfferwallTask.ORDER) ? data.getInt(OfferwallTask.ORDER) : 0;
                        String width = data.has(OfferwallTask.WIDTH) ? data.getString(OfferwallTask.WIDTH) : "";
                        String height = data.has(OfferwallTask.HEIGHT) ? data.getString(OfferwallTask.HEIGHT) : "";
                        String price = data.has(OfferwallTask.PRICE) ? data.getString(OfferwallTask.PRICE) : "";


                        AdEntry ae = new AdEntry("");
                        ae.setAdid(_adid);
                        ae.setZoneid(_zoneid);
                        ae.setUuid(uuid);
                        ae.setCuid(_cuid);
                        ae.setWidth(width);
                        ae.setHeight(height);
                        ae.setAdcode(adcode);
                        ae.setPubid(pubId);
                        ae.setAdtype(adType);
                        ae.setAdvidx(advIdx);
                        ae.setAreaidx(areaIdx);
                        ae.setOrder(order);
                        ae.setPrice(price);
                        ae.setRealzoneid(_realzoneid);

                        // a missing or failing adapter only skips this entry
                        try {
                            new Constant();
                            LogUtil.write_Log("", "Attach : " + "FNCNetworkConnect");

                            // Only Tapjoy entries that pass ConsentUtil.checkSupport are kept.
                            // Entries of any other ad type are silently dropped.
                            switch (adType) {
                                case ADS.AD_TAPJOY:
                                    if (ConsentUtil.checkSupport(mContext, adType)) {
                                        LogUtil.write_Log("", adType + " add List");
                                        list.add(ae);
                                    }
                                    break;

                                default:
                                    break;

                            }
                        } catch (Exception e) {
                            LogUtil.write_Log("", "Dettach FncAdapter : [" + e.getMessage() + "]");
                        } catch (NoClassDefFoundError e) {
                            LogUtil.write_Log("", "Dettach FncAdapter NoClassDefFoundError!");
                        }


                    }

                    // An empty list is treated like a bad response and goes through the same
                    // catch.
                    if (list.size() < 1) {
                        LogUtil.write_Log("", "adList null");
                        isHouseAd = true;
                        throw new Exception("OfferwallTask size 0");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    isHouseAd = true;
                    isCancelled = true;
                }
                if (isCancelled)
                    list.clear();

                if (!list.isEmpty()) {

                    // After sorting, nFailCount indexes entries in ascending order. For example,
                    // orders 2, 1, 3 become 1, 2, 3, and the entry with order 1 is tried first.
                    Collections.sort(list, new AdEntry.CompareOrderAsc());
                    for (AdEntry item : list) {

                        LogUtil.write_Log("", "BaseOfferwall log : " + item.toString());
                    }

                }

                return list;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((List<AdEntry> s) -> {
                        try {
                            if (isCancelled) {
                                this.cancel();

                            } else {
                                adList = s;

                                // nFailCount was reset to 0 by AdidTask just before this request,
                                // so this picks the first sorted entry.
                                adinfo = adList.get(nFailCount);

                                if (!isSDKInit) {

                                    // This path does not call callAdNetwork, so a request
                                    // stops after the network SDK starts, and load() has to be
                                    // called again to reach an ad; the state returns to IDLE so
                                    // that the next load() is not ignored.
                                    initNetworkSDK();
                                    loadStatus = ADS.LOADSTATUS.IDLE.getName();

                                } else {

                                    // Views from a previous ad are cleared before the network is
                                    // asked for a new one.
                                    removeAllViews();

                                    String adtype = adinfo.getAdtype();
                                    callAdNetwork(adtype);


                                }
                            }
                        } catch (Exception e) {
                            LogUtil.write_Log("", "BaseOfferWall onPostExecute Error");
                            e.printStackTrace();
                        }
                        // The subscription is disposed only on the success path. The error path
                        // goes straight to cancel().
                        backgroundTask.dispose();
                    }, throwable -> {
                        LogUtil.write_Log("", "BaseOfferWall subscribe onError : " + throwable.toString());
                        isCancelled = true;
                        isHouseAd =true;
                        this.cancel();
                    });
        }

        /**
         * Nothing is reported unless isHouseAd is set. Before the SDK is initialised, a failure is
         * reported to the init listener. Afterwards, a fail log is sent and the ad listener gets
         * onFailedAd. Both paths return the state to IDLE.
         */
        private void cancel() {

            if(isHouseAd){

                try {
                    LogUtil.write_Log("", "OfferwallTask onCancelled");
                    if(!isSDKInit){
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        initSDKFail("Bidmad Server Connect Fail");
                    }else{
                        ConnectionUtil.send_Log(getContext(),
                                ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (offerwallAdListener != null)
                            offerwallAdListener.onFailedAd();

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }
        Disposable backgroundTask;
        private boolean isCancelled = false;
        /**
         * Taken from the outer layout when the task is built; it is used for the consent check on
         * the io thread.
         */
        private Context mContext = getContext();
        private String _url;
        private String _zoneid = "";
        private String _realzoneid = "";
        private String _adid = "";
        private String _cuid = "";
        private boolean isHouseAd = false;
        /**
         * Keys and expected values read from the server's JSON response.
         */
        private final static String COMMAND = "command";
        private final static String COMPLETE = "ok";
        private final static String SLOTS = "ads";
        private static final String ADCODE = "adcode";
        private static final String PUBID = "pubid";
        private static final String PASSBACK = "passback";
        private static final String HEIGHT = "height";
        private static final String WIDTH = "width";
        private static final String ADTYPE = "adtype";
        private static final String ADVIDX = "advidx";
        private static final String AREAIDX = "areaidx";
        private static final String ADWEIGHT = "adweight";
        private static final String ORDER = "order";
        private static final String PRICE = "adv_price";
        private static final String ADUNITID = "ad_unit_id";
    }


    /**
     * Starts the network SDK with adinfo, which at this point is the first sorted entry of the
     * latest response.
     */
    protected void initNetworkSDK() {

        OfferwallTapjoy.initSDK(BaseOfferwall.this, adinfo);

    }

    /**
     * Because isSDKInit is static, later responses in every instance go straight to callAdNetwork.
     */
    public void initSDKSuccess() {
        isSDKInit = true;
        if (offerwallInitListener != null) {

            offerwallInitListener.onInitSuccess();
        }
    }

    public void initSDKFail(String str) {

        if (offerwallInitListener != null) {

            offerwallInitListener.onInitFail(str);
        }
    }
}
