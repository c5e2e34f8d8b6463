/*
 * Hands out the service objects for device policy, power, package, digital and security features,
 * plus an API version string. Each getter builds a new implementation object from the stored
 * context on every call, so callers never share an instance.
 */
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
        return new DevicePolicyManagerImpl(context);
    }

    @Override
    public IBinder getPowerManager() {
        return new PowerManagerImpl(context);
    }

    @Override
    public IBinder getPackageManager() {
        return new PackageManagerImpl(context);
    }

    @Override
    public IBinder getDigitalManager() {
        return new DigitalManagerImpl(context);
    }

    @Override
    public IBinder getSecurityManager() {
        return new SecurityManagerImpl(context);
    }

    @Override
    public String getIDMApiVersion() {
        // The version comes from the BuildConfig in com.lorrevan.dm.core.ipc, not from the
        // BuildConfig of this impl package.
        return com.lorrevan.dm.core.ipc.BuildConfig.VERSION_NAME;
    }
}
