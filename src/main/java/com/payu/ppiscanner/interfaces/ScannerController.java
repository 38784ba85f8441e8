/*
 * Lifecycle contract: implementers provide a start call and a close call.
 */
package com.payu.ppiscanner.interfaces;

public interface ScannerController {
   void start();
   void close();
}
