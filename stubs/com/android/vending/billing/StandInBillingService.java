/*
 * Stand-in for the store app's in-app billing service (stubs/, not the store): it answers unpaid.
 * It owns no purchase until recordPurchase, which only a test calls, records one as the store
 * would after a payment; consuming removes the purchase. Buy intents open the store's purchase
 * screen, which does not exist here.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /* Purchase token to purchase data. */
    private final Map<String, String> purchases = new LinkedHashMap<String, String>();

    public StandInBillingService(Context context) {
        this.context = context;
    }

    public void recordPurchase(String productId) throws JSONException {
        String token = "token-" + (purchases.size() + 1) + "-" + productId;
        JSONObject purchase = new JSONObject();
        purchase.put("orderId", "order-" + token);
        purchase.put("packageName", context.getPackageName());
        purchase.put("productId", productId);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", "");
        purchase.put("purchaseToken", token);
        purchases.put(token, purchase.toString());
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        // Only the purchase data list is returned, and the type and continuation token are
        // ignored; the store's reply also carries item and signature lists.
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases.values()));
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type, String developerPayload) {
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("productId", productId);
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
