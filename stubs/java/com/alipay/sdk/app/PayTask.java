// Stand-in for the Alipay SDK's PayTask: no payment is made; every pay answers "6001" (user
// cancelled), unless a test has set the next answer through setNextResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and showPayLoading are ignored here, while the real SDK sends the order to Alipay.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                Map<String, String> result = nextResult;
                nextResult = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }

    // For tests only: the next payV2 call returns these values once.
    public static void setNextResultForTest(String resultStatus, String result, String memo) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        map.put("memo", memo);
        synchronized (PayTask.class) {
            nextResult = map;
        }
    }
}
