// Replacement for the com.swallowframe library's ManagerException, which no registry serves.
package com.swallowframe.core.exception;

public class ManagerException extends Exception {

    public ManagerException(String message) {
        super(message);
    }
}
