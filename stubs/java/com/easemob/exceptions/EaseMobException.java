// Stands in for the EaseMob chat SDK (no registry serves it): the error its calls throw.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException() {
    }

    public EaseMobException(String message) {
        super(message);
    }
}
