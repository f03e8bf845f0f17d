package com.prilatec.sdk.arpm;

import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;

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
        JSONObject label = response == null ? null : response.optJSONObject("label");
        return new ARPMEntry(label);
    }

    /** Reads the advertising id off the main thread, so that it is ready before the first fetch. */
    public static class AdidTask {
        private final Object layout;

        public AdidTask(Object layout) {
            this.layout = layout;
        }

        public void execute() {
            if (!(layout instanceof View)) {
                return;
            }
            Observable.fromCallable(() -> Common.getADID(((View) layout).getContext()))
                    .subscribeOn(Schedulers.io())
                    .subscribe(adid -> LogUtil.write_Log("", "ARPMLabel adid ready"),
                            error -> LogUtil.write_Log("", "ARPMLabel AdidTask onError : " + error));
        }
    }
}
