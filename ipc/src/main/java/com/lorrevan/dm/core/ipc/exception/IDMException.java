/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.lorrevan.dm.core.ipc.exception;

@SuppressWarnings("ALL")
public class IDMException extends Exception {
    public IDMException(String message) {
        super(message);
    }
}
