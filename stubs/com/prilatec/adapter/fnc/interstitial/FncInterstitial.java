// Stand-in for the fnc adapter module's interstitial adapters (the module is absent from this
// tree): behaves like the fc adapters. A load fills unless the entry's ad code is empty (no fill);
// on fill it sets the base's nSuccesCode to the network id; show reports shown, then closed.
package com.prilatec.adapter.fnc.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;

public abstract class FncInterstitial {
    private final String networkId;
    private BaseInterstitial mInterstitial;
    private boolean loaded;

    protected FncInterstitial(String networkId) {
        this.networkId = networkId;
    }

    public String loadInterstitial(BaseInterstitial interstitial, AdEntry entry, AdOption adOpt, ARPMEntry label) {
        mInterstitial = interstitial;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (entry.getAdcode().isEmpty()) {
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                return;
            }
            loaded = true;
            mInterstitial.nSuccesCode = networkId;
            if (adOpt.isDirect()) {
                mInterstitial.show();
            } else {
                mInterstitial.loadAd();
            }
        });
        return networkId;
    }

    public void Show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mInterstitial.showAd();
        new Handler(Looper.getMainLooper()).post(mInterstitial::loadClose);
    }
}
