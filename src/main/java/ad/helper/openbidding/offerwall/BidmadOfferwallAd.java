/*
 * Forwards every call to one BaseOfferwall built at construction from the activity, the ad info
 * string and an init listener. The init listener is fixed there, while the ad and currency
 * listeners, the child-directed flag and the CUID are set afterward. load(), show(), isSDKInit()
 * and isLoaded() pass straight through. getCurrencyBalance() and spendCurrency() return nothing,
 * so any result can reach the caller only through the listeners.
 */
package ad.helper.openbidding.offerwall;

import android.app.Activity;

import com.prilatec.sdk.offerwall.BaseOfferwall;
import com.prilatec.sdk.offerwall.OfferwallAdListener;
import com.prilatec.sdk.offerwall.OfferwallCurrencyListener;
import com.prilatec.sdk.offerwall.OfferwallInitListener;

public class BidmadOfferwallAd {

    BaseOfferwall mOfferwall;

    public BidmadOfferwallAd(Activity activity, String adInfo, OfferwallInitListener listener) {
        mOfferwall = new BaseOfferwall(activity, adInfo, listener);
    }

    public void setOfferwallAdListener(OfferwallAdListener listener) {
        mOfferwall.setOfferwallAdListener(listener);
    }

    public void setOfferwallCurrencyListener(OfferwallCurrencyListener listener) {
        mOfferwall.setOfferwallCurrencyListener(listener);
    }

    public void setChildDirected(boolean isChildDirected) {
        mOfferwall.setChildDirected(isChildDirected);
    }

    public void setCUID(String cuid) {
        mOfferwall.setCUID(cuid);
    }

    public void load() {
        mOfferwall.load();
    }

    public void show() {
        mOfferwall.show();
    }

    public boolean isSDKInit() {
        return mOfferwall.isSDKInit();
    }

    public boolean isLoaded() {
        return mOfferwall.isLoaded();
    }

    public void getCurrencyBalance() {
        mOfferwall.getCurrencyBalance();
    }

    /**
     * The coin amount is passed on unchanged; no range check happens here.
     */
    public void spendCurrency(int coin) {
        mOfferwall.spendCurrency(coin);
    }
}
