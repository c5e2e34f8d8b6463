/*
 * Handles password reset, screen lock and data wipe commands that another process carries out.
 * Each method calls the binder interface, runs the string reply through ResultConverter as a
 * Boolean, and rethrows binder or parsing failures as IDMException. Arguments pass through
 * unchanged, and this class does not check them.
 */
package com.lorrevan.dm.core.ipc;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.JsonSyntaxException;
import com.lorrevan.dm.core.ipc.convert.ResultConverter;
import com.lorrevan.dm.core.ipc.exception.IDMException;

/**
 * C/S架构安全策略
 */

@SuppressWarnings("ALL")
public class SecurityManager {

    private ISecurityManager interf;

    public static SecurityManager asInterface(IBinder binder) {
        return new SecurityManager(binder);
    }

    private SecurityManager(IBinder binder) {
        interf = ISecurityManager.Stub.asInterface(binder);
    }

    /**
     * 重置新密码
     *
     * @param password
     * @param flags
     * @throws IDMException
     */
    public boolean resetPassword(String password, int flags) throws IDMException {
        try {
            // The password and flags are forwarded as given. Nothing here rejects a null password,
            // an empty password or any particular flag value.
            String result = interf.resetPassword(password, flags);
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    /**
     * 锁定屏幕
     *
     * @throws IDMException
     */
    public boolean lockNow() throws IDMException {
        try {
            String result = interf.lockNow();
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }


    /**
     * 恢复出厂设置
     *
     * @param flags
     * @throws IDMException
     */
    public boolean wipeData(int flags) throws IDMException {
        try {
            // This follows the same pattern as resetPassword: flags go out untouched, and only a
            // reply that converts to a Boolean returns normally.
            String result = interf.wipeData(flags);
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }
}
