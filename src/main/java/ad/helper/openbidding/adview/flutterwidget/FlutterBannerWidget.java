/*
 * Hosts a banner ad inside a Flutter platform view and drives it from Dart over a method channel.
 * The constructor inflates the host layout, opens the channel and builds a BaseAdView whose
 * listener reports load, failure and click back to Dart, each tagged with the stored zone id. Dart
 * calls arrive in onMethodCall, and every change to the view tree is posted to the activity's UI
 * thread. Because callbacks echo the id stored by setAdInfo, that call should come before
 * loadWidget. Each load detaches any earlier ad container, then wraps the ad view in a fresh
 * RelativeLayout inside the inflated ConstraintLayout.
 */
package ad.helper.openbidding.adview.flutterwidget;

import ad.helper.openbidding.R;
import ad.helper.openbidding.adview.BaseAdView;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

public class FlutterBannerWidget implements PlatformView, MethodChannel.MethodCallHandler {

    /**
     * Root view handed to Flutter by getView; it is inflated once, and load adds the ad container
     * into its ConstraintLayout.
     */
    private View mBannerView;
    private Activity mActivity;
    private BaseAdView mAdView;
    private MethodChannel mChannel;
    /**
     * Wrapper around the ad view; load replaces it with a new instance each time, so removeView
     * only ever detaches the most recent one.
     */
    private RelativeLayout relativeLayout;

    /**
     * Null until setAdInfo runs; it is the argument of every event sent to Dart.
     */
    private String mZoneId;


    public FlutterBannerWidget(Activity activity, BinaryMessenger messenger, String channelName) {
        mActivity = activity;
        // Inflated without a parent; the platform view host attaches it.
        mBannerView = LayoutInflater.from(activity).inflate(R.layout.flutter_banner_widget,null);
        // The channel is opened before the ad view is built, so mChannel is already set when any
        // listener callback invokes Dart.
        initChannel(messenger, channelName);
        makeAdView();
    }

    @Override
    public View getView() {
        return mBannerView;
    }

    @Override
    public void dispose() {

        // Detaching the handler first means no further Dart calls reach this widget while the
        // removal waits on the UI thread.
        mChannel.setMethodCallHandler(null);
        removeBanner();
    }


    private void makeAdView() {
        mAdView = new BaseAdView(this.mActivity);
        // This first container has no parent, so removeView skips it until load replaces it.
        relativeLayout=new RelativeLayout(mActivity);
        AdViewListener listener
                = new AdViewListener() {
            @Override
            public void onLoadAd(String zoneId) {
                LogUtil.write_Log("FlutterBanner", "onLoadAd");
                // Sends the stored mZoneId, not the listener's zoneId argument, so Dart gets
                // whatever setAdInfo last stored.
                mChannel.invokeMethod("onLoadAd", mZoneId);
            }

            @Override
            public void onFailedAd() {
                LogUtil.write_Log("FlutterBanner", "onFailAd");
                // The ad view is paused before Dart hears of the failure.
                mAdView.onPause();
                mChannel.invokeMethod("onFailAd", mZoneId);
            }

            @Override
            public void onClickAd() {
                LogUtil.write_Log("FlutterBanner", "onClickAd");
                mChannel.invokeMethod("onClickAd", mZoneId);
            }

        };
        mAdView.setAdViewListener(listener);
    }

    private void setAdInfo(String zoneId) {
        mZoneId = zoneId;
        // The id is stored before it is passed on, so later callbacks echo the same value the ad
        // view was given.
        mAdView.setAdInfo(zoneId);
    }

    private void setCUID(String cuid)
    {
        mAdView.setCUID(cuid);
    }

    private void setInterval(int sec)
    {
        mAdView.setInterval(sec);
    }

    private void load() {
        LogUtil.write_Log("FlutterBanner", "FlutterBannerWidget - OBH ");
        LogUtil.write_Log("FlutterBanner", " Flutter addView for Widget ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view can have only one parent, so mAdView must leave its old container before
                // being added to the new one; otherwise addView throws IllegalStateException.
                removeView();
                if (mAdView != null) {

                    mAdView.load();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relativeLayout=new RelativeLayout(mActivity);

                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Only this last set of params is applied: the ad view wraps its content and
                    // is centred horizontally in the container.
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mAdView.setLayoutParams(params);
                    relativeLayout.addView(mAdView);

                    ConstraintLayout constraintLayout=  mBannerView.findViewById(R.id.flutterBannerWidgetLayout);
                    // The container is added without explicit params, so the ConstraintLayout's
                    // defaults apply.
                    constraintLayout.addView(relativeLayout);

                }

            }
        });
    }

    /**
     * Each detach is skipped when the view has no parent, so repeated calls do nothing.
     */
    public void removeView() {
        if (mAdView != null) {
            if (mAdView.getParent() != null) {
                LogUtil.write_Log("", "Flutter banner AD remove : ");
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }

        }

        if(relativeLayout!=null)
        {
            if (relativeLayout.getParent() != null) {
                LogUtil.write_Log("", "Flutter banner AD remove Layout : ");
                ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
            }
        }

    }

    /**
     * Pauses and detaches but keeps mAdView, so a later loadWidget re-attaches the same view.
     */
    public void removeBanner() {
        LogUtil.write_Log("", "Flutter AdView Hide : ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.onPause();
                    removeView();
                }
            }
        });
    }

    /**
     * GONE frees the layout space while the views stay attached, so showBanner restores them
     * without reloading.
     */
    public void hideBannerView() {
        LogUtil.write_Log("", "Flutter AdView Hide : ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.GONE);
                }
                if(relativeLayout!=null)
                {
                    relativeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showBannerView() {
        LogUtil.write_Log("", "Flutter AdView Show : ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.VISIBLE);
                }
                if(relativeLayout != null)
                {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void initChannel(BinaryMessenger messenger, String channelName) {
        Log.d("bidmad","initChannel : "+channelName);
        // Debugging is switched on every time a channel is initialised.
        Common.setDebugging(true);
        // The channel is created only once; a second call keeps the first channel and handler.
        if(mChannel == null){
            mChannel = new MethodChannel(messenger, channelName);
            mChannel.setMethodCallHandler(this);
        }
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        LogUtil.write_Log("FlutterBanner", "call.method = " + call.method);
        // A handled method answers Dart with success once it has run; an unknown one with
        // notImplemented.
        switch (call.method) {
            case "loadWidget":
                load();
                break;
            case "setCUID":
                // The single argument is turned into text; a call with no argument throws
                // NullPointerException here.
                setCUID(call.arguments.toString());
                break;
            case "hideBanner":
                hideBannerView();
                break;
            case "showBanner":
                showBannerView();
                break;
            case "removeBanner":
                removeBanner();
                break;
            case "setAdInfo":
                setAdInfo(call.arguments.toString());
                break;

            case "setInterval":
                // Reads the "sec" entry of a map argument; if the key is missing, unboxing null
                // throws NullPointerException.
                setInterval((Integer) call.argument("sec"));
                break;
            default:
                result.notImplemented();
                return;
        }
        // For loadWidget and the show, hide and remove calls, the view work is only posted, so
        // success can reach Dart before it runs.
        result.success(null);
    }

}
