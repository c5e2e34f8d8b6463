/*
 * Implements the IPowerManager binder stub, which shuts down or reboots the device. Both
 * operations are allowed only when the shared DevicePolicyManagerImpl reports getSystemAppActive;
 * otherwise the caller gets a PERMISSION_DENIED Result. Each reply is a JSON-serialized Result.
 * Shutdown starts an activity whose action depends on the Android version, while reboot sends an
 * ACTION_REBOOT broadcast.
 */
package com.lorrevan.dm.core.ipc.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorrevan.dm.core.ipc.IPowerManager;
import com.lorrevan.dm.core.ipc.bean.Result;
import com.lorrevan.dm.core.ipc.consts.ErrorCodes;
import com.swallowframe.core.android.util.GsonUtil;
import com.swallowframe.core.android.util.LogUtils;

/**
 * 系统电源管理服务。
 * 关机，重启等功能。
 */
public class PowerManagerImpl extends IPowerManager.Stub{
    private static final String TAG = "PowerManagerImpl";
    private Context context;
    //关机相关
    public static final String ACTION_REQUEST_SHUTDOWN = "android.intent.action.ACTION_REQUEST_SHUTDOWN";
    /**
     * Shutdown action used from Android O (API 26) on; ACTION_REQUEST_SHUTDOWN is used on earlier
     * versions.
     */
    public static final String ACTION_REQUEST_SHUTDOWN_O = "com.android.internal.intent.action.REQUEST_SHUTDOWN";
    /**
     * shutdownWithSystemApp sets this to false so that no confirmation is requested before
     * powering off.
     */
    public static final String EXTRA_KEY_CONFIRM = "android.intent.extra.KEY_CONFIRM";
    //相关管理类
    private DevicePolicyManagerImpl devicePolicyManager;

    public PowerManagerImpl(Context context) {
        this.context = context;
        devicePolicyManager = new DevicePolicyManagerImpl(this.context);
    }

    /**
     * 关机系统。
     * @return String result.
     */
    @Override
    public String shutdown() {
        LogUtils.i(TAG,"执行设备关机。");
        boolean isSystemApp = devicePolicyManager.getSystemAppActive();
        Result<Boolean> shutdownResult;
        if(isSystemApp){
            LogUtils.i(TAG,"当前程序是系统App，开始关机。");
            shutdownWithSystemApp();
            // true is recorded as soon as the intent has been started. Nothing confirms that the
            // device actually powers off.
            shutdownResult = new Result<>(true);
        }else {
            LogUtils.i(TAG,"当前程序不是系统App，无法执行关机。");
            shutdownResult = new Result<>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,
                    "Is not the system operation process.");
        }
        return GsonUtil.toJson(shutdownResult);
    }
    /**
     * 关机系统。
     */
    private void shutdownWithSystemApp() {
        String action;
        // For example, API 25 gets the public-style action, while API 26 and above get the
        // internal one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            action = ACTION_REQUEST_SHUTDOWN;
        } else {
            action = ACTION_REQUEST_SHUTDOWN_O;
        }
        Intent shutdown = new Intent(action);
        shutdown.putExtra(EXTRA_KEY_CONFIRM, false);
        // NEW_TASK is needed because the activity is started from a non-Activity Context.
        shutdown.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shutdown);
    }

    /**
     * 重启系统。
     * @return String result.
     */
    @Override
    public String reboot() {
        LogUtils.i(TAG,"执行设备重启。");
        boolean isSystemApp = devicePolicyManager.getSystemAppActive();
        Result<Boolean> rebootResult;
        if(isSystemApp){
            LogUtils.i(TAG,"当前程序是系统App，开始重启设备。");
            rebootWithSystemApp();
            // As with shutdown, true only means the broadcast was sent, not that the device
            // restarted.
            rebootResult = new Result<>(true);
        }else{
            LogUtils.i(TAG,"当前程序不是系统App，无法执行重启。");
            rebootResult = new Result<>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,
                    "Is not the system operation process.");
        }
        return GsonUtil.toJson(rebootResult);
    }

    /**
     * 重启系统
     */
    private void rebootWithSystemApp() {
        // Reboot is requested as a broadcast rather than an activity start. The three extras are
        // sent exactly as written.
        Intent intent = new Intent(Intent.ACTION_REBOOT);
        intent.putExtra("nowait", 1);
        intent.putExtra("interval", 1);
        intent.putExtra("window", 0);
        context.sendBroadcast(intent);
    }

}
