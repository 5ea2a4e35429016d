/*
 * Checked exception type with no message or members of its own.
 */
package com.gardatia.framework.database.exception;

public class JdbcTemplateException extends Exception {
}
