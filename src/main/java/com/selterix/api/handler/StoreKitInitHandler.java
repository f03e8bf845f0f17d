/*
 * Initialises StoreKit with a public key from the command and reports the outcome asynchronously.
 * The activity given to the constructor is handed to StoreKit before init is called, and parse
 * rejects a missing or empty publicKey. The init listener reads StoreKit's JSON status text and
 * finishes with either an empty success response or an error with code 1.
 */
package com.selterix.api.handler;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.LogUtil;
import com.selterix.api.util.StringUtil;
import com.selterix.storekit.StoreKit;

public class StoreKitInitHandler extends CommandHandler
{
    private static StoreKitInitHandler s_currentHandler;
    private String m_sPublicKey = "";

    public StoreKitInitHandler(Activity activity)
    {
        super();
        // The activity is kept for process, which passes it to StoreKit as the main activity.
        m_activity = activity;
    }

    public static StoreKitInitHandler getCurrentHandler()
    {
        return s_currentHandler;
    }

    @Override
    protected void onFinished()
    {
        super.onFinished();
    }

    @Override
    protected void parse()
    {
        m_sPublicKey = GsonUtil.getAsString(m_jeContent, "publicKey");
        if (StringUtil.isNullOrEmpty(m_sPublicKey))
            throw new RuntimeException("'publicKey' 프로퍼티가 유효하지 않습니다.");
    }

    @Override
    protected void process()
    {
        LogUtil.i("---------------------- StoreKitInit_handler");
        // This is set before init is called, so it is already in place when init runs.
        StoreKit.getInstance().setMainActivity(m_activity);
        StoreKit.getInstance().init(m_sPublicKey, new StoreKit.IStoreKitFinishListener() {
            @Override
            public void onFinished(String status) {
                JsonParser parser = new JsonParser();
                JsonObject joResult = GsonUtil.getAsJsonObject(parser.parse(status));

                // Status text that is not a JSON object ends the command as a protocol error with
                // code 1.
                if (joResult == null) {
                    finish(1, "프로토콜 오류입니다.");
                    return;
                }
                LogUtil.i("---------------------- StoreKitInit_handler_Ing");
                // Only a result of 0 succeeds, and otherwise StoreKit's errMsg becomes the error
                // message.
                if (GsonUtil.getAsNumber(joResult, "result").intValue() == 0)
                {
                    LogUtil.i("---------------------- StoreKitInit_handler_Result==0");
                    JsonObject joResponse = createResponse();
                    finish(joResponse);
                }
                else
                {
                    LogUtil.i("---------------------- StoreKitInit_handler_result==Error");
                    finish(1, GsonUtil.getAsString(joResult, "errMsg"));

                }

            }
        });
    }

    private Activity m_activity;
}
