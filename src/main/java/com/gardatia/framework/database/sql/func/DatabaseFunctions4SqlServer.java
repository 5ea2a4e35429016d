/*
 * Produces SQL Server text by overriding the MySQL base where T-SQL differs. Inherited logic such
 * as tDB_ToDateByField, tDB_CombindFieldByNumberField and the year and month display helpers runs
 * through these overrides. The date getters return FORMAT-style letters, so datePattern builds
 * yyyy-MM-dd HH:mm:ss, while toDate ignores any pattern and always converts with style 120.
 */
package com.gardatia.framework.database.sql.func;

import com.gardatia.framework.database.util.TSQLConstants;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 
 * SQL Server 数据库的方法计算函数 (与 MySQL 相同的部分继承)
 */
public class DatabaseFunctions4SqlServer extends DatabaseFunctions4MySql {

	@Override
	protected String fieldType(String type, int length, int decimal) {
		// NUMBER, SMALLINT and DATE are not listed, so they keep the MySQL DECIMAL, SMALLINT and
		// DATETIME definitions.
		switch (type) {
		case TSQLConstants.CHAR:
			return "NVARCHAR(" + length + ")";
		case TSQLConstants.BOLB:
			return "NVARCHAR(MAX)";
		case TSQLConstants.TIMESTAMP:
			return "DATETIME2";
		default:
			return super.fieldType(type, length, decimal);
		}
	}

	@Override
	public String tDB_AlterTable(String tableName, List<String> fields) {
		return "ALTER TABLE " + tableName + " ADD " + String.join(",", fields);
	}

	@Override
	public String tDB_ConstString2Unicode(String value) {
		// Only prefixes N, so value must already be a quoted literal: 'abc' becomes N'abc'.
		return "N" + value;
	}

	@Override
	public String tDB_DisplayDateField(String fieldName, String format) {
		// Style 120 renders yyyy-mm-dd hh:mi:ss. VARCHAR(10) keeps just the date part, and the
		// VARCHAR(19) below keeps the whole value. The second argument is only the alias.
		return withAlias("CONVERT(VARCHAR(10)," + fieldName + ",120)", format);
	}

	@Override
	public String tDB_DisplayDateTimeField(String fieldName, String format) {
		return withAlias("CONVERT(VARCHAR(19)," + fieldName + ",120)", format);
	}

	@Override
	public String tDB_LongText(String fld) {
		return "CAST(" + fld + " AS NVARCHAR(MAX))";
	}

	@Override
	public String tDB_ToDateByNumber(int year, int month, int day, int hour) {
		return String.format("CONVERT(DATETIME,'%04d-%02d-%02d %02d:00:00',120)", year, month, day, hour);
	}

	@Override
	public String tDB_ToDateByString(String fieldName) {
		if ("CURRENT".equals(fieldName)) {
			return tDB_GetDate();
		}
		// Exactly eight digits use style 112, text with a colon uses 120, and anything else uses
		// 23. Unlike the MySQL version, eight digits followed by a time go to 120.
		String style = fieldName.matches("\\d{8}") ? "112" : fieldName.contains(":") ? "120" : "23";
		return "CONVERT(DATETIME," + literal(fieldName) + "," + style + ")";
	}

	@Override
	public String tDB_GetDate() {
		return "GETDATE()";
	}

	@Override
	public String tDB_IsNull(String field1, String field2) {
		return "ISNULL(" + field1 + "," + field2 + ")";
	}

	@Override
	public String tDB_ProcParamLeft() {
		return " ";
	}

	@Override
	public String tDB_ProcParamRight() {
		return "";
	}

	@Override
	public String tDB_ProcBegin() {
		return "@";
	}

	@Override
	public String tDB_Length(String value) {
		return "LEN(" + value + ")";
	}

	@Override
	public String tDB_Trim(String value) {
		return "LTRIM(RTRIM(" + value + "))";
	}

	@Override
	public String tDB_Concat(Object... objects) {
		// Joins with +, so number operands need a cast to text first, as the quarter and week
		// helpers below do.
		return Arrays.stream(objects).map(String::valueOf).collect(Collectors.joining("+"));
	}

	@Override
	public String tDB_Mod(String field, Integer src) {
		return "(" + field + " % " + src + ")";
	}

	@Override
	public String tDB_Int2String(String field) {
		return "CAST(" + field + " AS VARCHAR)";
	}

	@Override
	public String tDB_String2Int(String field) {
		return "CAST(" + field + " AS INT)";
	}

	@Override
	public String tDB_MakeDateField(Integer year, Integer month, Integer day) {
		return String.format("CONVERT(DATE,'%04d-%02d-%02d',23)", year, month, day);
	}

	@Override
	public String tDB_DateDiff(String fieldname1, String fieldname2) {
		return "DATEDIFF(YEAR," + fieldname1 + "," + fieldname2 + ")";
	}

	@Override
	public String tDB_DateAddDay(String fieldName, String num) {
		return "DATEADD(DAY," + num + "," + fieldName + ")";
	}

	@Override
	public String tDB_DateDaySub(String fieldName, String days) {
		// days is put in parentheses before negation, so an expression such as a+b subtracts the
		// whole sum.
		return "DATEADD(DAY,-(" + days + ")," + fieldName + ")";
	}

	@Override
	public String tDB_GetQuarterFromDateField(String fieldName, Integer length) {
		return tDB_SubString(tDB_Concat(tDB_Int2String("YEAR(" + fieldName + ")"), "'-'",
				tDB_Int2String("DATEPART(QUARTER," + fieldName + ")")), 1, length);
	}

	@Override
	public String tDB_GetWeekFromDateField(String fieldName, Integer length) {
		return tDB_SubString(tDB_Concat(tDB_Int2String("YEAR(" + fieldName + ")"), "'-'",
				"RIGHT('0'+" + tDB_Int2String("DATEPART(WEEK," + fieldName + ")") + ",2)"), 1, length);
	}

	@Override
	public String tDB_DateDiffByDay(String fieldname1, String fieldname2) {
		return "DATEDIFF(DAY," + fieldname1 + "," + fieldname2 + ")";
	}

	@Override
	public String tDB_DateDiffBySecond(String fieldname1, String fieldname2) {
		return "DATEDIFF(SECOND," + fieldname1 + "," + fieldname2 + ")";
	}

	@Override
	public String tDB_GetPageSql(String strSQL, int nPageSize, int nPageIndex) {
		// OFFSET ... FETCH is only valid after ORDER BY, so strSQL must already end with one. Page
		// 3 of size 10 skips 20 rows.
		return strSQL + " OFFSET " + (nPageIndex - 1) * nPageSize + " ROWS FETCH NEXT " + nPageSize + " ROWS ONLY";
	}

	@Override
	public String tDB_GetDateFormatSql(String fieldname, String format) {
		return "FORMAT(" + fieldname + ",'" + datePattern(format) + "')";
	}

	@Override
	protected String toDate(String fieldname, String format) {
		// format is ignored: the text is always read with style 120, yyyy-mm-dd hh:mi:ss.
		return "CONVERT(DATETIME," + fieldname + ",120)";
	}

	@Override
	public String tDB_GetDateFormatYear() {
		return "yyyy";
	}

	@Override
	public String tDB_GetDateFormatMonth() {
		return "MM";
	}

	@Override
	public String tDB_GetDateFormatDay() {
		return "dd";
	}

	@Override
	public String tDB_GetDateFormatHour() {
		return "HH";
	}

	@Override
	public String tDB_GetDateFormatMinute() {
		return "mm";
	}

	@Override
	public String tDB_GetDateFormatSecond() {
		return "ss";
	}

	@Override
	public String tDB_GetGroupConcatSql(String field, String str) {
		return "STRING_AGG(" + field + ", ',') AS " + str;
	}

	@Override
	public String tDB_GetGroupConcatSql(String field, String vtable, String alias) {
		// FOR XML PATH('') concatenates ',' plus the value for each row into one string, and STUFF
		// deletes its first character, the leading comma.
		return "STUFF((SELECT ',' + " + field + " FROM " + vtable + " FOR XML PATH('')),1,1,'') AS " + alias;
	}

	@Override
	public String tDB_GetNow() {
		return "GETDATE()";
	}

	@Override
	public String tDB_GetNumbericType() {
		return "INT IDENTITY(1,1)";
	}

	@Override
	public String tDB_GetDBKeyword(String keyword) {
		return "[" + keyword + "]";
	}
}
