/*
 * Gives callers typed access to device policy queries and actions that another process serves.
 * Each method calls the binder interface, receives a string reply and passes it to ResultConverter
 * with the expected type. The binder is wrapped once at construction and reused for every call.
 * Transport failures and reply parsing failures both surface as IDMException, so callers handle a
 * single checked exception.
 */
package com.lorrevan.dm.core.ipc;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.JsonSyntaxException;
import com.lorrevan.dm.core.ipc.convert.ResultConverter;
import com.lorrevan.dm.core.ipc.exception.IDMException;

/**
 * C/S架构设备策略
 */

@SuppressWarnings("ALL")
public class DevicePolicyManager {

    /**
     * AIDL view of the binder, assigned only in the constructor.
     */
    private IDevicePolicyManager interf;

    /**
     * The constructor is private, so this is the only way to get an instance; each call builds a
     * new wrapper over the given binder.
     */
    public static DevicePolicyManager asInterface(IBinder binder) {
        return new DevicePolicyManager(binder);
    }

    private DevicePolicyManager(IBinder binder) {
        interf = IDevicePolicyManager.Stub.asInterface(binder);
    }

    /**
     * App是否为Android系统App
     *
     * @throws IDMException
     */
    public boolean isSystemApp() throws IDMException {
        try {
            String result = interf.isSystemApp();
            // ResultConverter turns the string reply into a Boolean, and the unboxing yields the
            // primitive result.
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            // Only the message is kept, so a RemoteException from the binder and a
            // JsonSyntaxException from parsing look the same to callers.
            throw new IDMException(e.getMessage());
        }
    }

    public boolean isAdminActive() throws IDMException {
        try {
            String result = interf.isAdminActive();
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    public boolean setActiveAdmin() throws IDMException {
        try {
            String result = interf.setActiveAdmin();
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    public void requestActiveAdmin() throws IDMException {
        try {
            String result = interf.requestActiveAdmin();
            // The reply is converted to Void and the value is discarded, so the method returns
            // normally whenever conversion succeeds.
            ResultConverter.convert(result, Void.class);
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    public boolean isProfileOwner() throws IDMException {
        try {
            String result = interf.isProfileOwner();
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    public boolean setProfileOwner() throws IDMException {
        try {
            String result = interf.setProfileOwner();
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    public boolean isDeviceOwner() throws IDMException {
        try {
            String result = interf.isDeviceOwner();
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }
}
