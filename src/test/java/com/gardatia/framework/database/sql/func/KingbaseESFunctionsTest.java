/*
 * Runs the shared dialect queries with the KingbaseES functions on PostgreSQL, inside a fresh
 * schema dialect_test set as the search path.
 */
package com.gardatia.framework.database.sql.func;

import org.junit.BeforeClass;

public class KingbaseESFunctionsTest extends DialectQueries {

	@BeforeClass
	public static void createTable() {
		setUp(new DatabaseFunctions4KingbaseES(), "jdbc:postgresql://127.0.0.1:5432/test", "postgres",
				"DROP SCHEMA IF EXISTS dialect_test CASCADE", "CREATE SCHEMA dialect_test", "SET search_path TO dialect_test");
	}
}
