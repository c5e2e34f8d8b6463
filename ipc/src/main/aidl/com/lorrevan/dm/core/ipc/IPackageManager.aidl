package com.lorrevan.dm.core.ipc;

interface IPackageManager {
    String installApp(String path, boolean silently);
    String cleanAppCache(String packageName);
    String uninstallApp(String packageName, boolean isSilent);
    String setApplicationHidden(String packageName, boolean isHidden);
    String isApplicationHidden(String packageName);
}
