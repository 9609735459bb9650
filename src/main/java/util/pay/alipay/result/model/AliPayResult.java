/*
 * Copies the three entries of a raw payment result map into fields.
 */
package util.pay.alipay.result.model;

import java.util.Map;

/** The answer of PayTask.payV2, read by its keys resultStatus, result and memo. */
public final class AliPayResult {
    public String resultStatus;
    public String result;
    public String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of failing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    @Override
    public String toString() {
        // The fields are printed in the order status, memo, result, with null fields appearing as
        // "null".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
