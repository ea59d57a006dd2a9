/*
 * PLAIN STAND-IN (Tencent YSDK is not served): a relation notice (the stand-in never sends one).
 */
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
