/*
 * Wraps a BaseNativeAd view so callers set up and load a native ad through one object. Each
 * constructor builds the view, with or without layout attributes, and hands it the ad info string.
 * The setters pass the listener and options straight through, load() starts the request, and
 * getNativeLayout() returns the same view for the caller to place in a layout.
 */
package ad.helper.openbidding.nativead;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prilatec.sdk.nativead.BaseNativeAd;
import com.prilatec.sdk.nativead.NativeListener;

public class BidmadNativeAd{

    BaseNativeAd mNativeAd;

    public BidmadNativeAd(Activity actContext, String adInfo) {
        mNativeAd = new BaseNativeAd(actContext);
        mNativeAd.setAdInfo(adInfo);
    }

    public BidmadNativeAd(Activity actContext, String adInfo, AttributeSet attrs) {
        mNativeAd = new BaseNativeAd(actContext, attrs);
        mNativeAd.setAdInfo(adInfo);
    }

    public void setNativeListener(NativeListener listener) {
        mNativeAd.setNativeListener(listener);
    }

    public void setChildDirected(boolean isChildDirected) {
        mNativeAd.setChildDirected(isChildDirected);
    }

    public void setMute(boolean isMute) {
        mNativeAd.setMute(isMute);
    }

    public void setCUID(String cuid) {
        mNativeAd.setCUID(cuid);
    }

    public void setViewForInteraction(int width, int height, int left, int top, int container_w, int container_h){
        mNativeAd.setViewForInteraction(width, height, left, top, container_w, container_h);
    }

    public void load(){
        mNativeAd.load();
    }

    /**
     * Returns the wrapped object itself, which compiles only because BaseNativeAd is a FrameLayout
     * subtype.
     */
    public FrameLayout getNativeLayout(){
        return mNativeAd;
    }
}
