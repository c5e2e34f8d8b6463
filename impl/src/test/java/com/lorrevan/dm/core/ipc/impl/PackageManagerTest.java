/*
 * Robolectric tests for the pool's PackageManager: install, uninstall, clearing data and hiding
 * apps. Each is checked by what reached the shadowed package manager, the installer, or the
 * started activities. With the system uid, install and uninstall run silently. With the silent
 * flag false, they hand the user an install or delete screen instead. Hiding needs a profile or
 * device owner. The last test checks that each privileged call is refused without these rights.
 */
package com.lorrevan.dm.core.ipc.impl;

import static com.lorrevan.dm.core.ipc.impl.Client.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import com.lorrevan.dm.core.ipc.PackageManager;
import com.lorrevan.dm.core.ipc.exception.IDMException;
import com.lorrevan.dm.core.ipc.impl.broadcast.DeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerTest {

    /**
     * Package used as the app to uninstall, clear and hide. It exists only after installTarget
     * runs.
     */
    private static final String TARGET = "com.example.target";

    private final Application app = RuntimeEnvironment.getApplication();

    private PackageManager client() throws Exception {
        return PackageManager.asInterface(Client.bind().getPackageManager());
    }

    /**
     * Registers TARGET with the shadow package manager so that calls which look the package up can
     * find it.
     */
    private void installTarget() {
        PackageInfo info = new PackageInfo();
        info.packageName = TARGET;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private File apk() throws Exception {
        File apk = new File(app.getCacheDir(), "target.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // A tiny file is enough: the install path only needs a file that exists and can be
            // streamed.
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        return apk;
    }

    /** The packages that the system was asked to delete. */
    private static Map<String, ?> pendingDeletes() {
        // Read by reflection on the field name, so this depends on ShadowPackageManager keeping
        // that static field.
        return ReflectionHelpers.getStaticField(ShadowPackageManager.class, "pendingDeleteCallbacks");
    }

    @Test
    public void systemAppInstallsSilently() throws Exception {
        ShadowProcess.setUid(1000);
        assertTrue(client().installApp(apk().getPath(), true));
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        // Marking the session created by the install as successful makes the shadow deliver the
        // status broadcast checked next.
        shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
        // Same action the silent installer puts on its status PendingIntent.
        assertEquals("com.lorrevan.dm.core.ipc.impl.INSTALL_COMMITTED",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void silentInstallOfAMissingFileIsRefused() throws Exception {
        ShadowProcess.setUid(1000);
        try {
            client().installApp("/nowhere/target.apk", true);
            fail();
        } catch (IDMException e) {
            // A missing APK reaches the client as an IDMException whose message names the path.
            assertTrue(e.getMessage(), e.getMessage().contains("/nowhere/target.apk"));
        }
    }

    @Test
    public void installIsHandedToTheSystemInstaller() throws Exception {
        File apk = apk();
        // With the silent flag false, no system uid is needed.
        assertTrue(client().installApp(apk.getPath(), false));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK is shared through a FileProvider URI built from its canonical path. Read
        // permission is granted so the installer can open it.
        assertEquals("content://com.lorrevan.dm.fileprovider/root" + apk.getCanonicalPath(),
                intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void systemAppUninstallsSilently() throws Exception {
        ShadowProcess.setUid(1000);
        // Uninstalling a package that is not installed answers false. After installTarget, the
        // same call succeeds and leaves a pending delete.
        assertFalse(client().uninstallApp(TARGET, true));
        installTarget();
        assertTrue(client().uninstallApp(TARGET, true));
        assertTrue(pendingDeletes().containsKey(TARGET));
    }

    @Test
    public void uninstallAsksTheSystem() throws Exception {
        assertTrue(client().uninstallApp(TARGET, false));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:" + TARGET, intent.getData().toString());
        // Starting an activity from the service's context requires NEW_TASK, so the flag is
        // checked.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void systemAppClearsData() throws Exception {
        ShadowProcess.setUid(1000);
        installTarget();
        assertTrue(client().cleanAppCache(TARGET));
        // The cast reaches the application shadow, which lists packages whose user data was
        // cleared. cleanAppCache is expected to clear the app's data, not just its cache.
        ShadowApplicationPackageManager pm = (ShadowApplicationPackageManager) shadowOf(app.getPackageManager());
        assertEquals(TARGET, pm.getClearedApplicationUserDataPackages().get(0));
    }

    @Test
    public void ownerHidesAndShowsApps() throws Exception {
        installTarget();
        // Profile owner is enough for hiding; no uid change or admin activation is made here.
        shadowOf(app.getSystemService(android.app.admin.DevicePolicyManager.class))
                .setProfileOwner(DeviceAdminReceiver.getComponentName(app));
        PackageManager client = client();
        assertTrue(client.setApplicationHidden(TARGET, true));
        assertTrue(client.isApplicationHidden(TARGET));
        assertTrue(client.setApplicationHidden(TARGET, false));
        assertFalse(client.isApplicationHidden(TARGET));
    }

    @Test
    public void otherAppsAreRefused() throws Exception {
        installTarget();
        String message = "Is not the system operation process.";
        // At the default uid, the three system-only calls share one message.
        assertRefused(message, () -> client().installApp(apk().getPath(), true));
        assertRefused(message, () -> client().uninstallApp(TARGET, true));
        assertRefused(message, () -> client().cleanAppCache(TARGET));
        // Hiding checks ownership rather than uid, so its refusal has its own message.
        message = "Please set the profile owner or device owner.";
        assertRefused(message, () -> client().setApplicationHidden(TARGET, true));
        assertRefused(message, () -> client().isApplicationHidden(TARGET));
        // The refused silent uninstall must not have reached the system.
        assertTrue(pendingDeletes().isEmpty());
    }
}
