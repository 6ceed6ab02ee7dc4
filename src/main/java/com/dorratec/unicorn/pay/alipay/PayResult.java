/*
 * Copies the resultStatus, result and memo entries out of the map that Alipay's payV2 returns, and
 * toString joins all three into one line.
 */
package com.dorratec.unicorn.pay.alipay;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2: resultStatus ("9000" = paid, "8000" = being processed,
 * "6001" = cancelled, ...), result and memo.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, so getResultStatus then returns null.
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

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
