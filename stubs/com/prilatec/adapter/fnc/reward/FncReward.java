// Stand-in for the fnc adapter module's reward adapters (the module is absent from this tree):
// behaves like the fc adapters. A load fills unless the entry's ad code is empty (no fill); on
// fill it sets the base's nSuccesCode to the network id; show reports opened, completed, closed.
package com.prilatec.adapter.fnc.reward;

import android.os.Handler;
import android.os.Looper;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;

public abstract class FncReward {
    private final String networkId;
    private BaseReward mReward;
    private AdEntry mEntry;
    private boolean loaded;

    protected FncReward(String networkId) {
        this.networkId = networkId;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public String loadReward(BaseReward reward, AdEntry entry, AdOption adOpt, ARPMEntry label) {
        mReward = reward;
        mEntry = entry;
        post(() -> {
            if (entry.getAdcode().isEmpty()) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), entry);
                return;
            }
            loaded = true;
            mReward.nSuccesCode = networkId;
            if (adOpt.isDirect()) {
                mReward.show();
            } else {
                mReward.loadAd(entry);
            }
        });
        return networkId;
    }

    public void Show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mReward.showAd(mEntry);
        post(() -> {
            mReward.loadOpened(mEntry);
            mReward.loadCompleted(mEntry);
            post(() -> mReward.loadClosed(mEntry));
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        loaded = false;
    }
}
