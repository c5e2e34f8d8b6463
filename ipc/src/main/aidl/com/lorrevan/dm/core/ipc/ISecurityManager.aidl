package com.lorrevan.dm.core.ipc;

interface ISecurityManager {
    String resetPassword(String newPwd, int flag);
    String lockNow();
    String wipeData(int flags);
}
