package com.lorrevan.dm.core.ipc.impl;

import android.content.Context;
import android.os.IBinder;

import com.lorrevan.dm.core.ipc.IBinderPool;

/**
 * binder连接池
 */

public class BinderPool extends IBinderPool.Stub {

    private Context context;

    public BinderPool(Context context) {

        this.context = context;

    }

    @Override
    public IBinder getDevicePolicyManager() {
        IBinder binder = new DevicePolicyManagerImpl(context);
        return binder;
    }

    @Override
    public IBinder getPowerManager() {
        IBinder binder = new PowerManagerImpl(context);
        return binder;
    }

    @Override
    public IBinder getPackageManager() {
        IBinder binder = new PackageManagerImpl(context);
        return binder;
    }

    @Override
    public IBinder getDigitalManager() {
        IBinder binder = new DigitalManagerImpl(context);
        return binder;
    }

    @Override
    public IBinder getSecurityManager() {
        IBinder binder = new SecurityManagerImpl(context);
        return binder;
    }

    @Override
    public String getIDMApiVersion() {
        return com.lorrevan.dm.core.ipc.BuildConfig.VERSION_NAME;
    }
}
