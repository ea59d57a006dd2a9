/*
 * PLAIN STAND-IN (the MSA device identifier SDK is not served): the device identifiers.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getAAID();

    String getVAID();
}
