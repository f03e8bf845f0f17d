/*
 * Bridges Unity calls to native features: it holds the activity, initializes the Facebook and
 * Google proxies, and turns each JSON request into a command handler whose result is sent back
 * through UnitySendMessage. init must run before anything that calls getActivity, including the
 * proxies' SDK setup and the deep-link lookup that init starts. request parses the payload, picks
 * a handler by its "cmd" string, tags the call with a fresh async token and returns that token, so
 * the caller can match it with the later reply. It also routes activity and permission results to
 * the proxies, and copies a dynamic link's invite code into a static field and private
 * preferences.
 */
package com.selterix.api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.handler.AccessAuthorityHandler;
import com.selterix.api.handler.AccessAuthorityRetryHandler;
import com.selterix.api.handler.AdopRewardHandler;
import com.selterix.api.handler.AuthServerInfoHandler;
import com.selterix.api.handler.ClipboardHandler;
import com.selterix.api.handler.CommandHandler;
import com.selterix.api.handler.FirebaseDynamicLinkHandler;
import com.selterix.api.handler.FirebaseDynamicLinkReceiveHandler;
import com.selterix.api.handler.FirebaseDynamicLinkRewardHandler;
import com.selterix.api.handler.FyberInitHandler;
import com.selterix.api.handler.FyberOfferWallHandler;
import com.selterix.api.handler.HelpShiftHandler;
import com.selterix.api.handler.LoggingHandler;
import com.selterix.api.handler.LoginWithFacebookHandler;
import com.selterix.api.handler.LoginWithGoogleHandler;
import com.selterix.api.handler.NativeClientInfoHandler;
import com.selterix.api.handler.OpenMarketReviewHandler;
import com.selterix.api.handler.SendTrackingHandler;
import com.selterix.api.handler.StatusLoggingHandler;
import com.selterix.api.handler.StoreKitGetProductsHandler;
import com.selterix.api.handler.StoreKitInitHandler;
import com.selterix.api.handler.StoreKitPurchaseHandler;
import com.selterix.api.handler.SystemLanguageHandler;
import com.selterix.api.handler.UserTransSendHandler;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;
import com.selterix.api.util.ThrowableMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Request code that onRequestPermissionsResult treats as the storage permission request.
     */
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    public static final String TAG = "DynamicLink";
    /**
     * Query parameter name read from a dynamic link; its value is stored in sInviteCode.
     */
    public static final String inviteCode = "inviteCode";

    private static ApiClient s_instance;
    private boolean m_bInitialized = false;
    private Activity m_activity = null;
    /**
     * Counter behind generateAsyncToken; it starts at 0, so the first token issued is 1.
     */
    private long m_lnAsyncToken = 0;
    /**
     * Empty until a dynamic link is received; the same value is also saved under "sInviteCode" in
     * the "pref" preferences so it persists across launches.
     */
    public static String sInviteCode = "";

    public JSONObject getPlayerInfoContent() {
        return m_joPlayerInfoContent;
    }

    public void setPlayerInfoContent(JSONObject joPlayerInfoContent) {
        m_joPlayerInfoContent = joPlayerInfoContent;
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private JSONObject m_joPlayerInfoContent = null;

    private ApiClient() {
    }

    public Activity getActivity() {
        return m_activity;
    }

    private long generateAsyncToken() {
        // Pre-increment, so tokens run 1, 2, 3 in the order requests are made.
        return ++m_lnAsyncToken;
    }

    public void init(Activity activity) {
        LogUtil.d(getClass().getName() + ".init");

        // A null activity is rejected on every call, even after init has already succeeded.
        if (activity == null) {
            throw new IllegalArgumentException(ThrowableMessage.argumentNull("activity"));
        }

        // Later calls return here, so the first activity passed stays in use.
        if (m_bInitialized) {
            return;
        }

        // Must be stored before the proxies initialize, because FacebookProxy.initSDK reads the
        // application context through getActivity.
        m_activity = activity;

        FacebookProxy.getInstance().initSDK("YOUR_FACEBOOK_APP_ID");
        GoogleProxy.getInstance().initSDK();

        m_bInitialized = true;

        // Runs after the activity is stored, since the lookup reads the launch intent from it.
        handleDeepLink();
    }

    private void handleDeepLink(){
        FirebaseDynamicLinks.getInstance().getDynamicLink(getInstance().getActivity().getIntent())
                .addOnSuccessListener(getInstance().getActivity(), new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // A null result means the app was opened without a dynamic link; the
                        // stored invite code is left unchanged.
                        if (pendingDynamicLinkData == null) {
                            Log.d(TAG, "No have dynamic link");
                            return;
                        }

                        Uri deepLink = pendingDynamicLinkData.getLink();
                        Log.d(TAG, "deepLink: " + deepLink);

                        // getQueryParameter returns null when the link has no inviteCode
                        // parameter, and that null is what gets stored.
                        sInviteCode = deepLink.getQueryParameter(inviteCode);

                        SharedPreferences.Editor editor = getInstance().getActivity().getSharedPreferences("pref", Activity.MODE_PRIVATE).edit();
                        editor.putString("sInviteCode", sInviteCode);
                        // commit writes synchronously, so the value is saved once this call
                        // returns.
                        editor.commit();

                    }
                })
                .addOnFailureListener(getInstance().getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Offers the result to Facebook first, then Google; the first proxy that claims it stops the
     * chain, and false means neither recognized the request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.i("onActivityResult resultCode " + resultCode);

        if (FacebookProxy.getInstance().onActivityResult(requestCode, resultCode, intent)) {
            return true;
        }

        if (GoogleProxy.getInstance().onActivityResult(requestCode, resultCode, intent)) {
            return true;
        }

        return false;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("onRequestPermissionsResult");
        // Only the storage request code gets special handling; any other code goes straight to
        // returning true.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                // The handler receives the raw grant results before this method decides its own
                // return value.
                AccessAuthorityHandler.onRequestPermissionsResult(grantResults);
                // An empty result array counts as denied, as does a first entry other than
                // granted, and both return false.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    LogUtil.i("승인이 허가되어 있습니다.");
                } else {
                    LogUtil.i("아직 승인받지 않았습니다.");
                    return false;
                }
        }

        return true;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * sParams must be a JSON object carrying a "cmd" string, such as {"cmd":"SystemLanguage"}; the
     * whole object, cmd included, is passed to the handler's run.
     */
    public long request(String sParams, final String sListenerObject, final String sListenerMethod) {
        JsonParser jsonParser = new JsonParser();
        JsonObject joParams = GsonUtil.getAsJsonObject(jsonParser.parse(sParams));

        // A payload that does not yield a JSON object is rejected with a RuntimeException thrown
        // back to the caller.
        if (joParams == null) {
            throw new RuntimeException("프로토콜 오류입니다.");
        }

        String sCommand = GsonUtil.getAsString(joParams, "cmd");
        if (StringUtil.isNullOrEmpty(sCommand)) {
            throw new RuntimeException("'cmd' 프로퍼티가 유효하지 않습니다.");
        }

        CommandHandler cmdHandler = null;
        // Command names match case-sensitively, and each request builds a new handler instance, so
        // no handler object is reused between requests.
        switch (sCommand) {
            case "AccessAuthority":
                cmdHandler = new AccessAuthorityHandler();
                break;

            case "AccessAuthorityRetry":
                cmdHandler = new AccessAuthorityRetryHandler();
                break;

            case "LoginWithGoogle":
                cmdHandler = new LoginWithGoogleHandler();
                break;

            case "LoginWithFacebook":
                cmdHandler = new LoginWithFacebookHandler();
                break;

            case "StoreKitInit":
                // The only handler given the activity through its constructor; it receives
                // m_activity as stored by init.
                cmdHandler = new StoreKitInitHandler(m_activity);
                break;

            case "HelpShift":
                cmdHandler = new HelpShiftHandler();
                break;

            case "StoreKitGetProducts":
                cmdHandler = new StoreKitGetProductsHandler();
                break;

            case "StoreKitPurchase":
                cmdHandler = new StoreKitPurchaseHandler();
                break;

            case "UserTransSend":
                cmdHandler = new UserTransSendHandler();
                break;

            case "StatusLogging":
                cmdHandler = new StatusLoggingHandler();
                break;

            case "Logging":
                cmdHandler = new LoggingHandler();
                break;

            case "SystemLanguage":
                cmdHandler = new SystemLanguageHandler();
                break;

            case "OpenMarketReview":
                cmdHandler = new OpenMarketReviewHandler();
                break;

            case "FyberInit":
                cmdHandler = new FyberInitHandler();
                break;

            case "FyberOfferWall":
                cmdHandler = new FyberOfferWallHandler();
                break;
            case "Clipboard":
                cmdHandler = new ClipboardHandler();
                break;

            case "FirebaseDynamicLinkReward":
                cmdHandler = new FirebaseDynamicLinkRewardHandler();
                break;

            case "FirebaseDynamicLinkReceive":
                cmdHandler = new FirebaseDynamicLinkReceiveHandler();
                break;
            case "FirebaseDynamicLink":
                cmdHandler = new FirebaseDynamicLinkHandler();
                break;

            case "NativeClientInfo":
                cmdHandler = new NativeClientInfoHandler();
                break;

            case "AuthServerInfo":
                cmdHandler = new AuthServerInfoHandler();
                break;

            case "AdopReward":
                cmdHandler = new AdopRewardHandler();
                break;

            case "SendTracking":
                cmdHandler = new SendTrackingHandler();
                break;
        }

        // An unknown command throws before a token is generated, so it uses up no token number.
        if (cmdHandler == null) {
            throw new RuntimeException("커맨드가 존재하지 않습니다.");
        }

        // Final so the listener below can capture it; for example, the third accepted request gets
        // token 3 and its reply carries asyncToken 3.
        final long lnAsyncToken = generateAsyncToken();
        cmdHandler.setFinishListener(new CommandHandler.IFinishListener() {
            @Override
            public void onFinished(JsonObject joResults) {
                // With no listener object or method the result is dropped, so the request runs
                // without any reply reaching Unity.
                if (StringUtil.isNullOrEmpty(sListenerObject) ||
                        StringUtil.isNullOrEmpty(sListenerMethod)) {
                    return;
                }

                JsonObject joParams = new JsonObject();
                joParams.addProperty("asyncToken", lnAsyncToken);
                // content holds the result serialized as a string, so the reply nests JSON as text
                // inside JSON, e.g. {"asyncToken":3,"content":"{...}"}.
                joParams.addProperty("content", joResults.toString());

                UnityPlayer.UnitySendMessage(sListenerObject, sListenerMethod, joParams.toString());
            }
        });

        // The listener is attached before run, so a handler that finishes during run still sends
        // its reply; the token is returned only after run returns.
        cmdHandler.run(joParams);

        return lnAsyncToken;
    }

    public static ApiClient getInstance() {
        if (s_instance == null) {
            s_instance = new ApiClient();
        }
        return s_instance;
    }
}
