/*
 * Implements the ISecurityManager binder stub, which resets the lock-screen password, locks the
 * screen immediately, or wipes the device through the platform DevicePolicyManager. Each method
 * first requires getAdminActive on the shared DevicePolicyManagerImpl wrapper, then fetches the
 * platform manager from that wrapper. Results are returned as a JSON-serialized Result.
 */
package com.lorrevan.dm.core.ipc.impl;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.lorrevan.dm.core.ipc.ISecurityManager;
import com.lorrevan.dm.core.ipc.bean.Result;
import com.lorrevan.dm.core.ipc.consts.ErrorCodes;
import com.swallowframe.core.android.util.GsonUtil;
import com.swallowframe.core.android.util.LogUtils;

/**
 * 处理设备系统设置，例如恢复出厂、重置密码、锁屏等功能。
 */
public class SecurityManagerImpl extends ISecurityManager.Stub{
    private static final String TAG = "SecurityManagerImpl";
    private final Context context;
    private DevicePolicyManagerImpl devicePolicyManager;

    public SecurityManagerImpl(Context context) {
        this.context = context;
        devicePolicyManager = new DevicePolicyManagerImpl(context);
    }

    /**
     * 重置密码。
     * @param newPwd 新的密码。
     * @param flag 标志位，见{@link DevicePolicyManager#RESET_PASSWORD_REQUIRE_ENTRY}。
     * @return String result.
     */
    @Override
    public String resetPassword(String newPwd, int flag) {
        LogUtils.i(TAG,"执行重置密码。");
        // Only the device-admin check guards this call. Any exception thrown by the platform
        // resetPassword call is not caught here, so it reaches the binder caller.
        boolean isAdmin = devicePolicyManager.getAdminActive();
        Result<Boolean> resetResult;
        if(isAdmin) {
            LogUtils.i(TAG,"当前程序是设备管理员，开始重置密码。");
            // This local variable shadows the wrapper field. From here on, devicePolicyManager
            // means the platform DevicePolicyManager.
            DevicePolicyManager devicePolicyManager = this.devicePolicyManager.
                    getSystemDevicePolicyManager();
            // flag is forwarded unchanged, for example RESET_PASSWORD_REQUIRE_ENTRY, and the
            // platform's boolean becomes the Result value.
            boolean success = devicePolicyManager.resetPassword(newPwd, flag);
            resetResult = new Result<>(success);
        }else{
            LogUtils.i(TAG,"当前程序不是设备管理员，无法重置密码。");
            resetResult = new Result<>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,
                    "Please set the device administrator.");
        }
        return GsonUtil.toJson(resetResult);
    }

    /**
     * 锁屏。
     * @return String Result.
     */
    @Override
    public String lockNow() {
        LogUtils.i(TAG,"执行锁屏。");
        boolean isAdmin = devicePolicyManager.getAdminActive();
        Result<Boolean> lockResult;
        if(isAdmin) {
            LogUtils.i(TAG,"当前程序是设备管理员，开始执行锁屏。");
            DevicePolicyManager devicePolicyManager = this.devicePolicyManager.
                    getSystemDevicePolicyManager();
            devicePolicyManager.lockNow();
            // The platform lockNow returns nothing, so true only records that it was called.
            lockResult = new Result<>(true);
        }else{
            LogUtils.i(TAG,"当前程序不是设备管理员，无法执行锁屏。");
            lockResult =  new Result<>(ErrorCodes.IDM_ERROR_CODE_PERMISSION_DENIED,
                    "Please set the device administrator.");
        }
        return GsonUtil.toJson(lockResult);
    }

    /**
     * 恢复出厂设置。
     * @param flags flags
     * @return String result.
     */
    @Override
    public String wipeData(int flags) {
        LogUtils.i(TAG,"执行恢复出厂设置。");
        boolean isAdmin = devicePolicyManager.getAdminActive();
        Result<Boolean> wipeResult;
        if(isAdmin){
            DevicePolicyManager devicePolicyManager = this.devicePolicyManager.
                    getSystemDevicePolicyManager();
            LogUtils.i(TAG,"当前程序是设备管理员，开始执行恢复出厂设置。");
            // flags are passed straight to the platform wipeData, and true only records that the
            // call returned.
            devicePolicyManager.wipeData(flags);
            wipeResult = new Result<>(true);
        }else {
            LogUtils.i(TAG,"当前程序不是设备管理员，无法执行恢复出厂设置。");
            // Unlike resetPassword and lockNow, a caller that fails the admin check gets a plain
            // false value with no error code or message.
            wipeResult = new Result<>(false);
        }
        return GsonUtil.toJson(wipeResult);
    }

}
