/*
 * Prints instead of asserting, so it passes whatever the managers answer unless a call throws. It
 * follows the order a client uses: bind, read the version, then wrap each manager binder with
 * asInterface before calling it.
 */
package com.lorrevan.dm.core.ipc.impl;

import com.lorrevan.dm.core.ipc.DevicePolicyManager;
import com.lorrevan.dm.core.ipc.IBinderPool;
import com.lorrevan.dm.core.ipc.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start example: binds BinderPoolService under Robolectric and prints what two managers answer. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        IBinderPool pool = Client.bind();
        System.out.println("API version: " + pool.getIDMApiVersion());
        DevicePolicyManager policy = DevicePolicyManager.asInterface(pool.getDevicePolicyManager());
        System.out.println("system app: " + policy.isSystemApp() + ", device admin: " + policy.isAdminActive()
                + ", profile owner: " + policy.isProfileOwner() + ", device owner: " + policy.isDeviceOwner());
        PackageManager packages = PackageManager.asInterface(pool.getPackageManager());
        // The false flag hands the uninstall to the system screen, which needs no system uid, so
        // this works at the test's default uid.
        System.out.println("uninstall com.example.app handed to the system: " + packages.uninstallApp("com.example.app", false));
    }
}
