/*
 * Numeric result and error codes for the API layer, with a lookup from an error code to a string
 * resource id.
 */
package com.cytaro.silver.api;

import com.cytaro.silver.R;

public final class ErrorCode {
    public static final int RET_OK = 1;
    public static final int RET_ERROR = 0;

    public static final int HTTP_OK = 200;

    public static final int NO_NETWORK = 100;
    public static final int UNKNOWN = -1;

    public static int getErrorStrResId(int errorCode) {
        // -1 is returned for every code except NO_NETWORK and UNKNOWN.
        int strId = -1;
        switch (errorCode) {
            case NO_NETWORK:
                strId = R.string.app_name;
                break;
            case UNKNOWN:
                strId = R.string.app_name;
                break;
            default:
                break;
        }
        return strId;
    }
}
