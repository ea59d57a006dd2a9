/*
 * REPLACEMENT doing the real work (OkServer is not served): the state of a download.
 */
package com.lzy.okgo.model;

public class Progress {
    public String fileName;
    public long currentSize;
    /** -1 while unknown. */
    public long totalSize = -1;
    /** currentSize / totalSize, 0..1 (0 while the size is unknown). */
    public float fraction;
}
