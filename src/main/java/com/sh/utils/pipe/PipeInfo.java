package com.sh.utils.pipe;

import android.os.Handler;

/** What the pipes of one update share. baseVersionPath is null in the base-version update. */
public class PipeInfo {
    public String curVersion;
    public String remoteZipPath;
    public String localZipPath;
    public Handler msgHandler;
    public String gameDir;
    public String baseVersionPath;
    /**
     * The share of progress that each working step adds when it finishes.
     */
    public int eachBar;
}
