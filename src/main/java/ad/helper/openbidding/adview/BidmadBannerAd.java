/*
 * Wraps a BaseAdView, applies the ad info string to it at construction and forwards every other
 * call to it; getView returns that view so the caller can add it to a layout.
 */
package ad.helper.openbidding.adview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prilatec.sdk.adview.AdViewListener;

public class BidmadBannerAd {

    private BaseAdView mAdView;

    /**
     * Setting the info here lets setCUID and loading work right after construction.
     */
    public BidmadBannerAd(Context _context, String _info) {
        mAdView = new BaseAdView(_context);
        mAdView.setAdInfo(_info);
    }

    public BidmadBannerAd(Activity _activity, String _info) {
        mAdView = new BaseAdView(_activity);
        mAdView.setAdInfo(_info);
    }

    public void setAdViewListener(AdViewListener l) {
        mAdView.setAdViewListener(l);
    }

    public void load() {
        mAdView.load();
    }

    public void onceload() {
        mAdView.onceLoad();
    }

    /**
     * Seconds, clamped by the view to 60 through 120.
     */
    public void setInterval(int sec) {
        mAdView.setInterval(sec);
    }

    public void setChildDirected(boolean isChild) {
        mAdView.setChildDirected(isChild);
    }

    public void setCUID(String cuid) {
        mAdView.setCUID(cuid);
    }

    public void onResume() {
        mAdView.onResume();
    }
    public void onPause() {
        mAdView.onPause();
    }

    public View getView() {
        return mAdView;
    }
}
