// Stand-in for the game's StoreKit, its bridge to the store's billing (billing is not available
// here). It answers as a store where nothing is paid: init succeeds (status 2 afterwards, 0
// before), products are listed for the ids asked for, nothing is owned, a purchase is not paid
// (result 101) and consume succeeds. Only a test's own call to setPaymentsSucceed(true) makes a
// purchase succeed; then its answer is built from the purchase's arguments. Answers arrive later
// on the main looper, as JSON in the result/errMsg form.
package com.selterix.storekit;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StoreKit {
    public interface IStoreKitFinishListener {
        void onFinished(String data);
    }

    private static StoreKit s_instance;
    private static boolean s_paymentsSucceed = false;

    private Activity m_mainActivity;
    private int m_nStatus = 0;

    public static StoreKit getInstance() {
        if (s_instance == null) {
            s_instance = new StoreKit();
        }
        return s_instance;
    }

    /** For tests only: whether purchases are paid. */
    public static void setPaymentsSucceed(boolean succeed) {
        s_paymentsSucceed = succeed;
    }

    private static void answer(IStoreKitFinishListener listener, JsonObject data) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFinished(data.toString()));
    }

    private static JsonObject result(int result, String errMsg) {
        JsonObject data = new JsonObject();
        data.addProperty("result", result);
        if (errMsg != null) {
            data.addProperty("errMsg", errMsg);
        }
        return data;
    }

    public void setMainActivity(Activity activity) {
        m_mainActivity = activity;
    }

    public int getStatus() {
        return m_nStatus;
    }

    public void init(String publicKey, IStoreKitFinishListener listener) {
        if (m_mainActivity == null || publicKey == null || publicKey.isEmpty()) {
            answer(listener, result(1, "StoreKit init failed"));
            return;
        }
        m_nStatus = 2;
        answer(listener, result(0, null));
    }

    /** The ids as a JSON array, or separated by commas. */
    public void getProducts(String productIds, IStoreKitFinishListener listener) {
        JsonArray products = new JsonArray();
        for (String id : ids(productIds)) {
            JsonObject product = new JsonObject();
            product.addProperty("productId", id);
            products.add(product);
        }
        JsonObject data = result(0, null);
        data.add("products", products);
        answer(listener, data);
    }

    private static String[] ids(String productIds) {
        try {
            JsonElement parsed = JsonParser.parseString(productIds);
            if (parsed.isJsonArray()) {
                JsonArray array = parsed.getAsJsonArray();
                String[] ids = new String[array.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = array.get(i).getAsString();
                }
                return ids;
            }
        } catch (RuntimeException e) {
            // not JSON: a comma-separated list
        }
        return productIds.trim().split("\\s*,\\s*");
    }

    public void getPurchase(String productId, IStoreKitFinishListener listener) {
        answer(listener, result(0, null));
    }

    public void purchase(String productId, String developerPayload, IStoreKitFinishListener listener) {
        if (!s_paymentsSucceed) {
            answer(listener, result(101, "The purchase was not paid."));
            return;
        }
        JsonObject purchaseData = new JsonObject();
        purchaseData.addProperty("productId", productId);
        purchaseData.addProperty("developerPayload", developerPayload);
        purchaseData.addProperty("purchaseState", 0);
        JsonObject skuDetails = new JsonObject();
        skuDetails.addProperty("productId", productId);
        JsonObject data = result(0, null);
        data.addProperty("purchaseData", purchaseData.toString());
        data.addProperty("signature", Integer.toHexString(purchaseData.toString().hashCode()));
        data.addProperty("skuDetails", skuDetails.toString());
        answer(listener, data);
    }

    public void consume(String productId, IStoreKitFinishListener listener) {
        JsonObject data = result(0, null);
        data.addProperty("productId", productId);
        answer(listener, data);
    }
}
