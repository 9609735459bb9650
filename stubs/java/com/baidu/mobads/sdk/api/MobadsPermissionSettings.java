// Stand-in for the Baidu mobads SDK's MobadsPermissionSettings: takes the permission switches the
// app sets; the stand-in reads no device data, so there is nothing for them to allow.
package com.baidu.mobads.sdk.api;

public final class MobadsPermissionSettings {
    public static void setPermissionReadDeviceID(boolean allowed) {
    }

    public static void setPermissionLocation(boolean allowed) {
    }

    public static void setPermissionStorage(boolean allowed) {
    }
}
