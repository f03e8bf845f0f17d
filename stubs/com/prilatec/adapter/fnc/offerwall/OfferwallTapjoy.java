// Stand-in for the fnc module's Tapjoy offerwall adapter and the offerwall network's
// virtual-currency service behind it (the module is absent from this tree). It keeps the user's
// balance: a new install starts at 0, it grows only when offers are completed (completeOffer, a
// test's own call) and spending more than the balance fails. Init needs the entry's SDK key
// (adcode); a load fills unless the placement (pubid) is empty.
package com.prilatec.adapter.fnc.offerwall;

import android.os.Handler;
import android.os.Looper;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.offerwall.BaseOfferwall;

public class OfferwallTapjoy {
    public static final String CURRENCY_NAME = "Coins";

    private static boolean sConnected;
    private static int sBalance;

    private BaseOfferwall mOfferwall;
    private boolean loaded;

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void initSDK(BaseOfferwall offerwall, AdEntry entry) {
        post(() -> {
            if (entry.getAdcode().isEmpty()) {
                offerwall.initSDKFail("Tapjoy connect failed: no SDK key");
            } else {
                sConnected = true;
                offerwall.initSDKSuccess();
            }
        });
    }

    /** The user completed offers worth the given amount. */
    public static synchronized void completeOffer(int amount) {
        sBalance += amount;
    }

    public static void getCurrency(BaseOfferwall offerwall) {
        post(() -> {
            if (!sConnected) {
                offerwall.onGetCurrencyBalanceFail("Tapjoy is not connected");
            } else {
                offerwall.onGetCurrencyBalanceSuccess(CURRENCY_NAME, sBalance);
            }
        });
    }

    public static void spendCurrency(BaseOfferwall offerwall, int amount) {
        post(() -> {
            synchronized (OfferwallTapjoy.class) {
                if (!sConnected) {
                    offerwall.onSpendCurrencyFail("Tapjoy is not connected");
                } else if (amount <= 0 || amount > sBalance) {
                    offerwall.onSpendCurrencyFail("Balance too low to spend " + amount);
                } else {
                    sBalance -= amount;
                    offerwall.onSpendCurrencySuccess(CURRENCY_NAME, sBalance);
                }
            }
        });
    }

    public void loadOfferwall(BaseOfferwall offerwall, AdEntry entry, AdOption adOpt, ARPMEntry label) {
        mOfferwall = offerwall;
        post(() -> {
            if (!sConnected || entry.getPubid().isEmpty()) {
                mOfferwall.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                return;
            }
            loaded = true;
            mOfferwall.nSuccesCode = ADS.AD_TAPJOY;
            mOfferwall.loadAd();
        });
    }

    public void Show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mOfferwall.showAd();
        post(mOfferwall::loadClose);
    }
}
