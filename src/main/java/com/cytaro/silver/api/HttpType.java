/*
 * The two request methods HttpRestClient.api can dispatch on.
 */
package com.cytaro.silver.api;

public enum HttpType {
    GET, POST
}
