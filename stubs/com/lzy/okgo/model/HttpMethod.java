/*
 * REPLACEMENT doing the real work (OkGo is not served): the HTTP methods the requests use;
 * toString() is the method name ("GET").
 */
package com.lzy.okgo.model;

public enum HttpMethod {
    GET, POST
}
