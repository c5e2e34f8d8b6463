/*
 * Camera controls that another process serves. Both methods call the binder interface, pass the
 * string reply through ResultConverter as a Boolean, and rethrow binder or parsing failures as
 * IDMException with the same message.
 */
package com.lorrevan.dm.core.ipc;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.JsonSyntaxException;
import com.lorrevan.dm.core.ipc.convert.ResultConverter;
import com.lorrevan.dm.core.ipc.exception.IDMException;

@SuppressWarnings("ALL")
public class DigitalManager {

    private IDigitalManager interf;

    public static DigitalManager asInterface(IBinder binder) {
        return new DigitalManager(binder);
    }

    /**
     * The constructor is private, so instances come only from asInterface, and the wrapped
     * interface is reused for every call.
     */
    private DigitalManager(IBinder binder) {
        interf = IDigitalManager.Stub.asInterface(binder);
    }

    /**
     * 获取摄像头开启状态
     *
     * @return true:可用; false:禁用
     * @throws IDMException
     */
    public boolean getCameraEnabled() throws IDMException {
        try {
            String result = interf.getCameraEnabled();
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (JsonSyntaxException | RemoteException e) {
            throw new IDMException(e.getMessage());
        }
    }

    /**
     * 设置摄像头可用
     *
     * @param enable
     * @return true:成功; false: 失败
     * @throws IDMException
     */
    public boolean setCameraEnabled(boolean enable) throws IDMException {
        try {
            // The flag is sent unchanged. The returned Boolean reports whether the change
            // succeeded, not the resulting camera state.
            String result = interf.setCameraEnabled(enable);
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (JsonSyntaxException | RemoteException e) {
            throw new IDMException(e.getMessage());
        }
    }
}
