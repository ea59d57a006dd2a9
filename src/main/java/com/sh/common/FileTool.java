package com.sh.common;

import java.io.File;

public class FileTool {

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first, because a folder only deletes once it is empty. Failures are ignored.
        file.delete();
    }
}
