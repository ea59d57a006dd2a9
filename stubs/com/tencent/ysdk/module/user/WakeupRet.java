/*
 * PLAIN STAND-IN (Tencent YSDK is not served): a wake-up notice (the stand-in never sends one).
 */
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
