/*
 * Empty type passed as the client into NetworkRequestHandler.
 */
package com.payu.ppiscanner.network;

public final class NetworkConfig {
}
