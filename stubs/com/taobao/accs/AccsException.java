/*
 * Stand-in for the push service SDK (com.taobao.accs), which no registry serves and whose server can't be
 * had here. Its checked exception.
 */
package com.taobao.accs;

public class AccsException extends Exception {
    public AccsException(String message) {
        super(message);
    }
}
