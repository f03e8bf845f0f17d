/*
 * Adapts the ironSource rewarded-video SDK, in manual load mode, to BaseReward callbacks. The SDK
 * has a single global listener, so state lives in static fields: a map from each BaseReward's hash
 * code to its request data, one key for the ad being loaded and one for the ad being shown.
 * loadReward fails a new request while either key is set; otherwise it stores the data,
 * initialises the SDK and starts a load. onRewardedVideoAdReady moves the loading key to the
 * showing key, and close, show failure or load failure remove the entry and clear its key.
 * checkConfiguration drops both ads when recent screen orientations are mixed.
 */
package com.prilatec.adapter.fc.reward;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RewardIronSource {

    private static final String NETWORK_ID = ADS.AD_IRONSOURCE;

    /**
     * Null when no loaded ad is waiting to be shown or playing.
     */
    private static String usingHashCode; //現在使用中の広告
    /**
     * While set, loadReward fails any new request at once.
     */
    private static String prepareHashCode; //ロード中の広告
    //キーがBaseRewardのhashCodeのIronSourceDataを収めるMap
    private static HashMap<String, IronSourceData> mappingReward = new HashMap<>();
    //直近のディスプレイ回転状況を保持するリスト
    static ArrayList<String> rotationList = new ArrayList<>();

    /**
     * load Reward
     * @param reward : BaseRewardからのpreloadメソッドで生成されるRewardクラス。
     * @param entry : included data from mLoader (response data)
     * @param adOpt : included data from mLoader (option data)
     * @param mLabelEntry : included data from mLoader
     * @return request code
     */
    public String loadReward(BaseReward reward, AdEntry entry, AdOption adOpt, ARPMEntry mLabelEntry) {
        // Runs first so that an orientation mix clears both keys before the busy check below.
        checkConfiguration();
        //ロード中の広告が既にある場合
        if (prepareHashCode != null) {
            FCLog.write(NETWORK_ID, "already prepared ad failed : " + prepareHashCode);
            //ロード失敗として処理
            reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), entry);
            return NETWORK_ID;
        }
        //こちらのRewardインスタンスのhashCodeの取得
        prepareHashCode = String.valueOf(reward.hashCode());
        // The reward's hash code, as decimal text, is the map key; the completion flag starts
        // false.
        mappingReward.put(prepareHashCode,
                new IronSourceData(
                        reward,
                        entry,
                        adOpt,
                        mLabelEntry,
                        reward.getCurrentActivity(),
                        entry.getAdcode(),
                        entry.getPubid(),
                        false
                ));
        IronSourceData ironSourceData = mappingReward.get(prepareHashCode);
        try {
            //使用中の広告がない場合。取得したzoneidが空でない場合
            if (usingHashCode == null && !ironSourceData.getZONE_ID().equals("")){
                String adId;
                //広告IDの取得
                adId = IronSource.getAdvertiserId(ironSourceData.getmActivity());
                SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
                IronSource.setUserId(adId);
                // The listener reads only static state, so whichever instance registered it last,
                // callbacks find the request through the static keys.
                IronSource.setManualLoadRewardedVideo(manualRewardListener);
                IronSource.init(ironSourceData.getmActivity(), ironSourceData.getAPP_ID());

                // The child-directed option is sent as the metadata text "true" or "false".
                if (adOpt.isChildDirected()) {
                    IronSource.setMetaData("is_child_directed", "true");
                } else {
                    IronSource.setMetaData("is_child_directed", "false");
                }
                //ad load!
                ironSourceData.getmReward();
                // Loading is manual; the result arrives in onRewardedVideoAdReady or
                // onRewardedVideoAdLoadFailed.
                IronSource.loadRewardedVideo();
            } else {
                FCLog.write(NETWORK_ID, "ironSource prepared loadFailed ");
                ironSourceData.getmReward().loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), ironSourceData.getAdEntry());
                // Removing the entry and clearing the key lets the next loadReward proceed.
                mappingReward.remove(prepareHashCode);
                prepareHashCode = null;
            }
        } catch (Exception e) {
            FCLog.write(NETWORK_ID, "loadFailed load preprare Exception e : " + e.getMessage());
            ironSourceData.getmReward().loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), ironSourceData.getAdEntry());
            mappingReward.remove(prepareHashCode);
            prepareHashCode = null;
        }

        return NETWORK_ID;
    }

    /**
     * 直近3回の画面方向に縦横が混在する場合、ロード中・使用中の広告を使えなくする処理
     */
    private void checkConfiguration() {
        String rotation;
        // Reads the system configuration, mapping landscape to "L" and any other orientation to
        // "P".
        if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rotation = "L";
        } else {
            rotation = "P";
        }

        //方向回転の制御リストに画面回転の認識状況を加える
        rotationList.add(rotation);
        // Keeps only the last three readings, dropping the oldest first.
        if (rotationList.size() > 3) {
            rotationList.remove(0);
        }

        int cnt = 0;
        for (String s : rotationList) {
            if (s.equals("L")) {
                cnt++;
            }
        }

        // Clears when some but not all readings are landscape. For example, [P, L, P] gives cnt 1
        // and size 3, and 0 < 1 < 3, so both ads are dropped; [L, L, L] gives cnt 3, which is not
        // below 3, so nothing changes. A single reading can never be mixed.
        if (cnt < rotationList.size() && cnt > 0) {
            // HashMap accepts a null key, so this runs even when no ad is pending or in use and
            // simply finds nothing.
            mappingReward.remove(prepareHashCode);
            mappingReward.remove(usingHashCode);
            prepareHashCode = null;
            usingHashCode = null;
        }
    }

    /**
     * Active Show Reward
     */
    public void Show() {
        FCLog.write(NETWORK_ID, "IronSource Show() hashCode : " + usingHashCode);
        // Plays only an ad promoted by onRewardedVideoAdReady that the SDK still reports as
        // available; otherwise nothing happens.
        if (null != usingHashCode && IronSource.isRewardedVideoAvailable()) {
            IronSourceData ironSourceData = mappingReward.get(usingHashCode);
            BaseReward reward = ironSourceData.getmReward();


            // The stored zone id is passed as the placement name.
            IronSource.showRewardedVideo(ironSourceData.getZONE_ID());
            reward.showAd(ironSourceData.getAdEntry());
            reward.mArpmLabel.labelInReward(ironSourceData.getmLabelEntry(), reward, NETWORK_ID);
        }
    }

    private RewardedVideoManualListener manualRewardListener = new RewardedVideoManualListener() {

        @Override
        public void onRewardedVideoAdReady() {
            FCLog.write(NETWORK_ID, "IronSource onRewardedVideoAdReady");
            // If the SDK reports no video, the pending key is left as it is.
            if (IronSource.isRewardedVideoAvailable()) {
                //対象の広告hashCodeの更新
                usingHashCode = prepareHashCode;
                prepareHashCode = null;
                IronSourceData ironSourceData = mappingReward.get(usingHashCode);
                if (ironSourceData == null) return; // an ad dropped by checkConfiguration
                BaseReward reward = ironSourceData.getmReward();
                reward.nSuccesCode = NETWORK_ID;
                // Direct requests show at once; others report loaded and wait for Show.
                if (ironSourceData.getAdOpt().isDirect()) {
                    reward.show();
                } else {
                    FCLog.write(NETWORK_ID, "onRewardedVideoAdReady loadAd : " + ironSourceData.getAdEntry() + " / BaseReward hashCode : " + reward.hashCode());
                    reward.loadAd(ironSourceData.getAdEntry());
                }
            }
        }

        @Override
        public void onRewardedVideoAdLoadFailed(IronSourceError ironSourceError) {
            FCLog.write(NETWORK_ID, "IronSource onRewardedVideoAdLoadFailed ironSourceError : " + ironSourceError.getErrorCode() + "/ m : " + ironSourceError.getErrorMessage());
            // Looks up the pending ad; one that checkConfiguration dropped is ignored.
            IronSourceData ironSourceData = mappingReward.get(prepareHashCode);
            if (ironSourceData == null) return; // an ad dropped by checkConfiguration
            BaseReward reward = ironSourceData.getmReward();

            // Error code 1058 is logged under the no-fill type, and any other code under the
            // generic fail type.
            if(ironSourceError.getErrorCode() == 1058){
                reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), ironSourceData.getAdEntry());
            }else {
                reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), ironSourceData.getAdEntry());
            }
            // Clears the pending key so that a new request can start.
            mappingReward.remove(prepareHashCode);
            prepareHashCode = null;
        }

        @Override
        public void onRewardedVideoAdOpened() {
            FCLog.write(NETWORK_ID, "IronSource onRewardedVideoAdOpened hashCode : "+usingHashCode);
            IronSourceData ironSourceData = mappingReward.get(usingHashCode);
            if (ironSourceData == null) return; // an ad dropped by checkConfiguration
            ironSourceData.getmReward().loadOpened(ironSourceData.getAdEntry());

        }

        @Override
        public void onRewardedVideoAdClosed() {
            FCLog.write(NETWORK_ID, "IronSource onRewardedVideoAdClosed hashCode : "+usingHashCode);
            IronSourceData ironSourceData = mappingReward.get(usingHashCode);
            if (ironSourceData == null) return; // an ad dropped by checkConfiguration
            BaseReward reward = ironSourceData.getmReward();
            // A skip is reported only if onRewardedVideoAdRewarded did not mark the ad complete;
            // closed is reported in both cases.
            if (!ironSourceData.getComplete()){
                reward.loadSkipped(ironSourceData.getAdEntry());
            }

            reward.loadClosed(ironSourceData.getAdEntry());
            // Dropping the entry and the key frees the adapter for the next load.
            mappingReward.remove(usingHashCode);
            usingHashCode = null;
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            FCLog.write(NETWORK_ID, "IronSource onRewardedVideoAvailabilityChanged : "+available);
        }

        @Override
        public void onRewardedVideoAdStarted() {

            FCLog.write(NETWORK_ID, "IronSource onRewardedVideoAdStarted");

        }

        @Override
        public void onRewardedVideoAdEnded() {

            FCLog.write(NETWORK_ID, "IronSource onRewardedVideoAdEnded");

        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            FCLog.write(NETWORK_ID, "IronSource onRewardedVideoAdRewarded hashCode : "+usingHashCode);
            IronSourceData ironSourceData = mappingReward.get(usingHashCode);
            if (ironSourceData == null) return; // an ad dropped by checkConfiguration
            BaseReward reward = ironSourceData.getmReward();
            // Completion is reported here, at reward time; the flag only keeps the close callback
            // from also reporting a skip.
            ironSourceData.setComplete(true);
            reward.loadCompleted(ironSourceData.getAdEntry());

        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            FCLog.write(NETWORK_ID, "IronSource onRewardedVideoAdShowFailed ironSourceError : "+ironSourceError.getErrorMessage() + " / hashCode : "+usingHashCode);
            IronSourceData ironSourceData = mappingReward.get(usingHashCode);
            if (ironSourceData == null) return; // an ad dropped by checkConfiguration
            BaseReward reward = ironSourceData.getmReward();
            // Uses the same code-to-type mapping as a load failure, then releases the shown ad.
            if(ironSourceError.getErrorCode() == 1058){
                reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), ironSourceData.getAdEntry());
            }else {
                reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), ironSourceData.getAdEntry());
            }
            mappingReward.remove(usingHashCode);
            usingHashCode = null;
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            FCLog.write(NETWORK_ID, "IronSource onRewardedVideoAdClicked placement : "+placement + " / hashCode : "+usingHashCode);
            IronSourceData ironSourceData = mappingReward.get(usingHashCode);
            if (ironSourceData == null) return; // an ad dropped by checkConfiguration
            ironSourceData.getmReward().loadClicked(ironSourceData.getAdEntry());
        }
    };

    /**
     * Forwards the resume to the SDK once per stored request, each time with that request's
     * activity, so an activity held by two entries is passed twice.
     */
    public void onResume(){
        //アクティビティ単位でハンドリング
        if (mappingReward != null){
            for (String key : mappingReward.keySet()){
                IronSourceData data = mappingReward.get(key);
                IronSource.onResume(data.getmActivity());
            }
        }
    }

    /**
     * Mirrors onResume: each stored request's activity is passed to the SDK's pause.
     */
    public void onPause(){
        if (mappingReward != null) {
            for (String key : mappingReward.keySet()) {
                IronSourceData data = mappingReward.get(key);
                IronSource.onPause(data.getmActivity());
            }
        }
    }

    /**
     * 各BaseRewardのインスタンスに応じた設定情報をIronSourceのインスタンスを取得できるようなデータクラス
     */
    private class IronSourceData {
        private BaseReward mReward;
        private AdEntry adEntry = null;
        private AdOption adOpt = null;
        private ARPMEntry mLabelEntry;

        private Activity mActivity;
        /**
         * The entry's ad code, passed as the app key to IronSource.init.
         */
        private String APP_ID = null;
        /**
         * The entry's pub id; it must be non-empty for a load to start and is used as the
         * placement name on show.
         */
        private String ZONE_ID = null;
        /**
         * Set by onRewardedVideoAdRewarded and read on close to decide whether a skip is reported.
         */
        private boolean isComplete;

        //コンストラクタ
        public IronSourceData(
                BaseReward reward,
                AdEntry entry,
                AdOption option,
                ARPMEntry labelEntry,
                Activity activity,
                String APPID,
                String ZONEID,
                boolean isComp
                ) {

            mReward = reward;
            this.adEntry = entry;
            this.adOpt = option;
            this.mLabelEntry = labelEntry;

            mActivity = activity;
            this.APP_ID = APPID;
            this.ZONE_ID = ZONEID;
            this.isComplete = isComp;

        }

        public BaseReward getmReward(){return mReward;}
        public AdEntry getAdEntry(){return adEntry;}
        public AdOption getAdOpt(){return adOpt;}
        public ARPMEntry getmLabelEntry(){return mLabelEntry;}
        public Activity getmActivity(){return mActivity;}
        public String getAPP_ID() { return APP_ID; }
        public String getZONE_ID() { return ZONE_ID; }
        public boolean getComplete(){return isComplete;}
        public void setComplete(boolean complete) {isComplete = complete;}
    }
}
