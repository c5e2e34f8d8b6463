package com.lorrevan.dm.core.ipc;

interface IDigitalManager {
    String getCameraEnabled();
    String setCameraEnabled(boolean enabled);
}
