/*
 * Checks the Oracle and SQL Server dialects by comparing the SQL text they generate, without a
 * database, and checks that DatabaseFunctions.getInstance picks the dialect class from
 * Constants.DB_TYPE. Each test calls one dialect method and compares its output string, with
 * worked inputs on the rules that depend on the value's shape, such as date patterns, fallback
 * dates and page bounds.
 */
package com.gardatia.framework.database.sql.func;

import static org.junit.Assert.assertEquals;

import com.gardatia.framework.database.util.Constants;
import com.gardatia.framework.database.util.TSQLConstants;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/**
 * 不能在本机运行的 Oracle / SQL Server 方言: 检查易错的规则; 以及按 DbType 选择实现类
 */
public class DatabaseFunctionsTest {
	private final DatabaseFunctions oracle = new DatabaseServiceBean4Oracle();
	private final DatabaseFunctions mssql = new DatabaseFunctions4SqlServer();

	@Test
	public void getInstancePicksClassByDbType() throws Exception {
		// getInstance keeps its instance in the static field dbFunc, so the test clears it through
		// reflection before each type to force a new choice. Both the field and DB_TYPE are
		// restored in finally so other tests keep the shared instance.
		Field field = DatabaseFunctions.class.getDeclaredField("dbFunc");
		field.setAccessible(true);
		Object saved = field.get(null);
		int savedType = Constants.DB_TYPE;
		try {
			// The array is indexed by type - 1: 1 Oracle, 2 SQL Server, 3 MySQL, 4 KingbaseES.
			Class<?>[] expected = { DatabaseServiceBean4Oracle.class, DatabaseFunctions4SqlServer.class,
					DatabaseFunctions4MySql.class, DatabaseFunctions4KingbaseES.class };
			for (int type = 1; type <= 4; type++) {
				Constants.DB_TYPE = type;
				field.set(null, null);
				assertEquals(expected[type - 1], DatabaseFunctions.getInstance().getClass());
			}
		} finally {
			Constants.DB_TYPE = savedType;
			field.set(null, saved);
		}
	}

	@Test
	public void toDateByStringPicksPatternFromValue() {
		assertEquals("SYSDATE", oracle.tDB_ToDateByString("CURRENT"));
		// The format is chosen from the shape of the value: 8 digits use yyyymmdd (style 112), a
		// value with a time uses the 24-hour pattern (style 120), and a dashed date uses
		// yyyy-mm-dd (style 23). Oracle keeps the unpadded 2017-1-5 as written.
		assertEquals("TO_DATE('20170105','yyyymmdd')", oracle.tDB_ToDateByString("20170105"));
		assertEquals("TO_DATE('2017-01-05 10:20:30','yyyy-mm-dd hh24:mi:ss')", oracle.tDB_ToDateByString("2017-01-05 10:20:30"));
		assertEquals("TO_DATE('2017-1-5','yyyy-mm-dd')", oracle.tDB_ToDateByString("2017-1-5"));
		assertEquals("GETDATE()", mssql.tDB_ToDateByString("CURRENT"));
		assertEquals("CONVERT(DATETIME,'20170105',112)", mssql.tDB_ToDateByString("20170105"));
		assertEquals("CONVERT(DATETIME,'2017-01-05 10:20:30',120)", mssql.tDB_ToDateByString("2017-01-05 10:20:30"));
		assertEquals("CONVERT(DATETIME,'2017-01-05',23)", mssql.tDB_ToDateByString("2017-01-05"));
		// The numeric form pads month and day. SQL Server adds :00:00 and uses style 120, while
		// Oracle keeps only the hour with hh24.
		assertEquals("CONVERT(DATETIME,'2017-01-05 07:00:00',120)", mssql.tDB_ToDateByNumber(2017, 1, 5, 7));
		assertEquals("TO_DATE('2017-01-05 07','yyyy-mm-dd hh24')", oracle.tDB_ToDateByNumber(2017, 1, 5, 7));
	}

	@Test
	public void toDateByFieldFallsBackToValidDate() {
		// A missing year gives 1970-01-01, a missing month gives January and a missing day gives
		// the 1st. Month 13 falls back to 2017-01-01, while the valid leap day 2016-02-29 is kept.
		assertEquals("TO_DATE('1970-01-01','yyyy-mm-dd')", oracle.tDB_ToDateByField(null, 3, 4));
		assertEquals("TO_DATE('2017-01-01','yyyy-mm-dd')", oracle.tDB_ToDateByField(2017, null, 4));
		assertEquals("TO_DATE('2017-02-01','yyyy-mm-dd')", oracle.tDB_ToDateByField(2017, 2, null));
		assertEquals("TO_DATE('2017-01-01','yyyy-mm-dd')", oracle.tDB_ToDateByField(2017, 13, 1));
		assertEquals("CONVERT(DATE,'2016-02-29',23)", mssql.tDB_ToDateByField(2016, 2, 29));
	}

	@Test
	public void pageBounds() {
		// With page size 10 and page 3, (3 - 1) * 10 = 20 rows are skipped: Oracle keeps ROWNUM <=
		// 30 and rn > 20, and SQL Server uses OFFSET 20 and FETCH NEXT 10.
		assertEquals("SELECT * FROM (SELECT t.*, ROWNUM rn FROM (SELECT a FROM x) t WHERE ROWNUM <= 30) WHERE rn > 20",
				oracle.tDB_GetPageSql("SELECT a FROM x", 10, 3));
		assertEquals("SELECT a FROM x ORDER BY a OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY",
				mssql.tDB_GetPageSql("SELECT a FROM x ORDER BY a", 10, 3));
	}

	@Test
	public void keywordQuotingAndUnicodeConstants() {
		// The reserved word level is upper-cased and double-quoted after the alias, a plain name
		// only gets the table prefix, and SQL Server brackets the word keeping its case.
		assertEquals("a.\"LEVEL\"", oracle.tDB_GetKeywordField("level", "t", "a"));
		assertEquals("t.name", oracle.tDB_GetKeywordField("name", "t"));
		assertEquals("[Desc]", mssql.tDB_GetKeywordField("Desc"));
		// Escaping doubles the quote, and SQL Server then adds the N prefix; Oracle returns the
		// constant unchanged.
		assertEquals("N'it''s'", mssql.tDB_ConstString2Unicode("'" + mssql.tDB_EscapeString("it's") + "'"));
		assertEquals("'x'", oracle.tDB_ConstString2Unicode("'x'"));
	}

	@Test
	public void composedFragments() {
		// Curly quotes become straight ones, and both NOW() and the lower-case getdate() become
		// SYSDATE.
		assertEquals("SELECT 'a', SYSDATE, SYSDATE \"x\"", oracle.tDB_TranslateStatement("SELECT ‘a’, NOW(), getdate() “x”"));
		assertEquals("GETDATE()", mssql.tDB_TranslateStatement("SYSDATE"));
		assertEquals("t.d(+) = 'x'", oracle.tDB_LeftJoinOnConstant("t.d", "x"));
		assertEquals("NVL(TO_CHAR(a),'')||'-'||NVL(TO_CHAR(b),'')",
				oracle.tDB_CombindFieldByNumberField("", Arrays.asList("a", "b"), "-"));
		// An 8-character field split 4/2/2 is read from positions 1, 5 and 7.
		assertEquals("SUBSTRING(f,1,4)+'-'+SUBSTRING(f,5,2)+'-'+SUBSTRING(f,7,2)", mssql.TtDB_CombindDateFieldStr("f", 4, 2, 2));
		assertEquals("CONVERT(VARCHAR(10),t.d,120) AS d", mssql.tDB_DisplayDateField("t.d", "d"));
		assertEquals("TO_CHAR(t.d,'yyyy-mm-dd hh24:mi:ss')", oracle.tDB_DisplayDateTimeField("t.d", ""));
		assertEquals("FORMAT(t.d,'yyyy-MM-dd HH:mm:ss')", mssql.tDB_GetDateFormatSql("t.d", TSQLConstants.FARMAT_DATE_TIME));
		assertEquals("TO_DATE(s,'yyyy/mm')", oracle.tDB_GetDateFormatSql("s", "yyyy/mm", TSQLConstants.TSQL_UPDATE));
		assertEquals("STUFF((SELECT ',' + f FROM v FOR XML PATH('')),1,1,'') AS a", mssql.tDB_GetGroupConcatSql("f", "v", "a"));
		assertEquals("LISTAGG(f, ',') WITHIN GROUP (ORDER BY f) AS a", oracle.tDB_GetGroupConcatSql("f", "v", "a"));
		// Passing false for nullable adds NOT NULL, and BOLB maps to NVARCHAR(MAX) on SQL Server.
		assertEquals("ALTER TABLE x ADD a NVARCHAR(5) NOT NULL,b NVARCHAR(MAX)", mssql.tDB_AlterTable("x", Arrays.asList(
				mssql.tDB_GetFieldDefine("a", TSQLConstants.CHAR, 5, 0, null, false),
				mssql.tDB_GetFieldDefine("b", TSQLConstants.BOLB, 0, 0, null, true))));
		// The trailing option list is joined by spaces after the closing parenthesis.
		assertEquals("CREATE TABLE x (a NUMBER(8,2),b DATE,PRIMARY KEY (a)) TABLESPACE ts", oracle.tDB_CreateTable("x",
				Arrays.asList(oracle.tDB_GetFieldDefine("a", TSQLConstants.NUMBER, 8, 2, null, true),
						oracle.tDB_GetFieldDefine("b", TSQLConstants.DATE, 0, 0, null, true)),
				"PRIMARY KEY (a)", Arrays.asList("TABLESPACE", "ts")));
	}
}
