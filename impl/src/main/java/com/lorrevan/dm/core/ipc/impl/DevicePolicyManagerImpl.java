/*
 * Answers device-admin, profile-owner, device-owner and system-app queries for the calling app
 * over Binder, and tries to make it an admin or profile owner. Every Binder method wraps its
 * outcome in a Result and returns it as a JSON string from GsonUtil, so callers parse text rather
 * than receiving typed values. Silent activation is attempted only when the process runs as the
 * system UID, and then calls DevicePolicyManager methods through reflection. requestActiveAdmin
 * instead opens DeviceAdminActivity so the user can grant admin rights. The public boolean helpers
 * such as getAdminActive are also called directly by DigitalManagerImpl.
 */
package com.lorrevan.dm.core.ipc.impl;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorrevan.dm.core.ipc.IDevicePolicyManager;
import com.lorrevan.dm.core.ipc.bean.Result;
import com.lorrevan.dm.core.ipc.consts.ErrorCodes;
import com.lorrevan.dm.core.ipc.impl.broadcast.DeviceAdminReceiver;
import com.lorrevan.dm.core.ipc.impl.view.DeviceAdminActivity;
import com.swallowframe.core.android.util.GsonUtil;
import com.swallowframe.core.android.util.LogUtils;

import java.lang.reflect.Method;

/**
 * DevicePolicyManager接口实现类
 */

public class DevicePolicyManagerImpl extends IDevicePolicyManager.Stub {

    private static final String TAG = "DevicePolicyManagerImpl";
    /**
     * Used to reach the device policy service, to get the package name and to build this app's
     * admin ComponentName.
     */
    private final Context context;

    public DevicePolicyManagerImpl(Context context) {
        this.context = context;
    }

    /**
     * 检测是否设备管理员的。
     */
    @Override
    public String isAdminActive() {

        LogUtils.i(TAG, "检测是否设备管理员。");

        // The boolean becomes the Result payload; for example, an inactive admin serializes a
        // Result carrying false.
        Result result = new Result<Boolean>(getAdminActive());

        return GsonUtil.toJson(result);

    }

    /**
     * 激活设备管理员应用。
     */
    @Override
    public String setActiveAdmin() {

        LogUtils.i(TAG, "静默设置系统管理员。");

        // The system-UID check runs before the admin check, so a non-system process gets
        // permission denied even if it is already an admin.
        if (getSystemAppActive()) {
            LogUtils.i(TAG, "当前用户为系统app。");
        } else {
            LogUtils.i(TAG, "当前用户不是系统app，无法静默设置系统管理员。");
            return GsonUtil.toJson(new Result(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,"Is not the system operation process."));
        }

        // If the app is already an admin, no reflection runs and success is returned at once.
        if (!getAdminActive()) {

            LogUtils.i(TAG, "当前用户为还未是系统管理员，开始设置。");

            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            // setActiveAdmin
            try {

                // The method is looked up by name and the exact parameter types (ComponentName,
                // boolean); if no such method exists, the exception is handled by the catch below.
                Class<?> clazz = context.getClass()
                        .getClassLoader()
                        .loadClass("android.app.admin.DevicePolicyManager");
                Method mtd = clazz.getMethod("setActiveAdmin", ComponentName.class, boolean.class);

                final ComponentName componentName = DeviceAdminReceiver.getComponentName(context);
                mtd.invoke(dpm, componentName, true);

                LogUtils.i(TAG, "系统管理员设置成功。");

                return GsonUtil.toJson(new Result<Boolean>(true));

            } catch (Exception e) {

                // Any failure, reflective or thrown by the invoked call, is reported to the caller
                // as permission denied with a fixed message; the exception text is only logged.
                LogUtils.i(TAG, "系统管理员设置失败，" + e.getMessage());

                return GsonUtil.toJson(new Result<Void>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED, "Please set the device administrator."));

            }

        } else {
            LogUtils.i(TAG, "当前用户已经是系统管理员。");
            return GsonUtil.toJson(new Result<Boolean>(true));
        }

    }

    /**
     * 请求激活设备管理员。
     */
    @Override
    public String requestActiveAdmin() {

        LogUtils.i(TAG, "请求设置系统管理员。");

        if (!getAdminActive()) {

            Intent intent = new Intent();
            intent.setClass(context, DeviceAdminActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

            LogUtils.i(TAG, "开始请求设置系统管理员。");

        } else {
            LogUtils.i(TAG, "当前用户已经是系统管理员。");
        }

        // The payload is null in both branches; the user's choice in the activity is not reported
        // here, so callers must query isAdminActive afterwards.
        return GsonUtil.toJson(new Result<Void>(null));

    }

    /**
     * 检测是否文件拥有者的。
     */
    @Override
    public String isProfileOwner() {

        LogUtils.i(TAG, "检测是否文件拥有者。");

        Result result = new Result<Boolean>(getProfileOwner());

        return GsonUtil.toJson(result);

    }

    /**
     * 激活文件拥有者应用。
     */
    @Override
    public String setProfileOwner() {

        LogUtils.i(TAG, "静默设置文件拥有者。");

        Result result;

        // Unlike setActiveAdmin, this path does not check or require admin status first; only the
        // system UID is required.
        if (getSystemAppActive()) {

            LogUtils.i(TAG, "当前程序是系统App，开始静默设置。");

            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            // setProfileOwner
            try {

                Class<?> clazz = context.getClass()
                        .getClassLoader()
                        .loadClass("android.app.admin.DevicePolicyManager");
                Method mtd = clazz.getMethod("setProfileOwner", ComponentName.class, String.class, int.class);

                final ComponentName componentName = DeviceAdminReceiver.getComponentName(context);
                mtd.invoke(dpm, componentName, null, 0);

                result = new Result<Boolean>(true);

                LogUtils.i(TAG, "文件拥有者设置成功。");

            } catch (Exception e) {

                LogUtils.i(TAG, "文件拥有者设置失败，" + e.getMessage());

                // Here the exception message itself goes back to the caller, so the error text can
                // differ from call to call or be null.
                result = new Result<Void>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED, e.getMessage());

            }

        } else {

            result = new Result<Void>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED, "Is not the system operation process.");

            LogUtils.i(TAG, "当前用户不是系统app，无法静默设置文件拥有者。");

        }

        return GsonUtil.toJson(result);

    }

    /**
     * 检测是否设备拥有者的。
     */
    @Override
    public String isDeviceOwner() {

        LogUtils.i(TAG, "检测是否设备拥有者。");

        Result result = new Result<Boolean>(getDeviceOwner());

        return GsonUtil.toJson(result);

    }

    /**
     * 检测是否系统app的。
     */
    @Override
    public String isSystemApp() {

        LogUtils.i(TAG, "检测是否系统App。");

        Result result = new Result<Boolean>(getSystemAppActive());

        return GsonUtil.toJson(result);

    }

    /**
     * 获取设备是否系统app。
     */
    public boolean getSystemAppActive() {

        // uid 1000 是 system 用户
        boolean active = (android.os.Process.myUid() == android.os.Process.SYSTEM_UID);

        // Only an exact match with Process.SYSTEM_UID counts; other privileged UIDs report false.
        LogUtils.i(TAG, "当前程序" + (active ? "是" : "不是") + "系统App。");

        return active;

    }

    /**
     * 判断标识当前程序是否设备管理员。
     * @return 当前程序是设备管理员返回true，否则返回false。
     */
    public boolean getAdminActive() {

        DevicePolicyManager dpm = getSystemDevicePolicyManager();

        final ComponentName cn = DeviceAdminReceiver.getComponentName(context);

        // getWifiMacAddress exists only from API 24 and is allowed only for the device owner,
        // hence both guards. Reading the MAC is logged as a side effect and does not change the
        // returned value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && dpm.isDeviceOwnerApp(context.getPackageName())) {

            String wifiMacAddress = dpm.getWifiMacAddress(cn);

            LogUtils.i(TAG, "当前程序wifi mac是" + wifiMacAddress);

        }

        // Active means this app's own DeviceAdminReceiver component is an enabled admin, not just
        // any admin from the package.
        boolean active = dpm.isAdminActive(cn);

        LogUtils.i(TAG, "当前程序" + (active ? "是" : "不是") + "设备管理员。");

        return active;
    }

    /**
     * 判断标识当前程序是否文件拥有者。
     * @return 当前程序是文件拥有者上返回true，否则返回false。
     */
    public boolean getProfileOwner() {

        DevicePolicyManager dpm = getSystemDevicePolicyManager();

        // isProfileOwnerApp was added in API 21; on older systems the method always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            boolean active = dpm.isProfileOwnerApp(context.getPackageName());

            LogUtils.i(TAG, "当前程序" + (active ? "是" : "不是") + "文件拥有者。");

            return active;
        } else {

            LogUtils.i(TAG, "当前系统版本过低，无文件拥有者功能。");

            return false;
        }

    }

    /**
     * 判断标识当前程序是否设备拥有者。
     * @return 当前程序是设备拥有者返回true，否则返回false。
     */
    public boolean getDeviceOwner() {

        DevicePolicyManager dpm = getSystemDevicePolicyManager();

        boolean active = dpm.isDeviceOwnerApp(context.getPackageName());

        LogUtils.i(TAG, "当前程序" + (active ? "是" : "不是") + "设备拥有者。");

        return active;

    }

    public DevicePolicyManager getSystemDevicePolicyManager() {

        // The service is fetched anew on every call rather than cached; DigitalManagerImpl also
        // uses this accessor.
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

    }

}
