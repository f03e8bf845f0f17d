/*
 * Results of reading and spending offerwall currency: success gives the currency name and amount,
 * failure gives a message.
 */
package com.prilatec.sdk.offerwall;

public interface OfferwallCurrencyListener {
    void onGetCurrencyBalanceSuccess(String currencyName, int amount);

    void onGetCurrencyBalanceFail(String msg);

    void onSpendCurrencySuccess(String currencyName, int amount);

    void onSpendCurrencyFail(String msg);
}
