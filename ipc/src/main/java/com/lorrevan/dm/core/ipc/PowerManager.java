/*
 * Sends shutdown and reboot requests to another process through the binder interface. Each string
 * reply goes through ResultConverter as a Boolean, and a RemoteException or JsonSyntaxException is
 * rethrown as IDMException with the same message.
 */
package com.lorrevan.dm.core.ipc;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.JsonSyntaxException;
import com.lorrevan.dm.core.ipc.convert.ResultConverter;
import com.lorrevan.dm.core.ipc.exception.IDMException;

/**
 * C/S架构电源管理
 */

@SuppressWarnings("ALL")
public class PowerManager {

    private IPowerManager interf;

    public static PowerManager asInterface(IBinder binder) {
        return new PowerManager(binder);
    }

    private PowerManager(IBinder binder) {
        interf = IPowerManager.Stub.asInterface(binder);
    }

    /**
     * 关机
     *
     * @throws IDMException
     */
    public boolean shutdown() throws IDMException {
        // The call waits for the string reply from the other process. A false result comes from
        // that reply, while a transport failure surfaces as IDMException instead.
        try {
            String result = interf.shutdown();
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }

    /**
     * 重启
     *
     * @throws IDMException
     */
    public boolean reboot() throws IDMException {
        try {
            String result = interf.reboot();
            return ResultConverter.convert(result, Boolean.class).booleanValue();
        } catch (RemoteException | JsonSyntaxException e) {
            throw new IDMException(e.getMessage());
        }
    }
}
