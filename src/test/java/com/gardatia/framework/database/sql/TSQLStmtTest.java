/*
 * Tests the TSQLStmt SQL builder by running the text it generates against a local MySQL and
 * comparing the rows that come back. Each class run drops and recreates the tsql_test database,
 * and fillTables reloads emp, dept and tag before every test, so the update and delete tests
 * cannot disturb the others. The builder covers SELECT with joins, conditions, grouping, sorting
 * and paging, as well as INSERT, UPDATE and DELETE; the DataConversion helpers are checked in the
 * same class.
 */
package com.gardatia.framework.database.sql;

import static org.junit.Assert.*;

import com.gardatia.framework.database.exception.SqlGenerateExcepiton;
import com.gardatia.framework.database.util.DataConversion;
import com.gardatia.framework.database.util.TSQLConstants;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.*;
import org.junit.*;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class TSQLStmtTest {
	/**
	 * The %s takes the database name; with an empty name the root template connects to the server
	 * alone, so it can drop and create tsql_test.
	 */
	private static final String URL = "jdbc:mysql://127.0.0.1:3306/%s?useSSL=false&allowPublicKeyRetrieval=true";
	private static JdbcTemplate db;

	@BeforeClass
	public static void createDatabase() {
		JdbcTemplate root = new JdbcTemplate(new DriverManagerDataSource(String.format(URL, ""), "root", ""));
		root.execute("DROP DATABASE IF EXISTS tsql_test");
		root.execute("CREATE DATABASE tsql_test");
		db = new JdbcTemplate(new DriverManagerDataSource(String.format(URL, "tsql_test"), "root", ""));
	}

	@Before
	public void fillTables() {
		db.execute("DROP TABLE IF EXISTS emp, dept, tag");
		db.execute("CREATE TABLE dept (id INT PRIMARY KEY, name VARCHAR(20), code CHAR(1))");
		db.execute("CREATE TABLE tag (emp_id INT, kind VARCHAR(10))");
		db.execute("CREATE TABLE emp (id INT PRIMARY KEY, dept_id INT, name VARCHAR(40), score INT,"
				+ " born DATETIME, upd DATETIME, note VARCHAR(10))");
		db.execute("INSERT INTO dept VALUES (1,'Sales','S'),(2,'Dev','D')");
		// The Java literal holds two backslashes, and MySQL reads them as one, so the stored kind
		// is vip$1\ — the same text that leftJoinVal matches in joinedSelect.
		db.execute("INSERT INTO tag VALUES (3,'vip$1\\\\'),(6,'old')");
		// one row per condition of the first test fails only that condition; 3, 6, 8 pass all
		db.execute("INSERT INTO emp (id,dept_id,name,score,born) VALUES (1,9,'Ira',87,'2024-01-02'),"
				+ "(2,1,'Rory',87,'2024-01-03'),(3,2,'Carol',89,'2024-01-31 18:00'),(4,2,'Tom',87,'2024-01-04'),"
				+ "(5,2,'Ursa',87,'2024-01-05'),(6,2,'O''Hara',88,'2024-01-08'),(7,2,'Mira',87,'2024-01-06'),"
				+ "(8,2,'Marta',86,'2024-01-09'),(9,2,'Kira',95,'2024-01-07'),(10,2,'Vera',87,'2024-02-01'),"
				+ "(11,2,'Zora',87,'2024-01-10'),(12,2,'Kory',75,'2024-01-11'),(13,2,'Carla',65,'2024-01-31 09:00')");
		// Only row 11 gets a note, so condEqualNull excludes only 11 and the update test can
		// target 11 through note = 'x'.
		db.execute("UPDATE emp SET note = 'x' WHERE id = 11");
	}

	private static List<Integer> ids(String sql) {
		return db.query(sql, (rs, i) -> rs.getInt(1));
	}

	/**
	 * Splits each argument on commas into four parallel lists; position i across tbl, fld, val and
	 * opr forms one OR term, so "e,e" / "score,name" / "85,Car" / ">=,LIKE" gives two terms. Lists
	 * of unequal length are rejected, as builderRejectsBadInput shows.
	 */
	private static Map<String, List<String>> orMap(String tbl, String fld, String val, String opr) {
		Map<String, List<String>> m = new HashMap<>();
		m.put("tbl", Arrays.asList(tbl.split(",")));
		m.put("fld", Arrays.asList(fld.split(",")));
		m.put("val", Arrays.asList(val.split(",")));
		m.put("opr", Arrays.asList(opr.split(",")));
		return m;
	}

	/**
	 * Each condition removes exactly one row. Row 1 has no dept 9 and falls out of the join; row
	 * 2's code is S; Tom has no r; 5 is missing from IN; Mira is missing from the name list;
	 * Kira's 95 is above 90; Vera is born in February; Zora has a note; Kory fails both OR terms;
	 * Carla's 65 is below 70. Carol passes although she is born at 18:00 on January 31, so the
	 * date range takes in the whole last day.
	 */
	private static TSQLStmt joinedSelect() throws Exception {
		TSQLStmt s = new TSQLStmt(TSQLConstants.TSQL_SELECT);
		s.table("emp", "e");
		s.table("dept", "d");
		s.table("tag", "t");
		s.join("e", "dept_id", "d", "id", null);
		s.join("e", "id", "t", "emp_id", "LEFT");
		// The tag value sits in the LEFT JOIN condition rather than in the WHERE, so O'Hara, whose
		// tag is 'old', stays in the result with k null instead of dropping out.
		s.leftJoinVal("t", "kind", "vip$1\\", true, "=");
		s.select("e", "id", null);
		s.select("e", "name", null);
		s.select("t", "kind", "k");
		s.cond("d", "code", "D", "=S");
		s.cond("e", "name", "r", "LIKE");
		s.cond("e", "id", "1,2,3,4,6,7,8,9,10,11,12,13", "IN");
		s.condInByArr("e", "name", Arrays.asList("Ira", "Rory", "Carol", "Tom", "Ursa", "O'Hara", "Marta", "Kira",
				"Vera", "Zora", "Kory", "Carla"));
		s.condNumBetween("e", "score", "70", "90");
		s.condDateBetweenByString("e", "born", "2024-01-01", "2024-01-31");
		s.condEqualNull("e", "note");
		s.condOR(orMap("e,e", "score,name", "85,Car", ">=,LIKE"));
		s.orderBy("e", "score", "DESC");
		s.SetSizeLimitHint(2);
		return s;
	}

	@Test
	public void selectJoinsConditionsOrderLimitAndCount() throws Exception {
		TSQLStmt c = joinedSelect();
		// The count is 3, not 2, so the size-limit hint does not apply to the count query.
		c.setSelectCount(true);
		assertEquals(3, (int) db.queryForObject(c.sqlGen(), Integer.class));
		// Sorting by score descending gives Carol 89, O'Hara 88, Marta 86, and the limit of 2
		// keeps the first two.
		assertEquals("[{id=3, name=Carol, k=vip$1\\}, {id=6, name=O'Hara, k=null}]",
				db.queryForList(joinedSelect().sqlGen()).toString());
	}

	@Test
	public void selectGroupHavingDistinctDateAndSubString() {
		TSQLStmt g = new TSQLStmt(TSQLConstants.TSQL_SELECT);
		g.table("emp", "e");
		g.table("dept", "d");
		g.join("e", "dept_id", "d", "id", null);
		// The join drops row 1, leaving Sales with 1 row and Dev with 11. HAVING keeps only Dev,
		// and the '$' inside the raw select expression comes through unchanged as $11.
		g.select("d", "name", "dn");
		g.selectString("CONCAT('$', COUNT(1))", "n");
		g.groupBy("d", "name");
		g.having("COUNT(1) > 2");
		assertEquals("[{dn=Dev, n=$11}]", db.queryForList(g.sqlGen()).toString());
		TSQLStmt s = g;
		// init resets the same object for a new statement. Carol and Carla both start with Car and
		// are born on January 31 at different times, so selectDate must reduce born to the date
		// for DISTINCT to fold the two into one row.
		s.init(TSQLConstants.TSQL_SELECT);
		s.table("emp", "e");
		s.selectSubString("e", "name", 1, 3, "p");
		s.selectDate("e", "born", "b");
		s.setDistinct();
		s.cond("e", "name", "Car", "LIKE");
		assertEquals("[{p=Car, b=2024-01-31}]", db.queryForList(s.sqlGen()).toString());
	}

	@Test
	public void insertWritesTextAndDates() {
		TSQLStmt s = new TSQLStmt(TSQLConstants.TSQL_INSERT);
		s.table("emp", "");
		s.insertNum("id", 20);
		// The quote, the backslash and the $1 must all be written back unchanged.
		s.insertStr("name", "it's a\\b $1");
		s.insertDate("born", "2024-03-15");
		// An empty date string must store the current time, which is checked below as being within
		// 60 seconds of NOW().
		s.insertDate("upd", "");
		assertEquals(1, db.update(s.insertSQLGen()));
		assertEquals("{name=it's a\\b $1, b=2024-03-15, fresh=1}", db.queryForMap("SELECT name, DATE(born) b,"
				+ " ABS(TIMESTAMPDIFF(SECOND, upd, NOW())) < 60 fresh FROM emp WHERE id = 20").toString());
	}

	@Test
	public void updateChangesOnlyMatchingRow() {
		TSQLStmt s = new TSQLStmt(TSQLConstants.TSQL_UPDATE);
		s.table("emp", "");
		s.updateStr("name", "Zed's \\");
		s.updateNum("score", 50);
		s.updateNull("note");
		// The compact form 20240305 must be read as 2024-03-05.
		s.updateDate("born", "20240305");
		s.cond("emp", "note", "x", "=S");
		assertEquals(1, db.update(s.updateSQLGen()));
		assertEquals("{name=Zed's \\, score=50, note=null, b=2024-03-05}",
				db.queryForMap("SELECT name, score, note, DATE(born) b FROM emp WHERE id = 11").toString());
	}

	@Test
	public void deleteRemovesOnlyMatchingRows() {
		TSQLStmt s = new TSQLStmt(TSQLConstants.TSQL_DELETE);
		s.table("emp", "");
		// Rows with dept 2 and score 87 are 4, 5, 7, 10 and 11; excluding Vera (10) leaves the
		// four deleted rows.
		s.cond("emp", "dept_id", 2, "=");
		s.cond("emp", "score", 87, "=");
		s.condString("name", "Vera", "<>S");
		assertEquals(4, db.update(s.deleteSQLGen()));
		assertEquals(Arrays.asList(1, 2, 3, 6, 8, 9, 10, 12, 13), ids("SELECT id FROM emp ORDER BY id"));
	}

	@Test
	public void pageSqlGivesSecondPage() {
		TSQLStmt s = new TSQLStmt(TSQLConstants.TSQL_SELECT);
		s.table("emp", "e");
		s.select("e", "id", null);
		s.orderBy("e", "id", "ASC");
		// Returns ids 4 to 6, that is, three rows after the first three.
		assertEquals(Arrays.asList(4, 5, 6), ids(TSQLStmt.getPageSql(s.sqlGen(), 3, 3)));
	}

	@Test
	public void sortFromRequestMap() {
		TSQLStmt s = new TSQLStmt(TSQLConstants.TSQL_SELECT);
		s.table("emp", "e");
		s.select("e", "score", null);
		s.selectText("e", "name", "nm");
		Map<String, String> q = new LinkedHashMap<>();
		q.put("score", "DESC");
		q.put("nm", "ASC");
		// The request key score must resolve to the table-qualified column e.score; the key nm
		// refers to the alias given by selectText.
		String sql = s.addSort2Stmt(s, q).sqlGen();
		assertTrue(sql, sql.contains("e.score DESC"));
		assertEquals(ids("SELECT score FROM emp ORDER BY score DESC"), ids(sql));
		List<Integer> want = ids("SELECT id FROM emp ORDER BY score DESC, name");
		q = new LinkedHashMap<>();
		q.put("score", "DESC");
		q.put("name", "ASC");
		assertEquals(want, ids(s.addSort2SQL("SELECT id FROM emp", q)));
		// init 后不再沿用上一语句的字段表别名
		s.init(TSQLConstants.TSQL_SELECT);
		s.table("emp", "x");
		s.selectString("x.score", null);
		assertEquals(ids("SELECT score FROM emp ORDER BY score DESC"), ids(s.addSort2Stmt(s, q).sqlGen()));
	}

	@Test
	public void dataConversionLowersKeysAndQuotesAliases() {
		Map<String, Object> row = DataConversion
				.toLowerDataKey(db.queryForList("SELECT id AS ID, name AS NAME FROM emp WHERE id = 3")).get(0);
		assertEquals(new HashSet<>(Arrays.asList("id", "name")), row.keySet());
		assertEquals("Carol", row.get("name"));
		// DataConversion.main prints its sample SQL to System.out, so that output is captured in a
		// buffer, and the stream is restored in finally so later output is not lost.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			DataConversion.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String sql = buf.toString();
		assertTrue(sql, sql.contains("as \"id\"") && sql.contains("as \"dvPolicyName\"") && sql.contains("p.name \"name\""));
		// 多参数函数整体保留；关键字只在引号外按整词转小写；select 后无 from 时原样返回
		assertEquals("select  CONCAT(e.name, ' AS ', e.score),e.id \"id\"  from emp e WHERE e.name = 'CASE FROM'",
				DataConversion.toLowerSql("SELECT CONCAT(e.name, ' AS ', e.score), e.id FROM emp e WHERE e.name = 'CASE FROM'"));
		assertEquals("DELETE from t WHERE id IN (select  id \"id\"  from u)",
				DataConversion.toLowerSql("DELETE FROM t WHERE id IN (SELECT id FROM u)"));
		assertEquals("select 1", DataConversion.toLowerSql("SELECT 1"));
	}

	@Test
	public void builderRejectsBadInput() throws Exception {
		TSQLStmt s = new TSQLStmt(TSQLConstants.TSQL_SELECT);
		s.table("emp", "e");
		// select reports a bad argument by return code: 3 for an unknown table alias and 2 for an
		// empty field.
		assertEquals(3, s.select("nope", "id", null));
		assertEquals(2, s.select("e", "", null));
		// Asking a SELECT statement for INSERT text yields an empty string rather than an
		// exception.
		assertEquals("", s.insertSQLGen());
		try {
			s.condOR(orMap("e,e", "id", "1", "="));
			fail("unequal condOR lists accepted");
		} catch (SqlGenerateExcepiton expected) {
		}
	}
}
