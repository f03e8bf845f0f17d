package com.prilatec.sdk.arpm;

import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * Reads the ARPM label data that an ad-list response may carry.
 */
public class ARPMLabel {
    /** Never null; a response without label data gives an empty entry. */
    public ARPMEntry labelInfoParsing(JSONObject response) {
        // A null response, a missing "label", or a "label" that is not an object all give an empty
        // entry.
        JSONObject label = response == null ? null : response.optJSONObject("label");
        return new ARPMEntry(label);
    }

    public void labelInInterstitial(ARPMEntry entry, BaseAdLayout ad, String network) {
        label(entry, ad, ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), network);
    }

    public void labelInBanner(ARPMEntry entry, BaseAdLayout ad, String network) {
        label(entry, ad, ADS.ADTYPE.TYPE_BANNER.getName(), network);
    }

    public void labelInReward(ARPMEntry entry, BaseAdLayout ad, String network) {
        label(entry, ad, ADS.ADTYPE.TYPE_REWARD.getName(), network);
    }

    /** Records which network served the shown ad, with the response's label data. */
    private void label(ARPMEntry entry, BaseAdLayout ad, String adType, String network) {
        // The three public wrappers differ only in the ad-type name logged. The entry prints as
        // its JSON text.
        LogUtil.write_Log("ARPMLabel", adType + " shown by " + ADS.getNetworkName(network) + " : " + entry);
    }

    /** Reads the advertising id off the main thread, so that it is ready before the first fetch. */
    public static class AdidTask {
        private final Object layout;

        public AdidTask(Object layout) {
            this.layout = layout;
        }

        public void execute() {
            // Anything that is not a View does nothing, because the id lookup needs its context.
            if (!(layout instanceof View)) {
                return;
            }
            // Runs on the io scheduler. The id is only logged as ready and not kept; an error is
            // logged and never reaches the caller.
            Observable.fromCallable(() -> Common.getADID(((View) layout).getContext()))
                    .subscribeOn(Schedulers.io())
                    .subscribe(adid -> LogUtil.write_Log("", "ARPMLabel adid ready"),
                            error -> LogUtil.write_Log("", "ARPMLabel AdidTask onError : " + error));
        }
    }
}
