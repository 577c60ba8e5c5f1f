/*
 * Receives each sent request's outcome, keyed by its key URL.
 */
package com.cytaro.silver.api;

public interface OnApiListener {
    void Success(String key, Object object);

    void Failed(String key, String msg);
}
