package com.lorrevan.dm.core.ipc;

interface IBinderPool {
    IBinder getDevicePolicyManager();
    IBinder getPowerManager();
    IBinder getPackageManager();
    IBinder getDigitalManager();
    IBinder getSecurityManager();
    String getIDMApiVersion();
}
