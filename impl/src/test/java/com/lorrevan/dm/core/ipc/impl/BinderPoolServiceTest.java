/*
 * Checks that the pool action resolves to BinderPoolService in this package. It then checks that
 * the bound pool hands out each manager binder with the expected AIDL descriptor and reports the
 * API version.
 */
package com.lorrevan.dm.core.ipc.impl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lorrevan.dm.core.ipc.BuildConfig;
import com.lorrevan.dm.core.ipc.IBinderPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinderPoolServiceTest {

    @Test
    public void startHandsOutEachManagerAndTheApiVersion() throws Exception {
        // Resolving the same intent a client app would send shows that the manifest declares this
        // service for Client.ACTION.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(new Intent(Client.ACTION).setPackage("com.lorrevan.dm.core.ipc.impl"), 0);
        assertEquals(BinderPoolService.class.getName(), info.serviceInfo.name);

        IBinderPool pool = Client.bind();
        // Comparing descriptor strings makes a manager wired to the wrong getter fail here.
        assertEquals("com.lorrevan.dm.core.ipc.IDevicePolicyManager", pool.getDevicePolicyManager().getInterfaceDescriptor());
        assertEquals("com.lorrevan.dm.core.ipc.IPowerManager", pool.getPowerManager().getInterfaceDescriptor());
        assertEquals("com.lorrevan.dm.core.ipc.IPackageManager", pool.getPackageManager().getInterfaceDescriptor());
        assertEquals("com.lorrevan.dm.core.ipc.IDigitalManager", pool.getDigitalManager().getInterfaceDescriptor());
        assertEquals("com.lorrevan.dm.core.ipc.ISecurityManager", pool.getSecurityManager().getInterfaceDescriptor());
        // The version must equal both the ipc.version system property and the ipc module's
        // VERSION_NAME, so the two have to stay in step.
        assertEquals(System.getProperty("ipc.version"), pool.getIDMApiVersion());
        assertEquals(BuildConfig.VERSION_NAME, pool.getIDMApiVersion());
    }
}
