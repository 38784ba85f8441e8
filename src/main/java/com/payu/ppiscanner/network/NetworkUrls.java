/*
 * Process-wide mutable base address that stays null until some caller assigns it.
 */
package com.payu.ppiscanner.network;

public abstract class NetworkUrls {

    public static String baseUrl;

}
