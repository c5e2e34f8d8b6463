package com.lorrevan.dm.core.ipc;

interface IDevicePolicyManager {
    String isAdminActive();
    String setActiveAdmin();
    String requestActiveAdmin();
    String isProfileOwner();
    String setProfileOwner();
    String isDeviceOwner();
    String isSystemApp();
}
