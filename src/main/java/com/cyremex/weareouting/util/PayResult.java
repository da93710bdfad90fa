/*
 * Copies three string fields out of a payment result map. Each getter returns null when the map
 * was null or lacked that key.
 */
package com.cyremex.weareouting.util;

import java.util.Map;

/**
 * Result map of an Alipay payment (keys resultStatus, result, memo).
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
