/*
 * Produces Oracle SQL by overriding the MySQL base; the KingbaseES class extends this one. Oracle
 * DATE arithmetic counts in days, so adding days is plain addition and seconds come from a day
 * difference times 86400. Date patterns use the yyyy, mm, dd, hh24, mi and ss letters returned
 * here, through the inherited datePattern.
 */
package com.gardatia.framework.database.sql.func;

import com.gardatia.framework.database.util.TSQLConstants;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * 
 * Oracle 数据库的方法计算函数 (与 MySQL 相同的部分继承)
 */
public class DatabaseServiceBean4Oracle extends DatabaseFunctions4MySql {

	@Override
	protected String fieldType(String type, int length, int decimal) {
		switch (type) {
		case TSQLConstants.NUMBER:
			return "NUMBER(" + length + "," + decimal + ")";
		case TSQLConstants.CHAR:
			return "VARCHAR2(" + length + ")";
		case TSQLConstants.BOLB:
			return "CLOB";
		case TSQLConstants.DATE:
			return "DATE";
		default:
			return super.fieldType(type, length, decimal);
		}
	}

	@Override
	public String tDB_LongText(String fld) {
		return "TO_CHAR(" + fld + ")";
	}

	@Override
	public String tDB_SubString(String str, int startIndex, int length) {
		return "SUBSTR(" + str + "," + startIndex + "," + length + ")";
	}

	@Override
	public String tDB_GetDate() {
		return "SYSDATE";
	}

	@Override
	public String tDB_IsNull(String field1, String field2) {
		return "NVL(" + field1 + "," + field2 + ")";
	}

	@Override
	public String tDB_NotZero(String fieldName) {
		// Returns 1 in place of 0 and the value otherwise.
		return "DECODE(" + fieldName + ",0,1," + fieldName + ")";
	}

	@Override
	public String tDB_Length(String value) {
		return "LENGTH(" + value + ")";
	}

	@Override
	public String tDB_LeftJoinOnConstant(String alias, Object field) {
		// Appends the (+) outer-join marker to the alias side, so the MySQL base builds alias(+) =
		// literal.
		return super.tDB_LeftJoinOnConstant(alias + "(+)", field);
	}

	@Override
	public String tDB_Concat(Object... objects) {
		return Arrays.stream(objects).map(String::valueOf).collect(Collectors.joining("||"));
	}

	@Override
	public String tDB_Int2String(String field) {
		return "TO_CHAR(" + field + ")";
	}

	@Override
	public String tDB_String2Int(String field) {
		return "TO_NUMBER(" + field + ")";
	}

	@Override
	public String isValidMergeDate(String fieldName) {
		return "(" + fieldName + " IS NOT NULL)";
	}

	@Override
	public String tDB_DateDiff(String fieldname1, String fieldname2) {
		// MONTHS_BETWEEN divided by 12 and truncated gives whole years: 30 months is 2.5 and
		// yields 2.
		return "TRUNC(MONTHS_BETWEEN(" + fieldname2 + "," + fieldname1 + ")/12)";
	}

	@Override
	public String tDB_DateAddDay(String fieldName, String num) {
		return "(" + fieldName + " + " + num + ")";
	}

	@Override
	public String tDB_DateDaySub(String fieldName, String days) {
		return "(" + fieldName + " - " + days + ")";
	}

	@Override
	public String tDB_GetQuarterFromDateField(String fieldName, Integer length) {
		// yyyy-q is not a FARMAT constant, so datePattern passes it through, and TO_CHAR gives the
		// year, a dash and the quarter digit.
		return tDB_SubString(tDB_GetDateFormatSql(fieldName, "yyyy-q"), 1, length);
	}

	@Override
	public String tDB_GetWeekFromDateField(String fieldName, Integer length) {
		return tDB_SubString(tDB_GetDateFormatSql(fieldName, "yyyy-iw"), 1, length);
	}

	@Override
	public String tDB_DateDiffByDay(String fieldname1, String fieldname2) {
		return "(TRUNC(" + fieldname2 + ") - TRUNC(" + fieldname1 + "))";
	}

	@Override
	public String tDB_DateDiffBySecond(String fieldname1, String fieldname2) {
		// The difference of two DATE values is a number of days with a fraction, so multiplying by
		// 86400 gives seconds.
		return "((" + fieldname2 + " - " + fieldname1 + ") * 86400)";
	}

	@Override
	public String tDB_GetPageSql(String strSQL, int nPageSize, int nPageIndex) {
		// ROWNUM is assigned as rows leave the inner query, so the cut is done in two layers. Page
		// 2 of size 10 keeps ROWNUM <= 20 inside and rn > 10 outside, which is rows 11 to 20.
		return "SELECT * FROM (SELECT t.*, ROWNUM rn FROM (" + strSQL + ") t WHERE ROWNUM <= "
				+ nPageIndex * nPageSize + ") WHERE rn > " + (nPageIndex - 1) * nPageSize;
	}

	@Override
	public String tDB_GetDateFormatSql(String fieldname, String format) {
		return "TO_CHAR(" + fieldname + ",'" + datePattern(format) + "')";
	}

	@Override
	protected String toDate(String fieldname, String format) {
		return "TO_DATE(" + fieldname + ",'" + datePattern(format) + "')";
	}

	@Override
	public String tDB_GetDateFormatYear() {
		return "yyyy";
	}

	@Override
	public String tDB_GetDateFormatMonth() {
		return "mm";
	}

	@Override
	public String tDB_GetDateFormatDay() {
		return "dd";
	}

	@Override
	public String tDB_GetDateFormatHour() {
		return "hh24";
	}

	@Override
	public String tDB_GetDateFormatMinute() {
		return "mi";
	}

	@Override
	public String tDB_GetDateFormatSecond() {
		return "ss";
	}

	@Override
	public String tDB_GetGroupConcatSql(String field, String str) {
		// Values are listed in ascending order of the field itself.
		return "LISTAGG(" + field + ", ',') WITHIN GROUP (ORDER BY " + field + ") AS " + str;
	}

	@Override
	public String tDB_GetNow() {
		return "SYSDATE";
	}

	@Override
	public String tDB_GetNumbericType() {
		return "NUMBER(22)";
	}

	@Override
	public String tDB_GetCastsql(String field, int lengthScale) {
		return "CAST(" + field + " AS NUMBER(" + lengthScale + "))";
	}

	@Override
	public String tDB_GetDBKeyword(String keyword) {
		// Upper-cased inside double quotes so the quoted name matches how unquoted names are
		// stored.
		return "\"" + keyword.toUpperCase() + "\"";
	}
}
