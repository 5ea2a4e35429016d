/*
 * Shared checks that run each dialect's generated SQL fragments on a real database. A subclass
 * calls setUp from its own @BeforeClass with its dialect and connection; setUp fills the static f
 * and jdbc, creates table t through the dialect's own DDL and inserts two rows. Most tests read
 * expressions over row 1 through row() and compare the text results, and dropTable removes t after
 * the class.
 */
package com.gardatia.framework.database.sql.func;

import static org.junit.Assert.assertEquals;

import com.gardatia.framework.database.util.TSQLConstants;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * 在真实数据库上执行各方言生成的 SQL 片段 (MySQL 用 MariaDB, KingbaseES 用 PostgreSQL)
 */
public abstract class DialectQueries {
	protected static DatabaseFunctions f;
	protected static JdbcTemplate jdbc;

	/** 建库后用方言的建表/改表语句建表 t, 插入两行 */
	protected static void setUp(DatabaseFunctions func, String url, String user, String... init) {
		f = func;
		// SingleConnectionDataSource with suppressClose set reuses one connection, so a USE or SET
		// search_path among the init statements stays in force for every later statement.
		jdbc = new JdbcTemplate(new SingleConnectionDataSource(url, user, "", true));
		for (String sql : init) {
			jdbc.execute(sql);
		}
		// The inserts never set id, and row() reads id 1 as the first inserted row.
		jdbc.execute(f.tDB_CreateTable("t", Arrays.asList("id " + f.tDB_GetNumbericType(),
				f.tDB_GetFieldDefine("d", TSQLConstants.DATE, 0, 0, null, false),
				f.tDB_GetFieldDefine("d2", TSQLConstants.DATE, 0, 0, null, true),
				f.tDB_GetFieldDefine("name", TSQLConstants.CHAR, 20, 0, null, true),
				f.tDB_GetFieldDefine("n", TSQLConstants.SMALLINT, 0, 0, null, true)), "PRIMARY KEY (id)", null));
		jdbc.execute(f.tDB_AlterTable("t", Arrays.asList(f.tDB_GetFieldDefine("code", TSQLConstants.CHAR, 8, 0, null, true),
				f.tDB_GetFieldDefine(f.tDB_GetKeywordField("desc"), TSQLConstants.BOLB, 0, 0, null, true),
				f.tDB_GetFieldDefine("txt", TSQLConstants.CHAR, 10, 0, null, true))));
		String cols = "INSERT INTO t (d, d2, name, n, code, " + f.tDB_GetKeywordField("desc") + ") VALUES (";
		// Row 1 holds d 2017-01-05 10:20:30, d2 2017-01-07 11:20:30, name abc, n 0, code 20170105
		// and desc it's; row 2 holds the current time, a null d2, xyz, 7 and 2017. txt stays null
		// in both rows.
		jdbc.execute(cols + f.tDB_ToDateByString("2017-01-05 10:20:30") + "," + f.tDB_ToDateByString("2017-01-07 11:20:30")
				+ ",'abc',0,'20170105'," + f.tDB_ConstString2Unicode("'" + f.tDB_EscapeString("it's") + "'") + ")");
		jdbc.execute(cols + f.tDB_ToDateByString("CURRENT") + ",NULL,'xyz',7,'2017',NULL)");
	}

	/** 查询第一行 (id=1) 的各列, 数字去掉多余的 0, 其它转为文本 */
	private List<String> row(String... exprs) {
		return jdbc.query("SELECT " + String.join(",", exprs) + " FROM t WHERE t.id = 1", (rs, i) -> {
			List<String> values = new ArrayList<String>();
			for (int c = 1; c <= exprs.length; c++) {
				Object v = rs.getObject(c);
				// Numbers are normalised so that, for example, 2.00 and 2 compare the same across
				// drivers; toPlainString keeps 176400 from printing as 1.764E+5 after the zeros
				// are stripped.
				values.add(v instanceof Number ? new BigDecimal(v.toString()).stripTrailingZeros().toPlainString()
						: String.valueOf(v));
			}
			return values;
		}).get(0);
	}

	/**
	 * Formats an expression as a plain date, so the results of different date functions can be
	 * compared as text.
	 */
	private String date(String expr) {
		return f.tDB_GetDateFormatSql(expr, TSQLConstants.FARMAT_DATE);
	}

	@Test
	public void dateFragments() {
		// From d to d2 is 2 days and 1 hour: 2 whole days and 2 * 86400 + 3600 = 176400 seconds.
		// The span from 2000-06-15 to 2017-06-14 is one day short of 17 years, so it gives 16.
		// Adding 3 days gives January 8, and taking 5 days away crosses into 2016-12-31. Fields 0
		// or null, and the invalid February 30, fall back as in the expected list.
		assertEquals(Arrays.asList("2017-01-05", "2017-01-05 10:20:30", "2017/01/05", "201701", "2017", "2017-01",
				"2017-01-05", "2017-1", "2017-01", "2017-01-05", "2017-01-05 07:00:00", "1970-01-01", "2017-01-01",
				"2017-03-01", "2017-01-01", "2017-01-08", "2016-12-31", "2", "176400", "16", "0"),
				row(f.tDB_DisplayDateField("t.d", "dd"), f.tDB_DisplayDateTimeField("t.d", ""),
						f.tDB_DisplayYearField("t.d", "/"), f.tDB_DisplayYearMonthField("t.d", ""),
						f.tDB_GetYearFromDateField("t.d", 4), f.tDB_GetMonthFromDateField("t.d", 7),
						f.tDB_GetDayFromDateField("t.d", 10), f.tDB_GetQuarterFromDateField("t.d", 6),
						f.tDB_GetWeekFromDateField("t.d", 7), date(f.tDB_ToDateByString("20170105")),
						f.tDB_GetDateFormatSql(f.tDB_ToDateByNumber(2017, 1, 5, 7), TSQLConstants.FARMAT_DATE_TIME),
						date(f.tDB_ToDateByField(null, 5, 5)), date(f.tDB_ToDateByField(2017, 0, 5)),
						date(f.tDB_ToDateByField(2017, 3, 0)), date(f.tDB_ToDateByField(2017, 2, 30)),
						date(f.tDB_DateAddDay("t.d", "3")), date(f.tDB_DateDaySub("t.d", "5")),
						f.tDB_DateDiffByDay("t.d", "t.d2"), f.tDB_DateDiffBySecond("t.d", "t.d2"),
						f.tDB_CreateDateDiffStr(2000, 6, 15, 2017, 6, 14), f.tDB_DateDiff("t.d", "t.d2")));
	}

	@Test
	public void textAndNumberFragments() {
		// Length counts the two characters of '中文' as 2, '12.7' cast with 5 gives 13, and the null
		// txt becomes an empty part in abc|0|.
		assertEquals(Arrays.asList("bc", "abc-20170105", "2017-01-05", "2", "x", "ABC", "none", "1", "1", "5", "0",
				"20170105", "13", "abc|0|", "it's", "1", "1", "0"),
				row(f.tDB_SubString("t.name", 2, 2), f.tDB_Concat("t.name", "'-'", "t.code"),
						f.TtDB_CombindDateFieldStr("t.code", 4, 2, 2), f.tDB_Length("'中文'"), f.tDB_Trim("'  x '"),
						f.tDB_toUpper("t.name"), f.tDB_IsNull("t.txt", "'none'"), f.tDB_NotZero("t.n"),
						f.tDB_Mod("7", 3), f.tDB_ABS("-5"), f.tDB_Int2String("t.n"),
						f.tDB_String2Int("t.code"), f.tDB_GetCastsql("'12.7'", 5),
						f.tDB_CombindFieldByNumberField("t.name", Arrays.asList("t.n", "t.txt"), "|"),
						f.tDB_GetKeywordField("desc", "t"),
						"CASE WHEN " + f.isValidMergeDate("t.code") + " THEN 1 ELSE 0 END",
						"CASE WHEN " + f.tDB_EqualNull("t.txt") + " THEN 1 ELSE 0 END",
						"CASE WHEN " + f.tDB_NotEqualNull("t.txt") + " THEN 1 ELSE 0 END"));
	}

	@Test
	public void groupPageAndConditions() {
		String names = jdbc.queryForObject("SELECT " + f.tDB_GetGroupConcatSql("t.name", "names") + " FROM t", String.class);
		// The concatenation order is not fixed, so the names are compared as sets.
		assertEquals(new TreeSet<String>(Arrays.asList("abc", "xyz")), new TreeSet<String>(Arrays.asList(names.split(","))));
		// One row per page, page 2, gives xyz, the second name in order.
		assertEquals(Arrays.asList("xyz"), jdbc.queryForList(f.tDB_GetPageSql("SELECT t.name FROM t "
				+ f.tDB_GetOrderSql("t.name"), 1, 2), String.class));
		// Both range forms, dashed and compact, include row 1 at 10:20 on January 5 and exclude
		// row 2, which holds the current time.
		assertEquals(Arrays.asList("abc"), jdbc.queryForList("SELECT t.name FROM t WHERE "
				+ f.tDB_CondDateBetweenByString("t.d", "2017-01-05", "2017-01-06 00:00:00"), String.class));
		assertEquals(Arrays.asList("abc"), jdbc.queryForList("SELECT t.name FROM t WHERE "
				+ f.tDB_CondDateBetweenByString("t.d", "20170105", "20170105 23:59:59"), String.class));
		// The translation must turn the curly quotes and both current-time names into the
		// dialect's own, so both rows, dated no later than now, return ok.
		assertEquals(Arrays.asList("ok", "ok"), jdbc.queryForList(f.tDB_TranslateStatement(
				"SELECT ‘ok’ FROM t WHERE t.d <= SYSDATE AND t.d <= GETDATE() AND t.d <= " + f.tDB_GetNow()), String.class));
	}

	@AfterClass
	public static void dropTable() {
		jdbc.execute(f.tDB_DropTable("t"));
	}
}
