/*
 * Builds KingbaseES SQL fragments as plain strings by overriding the Oracle dialect class, which
 * itself extends the MySQL base. Anything not overridden here comes from those parents, such as
 * SUBSTR, concatenation with ||, keyword quoting and the Oracle date letters (yyyy, mm, hh24, mi).
 * Most overrides swap an Oracle-only construct for PostgreSQL syntax: COALESCE for NVL, CASE for
 * DECODE, interval arithmetic for day counts, and LIMIT/OFFSET for ROWNUM paging.
 */
package com.gardatia.framework.database.sql.func;

import com.gardatia.framework.database.util.TSQLConstants;

import java.util.List;

/**
 * 
 * KingbaseES 数据库的方法计算函数 (PostgreSQL 语法, 与 Oracle 相同的部分继承)
 */
public class DatabaseFunctions4KingbaseES extends DatabaseServiceBean4Oracle {

	@Override
	protected String fieldType(String type, int length, int decimal) {
		// Only these four types differ. Other types go to the Oracle version and then to the MySQL
		// base, so SMALLINT stays SMALLINT and unknown types become TIMESTAMP.
		switch (type) {
		case TSQLConstants.NUMBER:
			return "NUMERIC(" + length + "," + decimal + ")";
		case TSQLConstants.CHAR:
			return "VARCHAR(" + length + ")";
		case TSQLConstants.BOLB:
			return "TEXT";
		case TSQLConstants.DATE:
			return "TIMESTAMP";
		default:
			return super.fieldType(type, length, decimal);
		}
	}

	@Override
	public String tDB_AlterTable(String tableName, List<String> fields) {
		// Each column gets its own ADD COLUMN, so ["a INT", "b INT"] on table x gives ALTER TABLE
		// x ADD COLUMN a INT,ADD COLUMN b INT.
		return "ALTER TABLE " + tableName + " ADD COLUMN " + String.join(",ADD COLUMN ", fields);
	}

	@Override
	public String tDB_LongText(String fld) {
		return fld;
	}

	@Override
	public String tDB_GetDate() {
		return "NOW()";
	}

	@Override
	public String tDB_IsNull(String field1, String field2) {
		return "COALESCE(" + field1 + "," + field2 + ")";
	}

	@Override
	public String tDB_NotZero(String fieldName) {
		return "CASE WHEN " + fieldName + " = 0 THEN 1 ELSE " + fieldName + " END";
	}

	@Override
	public String tDB_LeftJoinOnConstant(String alias, Object field) {
		return alias + " = " + literal(field);
	}

	@Override
	public String tDB_Int2String(String field) {
		return "CAST(" + field + " AS VARCHAR)";
	}

	@Override
	public String tDB_String2Int(String field) {
		return "CAST(" + field + " AS INTEGER)";
	}

	@Override
	public String tDB_MakeDateField(Integer year, Integer month, Integer day) {
		// super.toDate is the Oracle TO_DATE form, not the TO_TIMESTAMP override below, so built
		// dates are parsed with TO_DATE and pattern 'yyyy-mm-dd'.
		return super.toDate(String.format("'%04d-%02d-%02d'", year, month, day), TSQLConstants.FARMAT_DATE);
	}

	@Override
	public String isValidMergeDate(String fieldName) {
		return "LENGTH(RTRIM(" + fieldName + "::varchar)) >= 8";
	}

	@Override
	public String tDB_DateDiff(String fieldname1, String fieldname2) {
		// AGE takes the later value first, so the arguments are swapped to give whole years from
		// fieldname1 to fieldname2, the same order as the other dialects.
		return "DATE_PART('year',AGE(" + fieldname2 + "," + fieldname1 + "))";
	}

	@Override
	public String tDB_DateAddDay(String fieldName, String num) {
		return "(" + fieldName + " + " + num + " * INTERVAL '1 day')";
	}

	@Override
	public String tDB_DateDaySub(String fieldName, String days) {
		return "(" + fieldName + " - " + days + " * INTERVAL '1 day')";
	}

	@Override
	public String tDB_DateDiffByDay(String fieldname1, String fieldname2) {
		return "(CAST(" + fieldname2 + " AS DATE) - CAST(" + fieldname1 + " AS DATE))";
	}

	@Override
	public String tDB_DateDiffBySecond(String fieldname1, String fieldname2) {
		return "EXTRACT(EPOCH FROM (" + fieldname2 + " - " + fieldname1 + "))";
	}

	@Override
	public String tDB_GetPageSql(String strSQL, int nPageSize, int nPageIndex) {
		// nPageIndex is 1-based: page 3 of size 10 gives LIMIT 10 OFFSET 20.
		return strSQL + " LIMIT " + nPageSize + " OFFSET " + (nPageIndex - 1) * nPageSize;
	}

	@Override
	protected String toDate(String fieldname, String format) {
		return "TO_TIMESTAMP(" + fieldname + ",'" + datePattern(format) + "')";
	}

	@Override
	public String tDB_GetGroupConcatSql(String field, String str) {
		return "STRING_AGG(CAST(" + field + " AS VARCHAR), ',') AS " + str;
	}

	@Override
	public String tDB_GetNow() {
		return "CURRENT_TIMESTAMP";
	}

	@Override
	public String tDB_GetNumbericType() {
		return "SERIAL";
	}

	@Override
	public String tDB_GetCastsql(String field, int lengthScale) {
		return "CAST(" + field + " AS NUMERIC(" + lengthScale + "))";
	}
}
