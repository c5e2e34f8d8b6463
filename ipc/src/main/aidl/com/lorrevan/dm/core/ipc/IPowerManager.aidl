package com.lorrevan.dm.core.ipc;

interface IPowerManager {
    String shutdown();
    String reboot();
}
