/*
 * PLAIN STAND-IN (the MSA device identifier SDK is not served): receives the identifiers.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
