/*
 * Drives a BaseInterstitial from Dart over a Flutter MethodChannel. Incoming method names are
 * dispatched to private helpers, and ad events go back as channel calls whose argument is the zone
 * id. initChannel must run first so the channel exists before any event fires. makeInterstitial
 * must then arrive over the channel before setAdInfo, setCUID, load, show or isLoaded. Unlike the
 * Unity and Cocos2d-x bridges, nothing reloads the ad after a show.
 */
package ad.helper.openbidding.interstitial;

import android.app.Activity;

import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.interstitial.InterstitialListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterInterstitial {
    private Activity activity;
    private BaseInterstitial mInterstitial;
    private MethodChannel mChannel;
    private String mZoneId;

    public FlutterInterstitial(Activity activity) {
        this.activity = activity;
    }

    private void makeInterstitial() {
        LogUtil.write_Log("FlutterInterstitial","FlutterInterstitial - OBH ");
        mInterstitial = new BaseInterstitial(activity);

        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log("FlutterInterstitial","onLoadAd");
                mChannel.invokeMethod("onLoadAd", mZoneId);
            }

            @Override
            public void onShowAd() {
                LogUtil.write_Log("FlutterInterstitial","onShowAd");
                mChannel.invokeMethod("onShowAd", mZoneId);
            }

            @Override
            public void onFailedAd() {
                LogUtil.write_Log("FlutterInterstitial","onFailAd");
                // The method name sent to Dart is "onFailAd", not onFailedAd, so the Dart handler
                // must match that spelling.
                mChannel.invokeMethod("onFailAd", mZoneId);
            }

            @Override
            public void onCloseAd() {
                LogUtil.write_Log("FlutterInterstitial","onCloseAd");
                mChannel.invokeMethod("onCloseAd", mZoneId);
            }
        };

        mInterstitial.setInterstitialListener(listener);
    }

    private void setAdInfo(String zondId) {
        // The id is kept before it is handed on because every event reports it back. Events fired
        // before this call send null.
        mZoneId = zondId;
        mInterstitial.setAdInfo(zondId);
    }

    private void setCUID(String id) {
        mInterstitial.setCUID(id);
    }

    private void load() {
        mInterstitial.load();
    }

    private void show() {
        // show is posted to the activity's UI thread before it reaches BaseInterstitial.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitial.show();
            }
        });

    }

    public boolean isLoaded() {
        return mInterstitial.isLoaded();
    }

    public void initChannel(BinaryMessenger messenger, String channelName) {
        // A second call is ignored, even with another messenger or name, so an instance stays tied
        // to its first channel.
        if (mChannel == null) {
            mChannel = new MethodChannel(messenger,channelName);
            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    switch (call.method) {
                        case "makeInterstitial":
                            makeInterstitial();
                            break;
                        case "setAdInfo":
                            // Arguments are turned into strings with toString, so a null argument
                            // throws a NullPointerException here.
                            setAdInfo(call.arguments.toString());
                            break;
                        case "setCUID":
                            setCUID(call.arguments.toString());
                            break;
                        case "load":
                            load();
                            break;
                        case "show":
                            show();
                            break;
                        case "isLoaded":
                            // isLoaded replies with its boolean through result.success, and any
                            // method name not listed gets notImplemented.
                            result.success(isLoaded());
                            break;
                        default:
                            result.notImplemented();
                            break;
                    }
                }
            });
        }
    }
}
