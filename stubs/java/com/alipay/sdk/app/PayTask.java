// Stand-in for the Alipay SDK's PayTask (the SDK's own answer under Robolectric follows the
// sandbox clock, "5000" repeated request, or else reaches for Alipay's servers). There is no Alipay
// here to pay in: payV2 keeps its cashier open for CASHIER_MILLIS, as a user takes time to pay,
// and answers "9000" with the order's out_trade_no and total_amount once the order is paid, else
// "6001", a cashier left without paying. Only a test marks an order paid (markPaid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayTask {
    static final long CASHIER_MILLIS = 2000;
    private static final Set<String> PAID = new HashSet<>();

    /**
     * The activity is not kept, whereas the Alipay SDK opens its cashier from it.
     */
    public PayTask(Activity activity) {
    }

    /** The test's call: the order with this out_trade_no has been paid in Alipay. */
    public static void markPaid(String outTradeNo) {
        synchronized (PAID) {
            PAID.add(outTradeNo);
            PAID.notifyAll();
        }
    }

    /**
     * showPayLoading is ignored, where the Alipay SDK shows a loading view with it; the result
     * JSON here has no sign or sign_type, which the SDK's own result carries.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : String.valueOf(orderInfo).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String tradeNo = fields.get("out_trade_no");
        boolean paid = false;
        long until = System.currentTimeMillis() + CASHIER_MILLIS;
        synchronized (PAID) {
            while (tradeNo != null && !(paid = PAID.contains(tradeNo)) && System.currentTimeMillis() < until) {
                try {
                    PAID.wait(Math.max(1, until - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        result.put("result", paid ? "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + tradeNo
                + "\",\"total_amount\":\"" + fields.get("total_amount") + "\"}}" : "");
        return result;
    }
}
