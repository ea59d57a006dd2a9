/*
 * PLAIN STAND-IN (the MSA device identifier SDK is not served): answers 1008612, "device not
 * supported", and never calls the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        // Never reports support, unlike the real SDK on supported devices.
        return 1008612;
    }
}
