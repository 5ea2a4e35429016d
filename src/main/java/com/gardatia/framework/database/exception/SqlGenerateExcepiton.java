/*
 * Checked exception that carries only a text message, passed to Exception.
 */
package com.gardatia.framework.database.exception;

public class SqlGenerateExcepiton extends Exception {
    public SqlGenerateExcepiton(String msg) {
        super(msg);
    }
}
