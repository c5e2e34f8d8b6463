package com.lorrevan.dm.core.ipc.impl;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Keeps the device's rule that only the device owner may read the Wi-Fi MAC address. */
@Implements(DevicePolicyManager.class)
public class ShadowDeviceOwnerRule extends ShadowDevicePolicyManager {

    @Implementation(minSdk = 24)
    protected String getWifiMacAddress(ComponentName admin) {
        if (!isDeviceOwnerApp(admin.getPackageName())) {
            throw new SecurityException("Admin " + admin + " does not own the device");
        }
        return null;
    }
}
