/*
 * Copies the status and result entries of a pay result map into fields once, at construction. An
 * absent key leaves its field null, and the map itself must not be null.
 */
package com.cytaro.silver;

import java.util.Map;

/**
 * The result map of PayTask.payV2: resultStatus ("9000" paid, "6001" cancelled), result.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
