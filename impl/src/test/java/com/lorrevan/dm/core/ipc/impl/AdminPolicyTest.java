/*
 * Robolectric tests that call the pool's DigitalManager and SecurityManager and read the effects
 * from the shadowed system DevicePolicyManager. Every test expecting success first marks this
 * app's receiver as an active admin. The last test skips that step and expects each call to be
 * refused or to change nothing.
 */
package com.lorrevan.dm.core.ipc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorrevan.dm.core.ipc.impl.Client.assertRefused;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;

import com.lorrevan.dm.core.ipc.DigitalManager;
import com.lorrevan.dm.core.ipc.SecurityManager;
import com.lorrevan.dm.core.ipc.impl.broadcast.DeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Camera, password, lock and wipe: the device admin's jobs. */
@RunWith(RobolectricTestRunner.class)
public class AdminPolicyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final android.app.admin.DevicePolicyManager system =
            app.getSystemService(android.app.admin.DevicePolicyManager.class);
    /**
     * Shadow of the same system service the implementation reaches. It is used to set the admin
     * state and to read what the calls recorded.
     */
    private final ShadowDevicePolicyManager dpm = shadowOf(system);

    private DigitalManager digital() throws Exception {
        return DigitalManager.asInterface(Client.bind().getDigitalManager());
    }

    private SecurityManager security() throws Exception {
        return SecurityManager.asInterface(Client.bind().getSecurityManager());
    }

    /**
     * Makes the receiver an active admin in the shadow, which is the precondition the admin-only
     * calls check.
     */
    private void becomeAdmin() {
        dpm.setActiveAdmin(DeviceAdminReceiver.getComponentName(app));
    }

    @Test
    public void cameraIsReadAndSet() throws Exception {
        becomeAdmin();
        DigitalManager digital = digital();
        assertTrue(digital.getCameraEnabled());
        assertTrue(digital.setCameraEnabled(false));
        // Checks the real effect: with a null component the system reports whether any admin
        // disabled the camera.
        assertTrue(system.getCameraDisabled(null));
        assertFalse(digital.getCameraEnabled());
        assertTrue(digital.setCameraEnabled(true));
        assertTrue(digital.getCameraEnabled());
    }

    @Test
    public void passwordIsReset() throws Exception {
        becomeAdmin();
        assertTrue(security().resetPassword("1234", 0));
        // The shadow keeps the last password passed to resetPassword, showing the value arrived
        // unchanged.
        assertEquals("1234", dpm.getLastSetPassword());
    }

    @Test
    public void screenIsLocked() throws Exception {
        becomeAdmin();
        assertTrue(security().lockNow());
        // A locked keyguard shows that lockNow reached the system.
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void deviceIsWiped() throws Exception {
        becomeAdmin();
        assertTrue(security().wipeData(0));
        // A count of exactly one shows the wipe was forwarded once.
        assertEquals(1, dpm.getWipeCalledTimes());
    }

    @Test
    public void withoutAdminNothingIsChanged() throws Exception {
        // Every refused call must carry this exact message.
        String message = "Please set the device administrator.";
        assertRefused(message, () -> digital().setCameraEnabled(false));
        assertRefused(message, () -> digital().getCameraEnabled());
        assertRefused(message, () -> security().resetPassword("1234", 0));
        assertRefused(message, () -> security().lockNow());
        // Wipe differs from the other calls: without an admin it answers false instead of throwing
        // the refusal.
        assertFalse(security().wipeData(0));
        // Nothing reached the system: the camera is still enabled and no wipe was recorded.
        assertFalse(system.getCameraDisabled(null));
        assertEquals(0, dpm.getWipeCalledTimes());
    }
}
