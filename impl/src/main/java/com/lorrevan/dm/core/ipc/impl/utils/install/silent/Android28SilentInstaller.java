/*
 * Installs an APK with no user prompt. It streams the file into a new full-install
 * PackageInstaller session and then commits that session. The outcome arrives later as a broadcast
 * to this app. So the true returned only means the commit was issued, not that the install
 * succeeded.
 */
package com.lorrevan.dm.core.ipc.impl.utils.install.silent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Android 9及以上通过PackageInstaller会话静默安装APK。
 */
public class Android28SilentInstaller {

    private static final String ACTION_INSTALL_COMMITTED = "com.lorrevan.dm.core.ipc.impl.INSTALL_COMMITTED";

    public boolean install(Context context, String path) throws IOException {
        File apk = new File(path);
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        int sessionId = installer.createSession(
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                byte[] buffer = new byte[65536];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // fsync makes the copied bytes durable in the session before the stream closes and
                // the session is committed.
                session.fsync(out);
            }
            // The session id is used as the request code, so each session gets its own
            // PendingIntent. setPackage keeps the status broadcast inside this app.
            PendingIntent status = PendingIntent.getBroadcast(context, sessionId,
                    new Intent(ACTION_INSTALL_COMMITTED).setPackage(context.getPackageName()), 0);
            session.commit(status.getIntentSender());
        }
        // Reached only when every step above succeeded. Failures surface as exceptions, never as
        // false.
        return true;
    }
}
