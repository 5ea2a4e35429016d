/*
 * Runs the shared dialect queries with the MySQL functions, connecting without a database, then
 * recreating dialect_test and switching to it.
 */
package com.gardatia.framework.database.sql.func;

import org.junit.BeforeClass;

public class MySqlFunctionsTest extends DialectQueries {

	@BeforeClass
	public static void createTable() {
		setUp(new DatabaseFunctions4MySql(), "jdbc:mysql://127.0.0.1:3306/?useSSL=false&allowPublicKeyRetrieval=true",
				"root", "DROP DATABASE IF EXISTS dialect_test", "CREATE DATABASE dialect_test", "USE dialect_test");
	}
}
