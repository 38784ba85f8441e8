/*
 * Empty marker type; NetworkRequestHandler casts its instance to ScannerViewModel.
 */
package com.payu.ppiscanner.interfaces;

public interface ScannerContract {
}
