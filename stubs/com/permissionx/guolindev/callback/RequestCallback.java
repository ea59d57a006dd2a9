/*
 * REPLACEMENT doing the real work (PermissionX is served only for AndroidX): the result of a
 * permission request, on the main thread.
 */
package com.permissionx.guolindev.callback;

import java.util.List;

public interface RequestCallback {
    void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
}
