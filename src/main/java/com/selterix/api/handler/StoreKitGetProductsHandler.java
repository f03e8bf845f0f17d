/*
 * Requests product details from StoreKit for a products string taken from the command, and
 * finishes asynchronously. parse rejects a missing or empty products value, and process hands it
 * to StoreKit along with a listener. The listener turns StoreKit's JSON status text into either a
 * response carrying the products array or an error with code 1.
 */
package com.selterix.api.handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selterix.api.util.GsonUtil;
import com.selterix.api.util.StringUtil;
import com.selterix.storekit.StoreKit;

public class StoreKitGetProductsHandler extends CommandHandler
{
    private static StoreKitGetProductsHandler s_currentHandler;
    private String m_sProducts = "";

    public StoreKitGetProductsHandler()
    {
        super();
    }

    public static StoreKitGetProductsHandler getCurrentHandler()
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
        m_sProducts = GsonUtil.getAsString(m_jeContent, "products");
        if (StringUtil.isNullOrEmpty(m_sProducts))
            throw new RuntimeException("'products' 프로퍼티가 유효하지 않습니다.");
    }

    @Override
    protected void process()
    {
        // process returns at once, and the command only finishes when StoreKit calls the listener.
        StoreKit.getInstance().getProducts(m_sProducts, new StoreKit.IStoreKitFinishListener() {
            @Override
            public void onFinished(String status) {
                JsonParser parser = new JsonParser();
                JsonObject joResult = GsonUtil.getAsJsonObject(parser.parse(status));

                // Status text that does not parse to a JSON object is reported as a protocol
                // error.
                if (joResult == null) {
                    finish(1, "프로토콜 오류입니다.");
                    return;
                }

                // A result of 0 means success, and any other number passes StoreKit's errMsg
                // through as the error text.
                if (GsonUtil.getAsNumber(joResult, "result").intValue() == 0)
                {
                    JsonArray jaProducts = GsonUtil.getAsJsonArray(joResult, "products");
                    JsonObject joResponse = createResponse();
                    joResponse.add("products", jaProducts);
                    finish(joResponse);
                }
                else
                {
                    finish(1, GsonUtil.getAsString(joResult, "errMsg"));

                }

            }
        });
    }
}
