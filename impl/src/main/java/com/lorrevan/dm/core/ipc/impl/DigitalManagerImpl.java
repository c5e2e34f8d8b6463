/*
 * Reads and sets whether the camera may be used, acting through this app's device-admin component.
 * Each call first checks admin status with a private DevicePolicyManagerImpl built on the same
 * context, then uses DevicePolicyManager directly. Results return as JSON Result strings, with
 * permission denied whenever the app is not an active admin.
 */
package com.lorrevan.dm.core.ipc.impl;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.lorrevan.dm.core.ipc.IDigitalManager;
import com.lorrevan.dm.core.ipc.bean.Result;
import com.lorrevan.dm.core.ipc.consts.ErrorCodes;
import com.lorrevan.dm.core.ipc.impl.broadcast.DeviceAdminReceiver;
import com.swallowframe.core.android.util.GsonUtil;
import com.swallowframe.core.android.util.LogUtils;

/**
 * 数字接口实现类
 */

public class DigitalManagerImpl extends IDigitalManager.Stub {

    private static final String TAG = "DigitalManagerImpl";
    private final Context context;

    private DevicePolicyManagerImpl devicePolicyManager;

    public DigitalManagerImpl(Context context) {

        this.context = context;
        // Used only as a plain helper for its admin check and service accessor; it is never handed
        // out as a Binder.
        devicePolicyManager = new DevicePolicyManagerImpl(this.context);
    }

    /**
     * API【摄像头】获取摄像头可用性。
     */
    @Override
    public String getCameraEnabled() {

        LogUtils.i(TAG, "获取摄像头是否可用。");

        Result result;

        // Admin status is checked again on every call, so revoking admin rights later makes both
        // methods return permission denied.
        if (devicePolicyManager.getAdminActive()) {

            LogUtils.i(TAG, "当前用户为设备管理员。");

            DevicePolicyManager dpm = devicePolicyManager.getSystemDevicePolicyManager();

            final ComponentName componentName = DeviceAdminReceiver.getComponentName(context);

            // The platform reports disabled, so the value is inverted: getCameraDisabled returning
            // true gives enabled false and a Result carrying false.
            boolean enabled = !dpm.getCameraDisabled(componentName);

            LogUtils.i(TAG, "摄像头" + (enabled ? "可用。" : "不可用。"));

            result = new Result<Boolean>(enabled);

        } else {

            result = new Result<Void>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED, "Please set the device administrator.");

            LogUtils.i(TAG, "当前用户不是设备管理员，无法获取摄像头可用性。");

        }

        return GsonUtil.toJson(result);

    }

    /**
     * API【摄像头】设置摄像头可用性。
     */
    @Override
    public String setCameraEnabled(boolean enabled) {

        LogUtils.i(TAG, "设置摄像头是否可用。");

        Result result;

        if (devicePolicyManager.getAdminActive()) {

            LogUtils.i(TAG, "当前用户为设备管理员。");

            DevicePolicyManager dpm = devicePolicyManager.getSystemDevicePolicyManager();

            final ComponentName componentName = DeviceAdminReceiver.getComponentName(context);

            // The flag is inverted for the platform: setCameraEnabled(false) calls
            // setCameraDisabled with true.
            dpm.setCameraDisabled(componentName, !enabled);

            LogUtils.i(TAG, "设置摄像头" + (enabled ? "可用。" : "不可用") + "成功。");

            // Success is reported without reading the setting back, and any exception from
            // setCameraDisabled is not caught in this method.
            result = new Result<Boolean>(true);

        } else {

            result = new Result<Void>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED, "Please set the device administrator.");

            LogUtils.i(TAG, "当前用户不是设备管理员，无法设置摄像头可用性。");

        }

        return GsonUtil.toJson(result);

    }

}
