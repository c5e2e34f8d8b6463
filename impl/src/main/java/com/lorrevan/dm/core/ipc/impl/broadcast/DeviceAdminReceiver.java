/*
 * Device admin receiver for this app. getComponentName builds the ComponentName used both in the
 * activation prompt and by the admin checks in the tests.
 */
package com.lorrevan.dm.core.ipc.impl.broadcast;

import android.content.ComponentName;
import android.content.Context;

/**
 * 设备管理员接收器。
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, DeviceAdminReceiver.class);
    }
}
