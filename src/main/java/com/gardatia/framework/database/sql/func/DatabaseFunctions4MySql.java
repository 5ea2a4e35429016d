/*
 * Generates MySQL SQL fragments as strings and is the base dialect: the SQL Server and Oracle
 * classes extend it and override what differs. Public methods are assembled from the protected
 * helpers, and those helpers call the overridable getters. A subclass that changes
 * tDB_GetDateFormatYear or toDate therefore changes every date expression built here, including
 * inherited ones such as tDB_ToDateByField. No state is kept. Arguments are spliced into the SQL
 * text as given; only values passed through literal are quoted and escaped.
 */
package com.gardatia.framework.database.sql.func;

import com.gardatia.framework.database.util.TSQLConstants;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang3.EnumUtils;

/**
 * 
 * MySQL 数据库的方法计算函数 (其它数据库继承后覆盖不同的部分)
 */
public class DatabaseFunctions4MySql extends DatabaseFunctions {

	/**
	 * 日期格式: "date" / "datetime" 转为本数据库的格式, 其它原样返回
	 */
	protected String datePattern(String format) {
		// Built from the getters rather than fixed text, so subclasses get their own letters. Here
		// FARMAT_DATE yields %Y-%m-%d and FARMAT_DATE_TIME yields %Y-%m-%d %H:%i:%s; any other
		// value, such as %Y-%u, passes through untouched.
		String date = tDB_GetDateFormatYear() + "-" + tDB_GetDateFormatMonth() + "-" + tDB_GetDateFormatDay();
		if (TSQLConstants.FARMAT_DATE.equals(format)) {
			return date;
		}
		if (TSQLConstants.FARMAT_DATE_TIME.equals(format)) {
			return date + " " + timePattern();
		}
		return format;
	}

	/**
	 * 时间格式 (时:分:秒)
	 */
	protected String timePattern() {
		return tDB_GetDateFormatHour() + ":" + tDB_GetDateFormatMinute() + ":" + tDB_GetDateFormatSecond();
	}

	/**
	 * 文本按日期格式读为日期
	 */
	protected String toDate(String fieldname, String format) {
		return "STR_TO_DATE(" + fieldname + ",'" + datePattern(format) + "')";
	}

	/**
	 * 带别名 (别名为空时不加 AS)
	 */
	protected String withAlias(String sql, String alias) {
		return (alias == null || alias.isEmpty()) ? sql : sql + " AS " + alias;
	}

	/**
	 * 常量值 (字符串加引号并转义)
	 */
	protected String literal(Object value) {
		// Strings are wrapped in single quotes after inner quotes are doubled, so abc'd becomes
		// 'abc''d'. Any other object, number or null is written with String.valueOf, and null
		// gives the bare text null.
		return value instanceof String ? "'" + tDB_EscapeString((String) value) + "'" : String.valueOf(value);
	}

	/**
	 * 字段类型定义
	 */
	protected String fieldType(String type, int length, int decimal) {
		// A null type throws NullPointerException from the string switch. Any unlisted type,
		// including TIMESTAMP, falls to the default.
		switch (type) {
		case TSQLConstants.SMALLINT:
			return "SMALLINT";
		case TSQLConstants.NUMBER:
			return "DECIMAL(" + length + "," + decimal + ")";
		case TSQLConstants.CHAR:
			return "VARCHAR(" + length + ")";
		case TSQLConstants.BOLB:
			return "TEXT";
		case TSQLConstants.DATE:
			return "DATETIME";
		default:
			return "TIMESTAMP";
		}
	}

	@Override
	public String tDB_CondDateBetweenByString(String fieldName, String field1, String field2) {
		return fieldName + " >= " + tDB_ToDateByString(field1) + " AND " + fieldName + " <= "
				+ tDB_ToDateByString(field2);
	}

	@Override
	public String tDB_AlterTable(String tableName, List<String> fields) {
		return "ALTER TABLE " + tableName + " ADD (" + String.join(",", fields) + ")";
	}

	@Override
	public String tDB_ConstString2Unicode(String value) {
		return value;
	}

	@Override
	public String tDB_CreateTable(String tableName, List<String> columns, String cons, List<String> table) {
		// cons, when non-empty, goes inside the parentheses after the columns, and the table list
		// goes after them. Columns [id INT], cons PRIMARY KEY (id) and table [o1, o2] give CREATE
		// TABLE x (id INT,PRIMARY KEY (id)) o1 o2.
		String sql = "CREATE TABLE " + tableName + " (" + String.join(",", columns);
		if (cons != null && !cons.isEmpty()) {
			sql += "," + cons;
		}
		sql += ")";
		if (table != null && !table.isEmpty()) {
			sql += " " + String.join(" ", table);
		}
		return sql;
	}

	@Override
	public String tDB_DisplayDateField(String fieldName, String format) {
		// The second argument is used only as the column alias, not as a pattern. A null or empty
		// one leaves the expression without AS.
		return withAlias(tDB_GetDateFormatSql(fieldName, TSQLConstants.FARMAT_DATE), format);
	}

	@Override
	public String tDB_DisplayDateTimeField(String fieldName, String format) {
		return withAlias(tDB_GetDateFormatSql(fieldName, TSQLConstants.FARMAT_DATE_TIME), format);
	}

	@Override
	public String tDB_DropTable(String tableName) {
		return "DROP TABLE " + tableName;
	}

	@Override
	public String tDB_EqualNull(String paramName) {
		return paramName + " IS NULL";
	}

	@Override
	public String tDB_EscapeString(String value) {
		return value.replace("'", "''");
	}

	@Override
	public String tDB_GetFieldDefine(String fieldName, String type, int length, int decimal, String tagGuoup,
			boolean isEmpty) {
		return fieldName + " " + fieldType(type, length, decimal) + (isEmpty ? "" : " NOT NULL");
	}

	@Override
	public String tDB_LongText(String fld) {
		return fld;
	}

	@Override
	public String tDB_NotEqualNull(String paramName) {
		return paramName + " IS NOT NULL";
	}

	@Override
	public String tDB_SubString(String str, int startIndex, int length) {
		return "SUBSTRING(" + str + "," + startIndex + "," + length + ")";
	}

	@Override
	public String tDB_ToDateByNumber(int year, int month, int day, int hour) {
		String value = String.format("'%04d-%02d-%02d %02d'", year, month, day, hour);
		// Year, month, day and hour are zero-padded into one literal and parsed with the date
		// pattern plus the hour letter, which is %Y-%m-%d %H here.
		return toDate(value, datePattern(TSQLConstants.FARMAT_DATE) + " " + tDB_GetDateFormatHour());
	}

	@Override
	public String tDB_ToDateByString(String fieldName) {
		if ("CURRENT".equals(fieldName)) {
			return tDB_GetDate();
		}
		// Exactly eight digits, optionally followed by a space and more text, are read with the
		// compact %Y%m%d pattern; anything else uses the dashed pattern. A colon anywhere adds the
		// time part, so eight digits plus a time use %Y%m%d %H:%i:%s. A null fieldName throws
		// NullPointerException here.
		String format = fieldName.matches("\\d{8}( .+)?")
				? tDB_GetDateFormatYear() + tDB_GetDateFormatMonth() + tDB_GetDateFormatDay()
				: datePattern(TSQLConstants.FARMAT_DATE);
		if (fieldName.contains(":")) {
			format += " " + timePattern();
		}
		return toDate(literal(fieldName), format);
	}

	@Override
	public String tDB_GetDate() {
		return "NOW()";
	}

	@Override
	public String tDB_IsNull(String field1, String field2) {
		return "IFNULL(" + field1 + "," + field2 + ")";
	}

	@Override
	public String tDB_ProcParamLeft() {
		return "(";
	}

	@Override
	public String tDB_ProcParamRight() {
		return ")";
	}

	@Override
	public String tDB_ProcBegin() {
		return "";
	}

	@Override
	public String tDB_ProcEnd() {
		return "";
	}

	@Override
	public String tDB_ABS(String name) {
		return "ABS(" + name + ")";
	}

	@Override
	public String tDB_NotZero(String fieldName) {
		return "CASE WHEN " + fieldName + " = 0 THEN 1 ELSE " + fieldName + " END";
	}

	@Override
	public String tDB_Length(String value) {
		return "CHAR_LENGTH(" + value + ")";
	}

	@Override
	public String tDB_Trim(String value) {
		return "TRIM(" + value + ")";
	}

	@Override
	public String tDB_toUpper(String fieldName) {
		return "UPPER(" + fieldName + ")";
	}

	@Override
	public String tDB_LeftJoinOnConstant(String alias, Object field) {
		return alias + " = " + literal(field);
	}

	@Override
	public String tDB_TranslateStatement(String statement) {
		// Curly quotes become straight ones. Then SYSDATE, GETDATE() and NOW() in any letter case
		// become this dialect's tDB_GetDate text. quoteReplacement keeps any $ or backslash in
		// that text from being read as a group reference.
		return statement.replaceAll("[‘’]", "'").replaceAll("[“”]", "\"")
				.replaceAll("(?i)\\bSYSDATE\\b|\\bGETDATE\\(\\)|\\bNOW\\(\\)", Matcher.quoteReplacement(tDB_GetDate()));
	}

	@Override
	public String tDB_Concat(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			// Items are comma-joined through append(Object), so a null item becomes the text null
			// and no items give CONCAT().
			sb.append(sb.length() == 0 ? "" : ",").append(o);
		}
		return "CONCAT(" + sb + ")";
	}

	@Override
	public String tDB_Mod(String field, Integer src) {
		return "MOD(" + field + "," + src + ")";
	}

	@Override
	public String tDB_Int2String(String field) {
		return "CAST(" + field + " AS CHAR)";
	}

	@Override
	public String tDB_String2Int(String field) {
		return "CAST(" + field + " AS SIGNED)";
	}

	@Override
	public String tDB_MakeDateField(Integer year, Integer month, Integer day) {
		return toDate(String.format("'%04d-%02d-%02d'", year, month, day), TSQLConstants.FARMAT_DATE);
	}

	@Override
	public String isValidMergeDate(String fieldName) {
		return "(" + fieldName + " IS NOT NULL AND " + fieldName + " <> '')";
	}

	@Override
	public String tDB_ToDateByField(Integer field1, Integer field2, Integer field3) {
		// Fallbacks run in order, with null and 0 treated alike: a missing year gives the
		// hard-coded default date, a missing month gives January 1 of the year, and a missing day
		// becomes day 1.
		if (field1 == null || field1 == 0) {
			return tDB_MakeDateField(1970, 1, 1);
		}
		if (field2 == null || field2 == 0) {
			return tDB_MakeDateField(field1, 1, 1);
		}
		if (field3 == null || field3 == 0) {
			field3 = 1;
		}
		// LocalDate.of checks that the combination exists. Month 13 or day 30 in February throws
		// DateTimeException, and the result then falls back to January 1 of that year.
		try {
			LocalDate.of(field1, field2, field3);
		} catch (DateTimeException e) {
			return tDB_MakeDateField(field1, 1, 1);
		}
		return tDB_MakeDateField(field1, field2, field3);
	}

	@Override
	public String tDB_CombindFieldByNumberField(String fixedStringField, List<String> fields, String fixedString) {
		// The separator goes only between parts, never first. With fixedStringField p, fields [a,
		// b] and fixedString -, the result is CONCAT(p,'-',IFNULL(CAST(a AS
		// CHAR),''),'-',IFNULL(CAST(b AS CHAR),'')). fixedStringField is used as raw SQL, while
		// fixedString is quoted and escaped. Subclasses change only the concat, null and cast
		// syntax.
		List<Object> parts = new ArrayList<Object>();
		if (fixedStringField != null && !fixedStringField.isEmpty()) {
			parts.add(fixedStringField);
		}
		for (String field : fields) {
			if (!parts.isEmpty()) {
				parts.add("'" + tDB_EscapeString(fixedString) + "'");
			}
			parts.add(tDB_IsNull(tDB_Int2String(field), "''"));
		}
		return tDB_Concat(parts.toArray());
	}

	@Override
	public String tDB_DisplayYearField(String dbfield, String format) {
		// format is the separator between the parts: / gives %Y/%m/%d, which datePattern passes
		// through unchanged.
		return tDB_GetDateFormatSql(dbfield, tDB_GetDateFormatYear() + format + tDB_GetDateFormatMonth() + format
				+ tDB_GetDateFormatDay());
	}

	@Override
	public String tDB_DisplayYearMonthField(String dbfield, String format) {
		return tDB_GetDateFormatSql(dbfield, tDB_GetDateFormatYear() + format + tDB_GetDateFormatMonth());
	}

	@Override
	public String tDB_CreateDateDiffStr(Integer leaveyear, Integer leavemonth, Integer leaveday, Integer sysyear,
			Integer sysmonth, Integer sysday) {
		return tDB_DateDiff(tDB_MakeDateField(leaveyear, leavemonth, leaveday),
				tDB_MakeDateField(sysyear, sysmonth, sysday));
	}

	@Override
	public String TtDB_CombindDateFieldStr(String fieldName, Integer format1, Integer format2, Integer format3) {
		// Cuts the string into three consecutive pieces of lengths format1, format2 and format3,
		// using 1-based starts, and joins them with dashes. Lengths 4, 2, 2 read characters 1–4,
		// 5–6 and 7–8.
		return tDB_Concat(tDB_SubString(fieldName, 1, format1), "'-'", tDB_SubString(fieldName, 1 + format1, format2),
				"'-'", tDB_SubString(fieldName, 1 + format1 + format2, format3));
	}

	@Override
	public String tDB_DateDiff(String fieldname1, String fieldname2) {
		return "TIMESTAMPDIFF(YEAR," + fieldname1 + "," + fieldname2 + ")";
	}

	@Override
	public String tDB_DateAddDay(String fieldName, String num) {
		return "DATE_ADD(" + fieldName + ", INTERVAL " + num + " DAY)";
	}

	@Override
	public String tDB_GetYearFromDateField(String fieldName, Integer length) {
		return tDB_SubString(tDB_GetDateFormatSql(fieldName, tDB_GetDateFormatYear()), 1, length);
	}

	@Override
	public String tDB_GetQuarterFromDateField(String fieldName, Integer length) {
		return tDB_SubString("CONCAT(YEAR(" + fieldName + "),'-',QUARTER(" + fieldName + "))", 1, length);
	}

	@Override
	public String tDB_GetWeekFromDateField(String fieldName, Integer length) {
		return tDB_SubString(tDB_GetDateFormatSql(fieldName, "%Y-%u"), 1, length);
	}

	@Override
	public String tDB_GetMonthFromDateField(String fieldName, Integer length) {
		return tDB_SubString(tDB_GetDateFormatSql(fieldName, tDB_GetDateFormatYear() + "-" + tDB_GetDateFormatMonth()),
				1, length);
	}

	@Override
	public String tDB_GetDayFromDateField(String fieldName, Integer length) {
		return tDB_SubString(tDB_GetDateFormatSql(fieldName, TSQLConstants.FARMAT_DATE), 1, length);
	}

	@Override
	public String tDB_DateDiffByDay(String fieldname1, String fieldname2) {
		// DATEDIFF subtracts its second argument from its first, so the names are swapped to give
		// fieldname2 minus fieldname1 in days, the same order as the other dialects.
		return "DATEDIFF(" + fieldname2 + "," + fieldname1 + ")";
	}

	@Override
	public String tDB_DateDiffBySecond(String fieldname1, String fieldname2) {
		return "TIMESTAMPDIFF(SECOND," + fieldname1 + "," + fieldname2 + ")";
	}

	@Override
	public String tDB_GetPageSql(String strSQL, int nPageSize, int nPageIndex) {
		// nPageIndex is 1-based and must be at least 1 for a non-negative offset: page 3 of size
		// 10 gives LIMIT 20,10.
		return strSQL + " LIMIT " + (nPageIndex - 1) * nPageSize + "," + nPageSize;
	}

	@Override
	public String tDB_GetDateFormatSql(String fieldname, String format) {
		return "DATE_FORMAT(" + fieldname + ",'" + datePattern(format) + "')";
	}

	@Override
	public String tDB_GetDateFormatSql(String fieldname, String format, int type) {
		// TSQL_SELECT formats the value as text; every other statement type parses the text into a
		// date through toDate instead.
		if (type == TSQLConstants.TSQL_SELECT) {
			return tDB_GetDateFormatSql(fieldname, format);
		}
		return toDate(fieldname, format);
	}

	@Override
	public String tDB_GetDateFormatYear() {
		return "%Y";
	}

	@Override
	public String tDB_GetDateFormatMonth() {
		return "%m";
	}

	@Override
	public String tDB_GetDateFormatDay() {
		return "%d";
	}

	@Override
	public String tDB_GetDateFormatHour() {
		return "%H";
	}

	@Override
	public String tDB_GetDateFormatMinute() {
		return "%i";
	}

	@Override
	public String tDB_GetDateFormatSecond() {
		return "%s";
	}

	@Override
	public String tDB_GetKeywordField(String field, String tableName, String aliasName) {
		// The name is upper-cased and matched against the DBKeyword constants, and a match is
		// quoted with tDB_GetDBKeyword (backticks here). A non-empty alias wins over the table
		// name as prefix. A null field throws NullPointerException.
		if (EnumUtils.isValidEnum(TSQLConstants.DBKeyword.class, field.toUpperCase())) {
			field = tDB_GetDBKeyword(field);
		}
		if (aliasName != null && !aliasName.isEmpty()) {
			return aliasName + "." + field;
		}
		if (tableName != null && !tableName.isEmpty()) {
			return tableName + "." + field;
		}
		return field;
	}

	@Override
	public String tDB_GetKeywordField(String field, String tableName) {
		return tDB_GetKeywordField(field, tableName, null);
	}

	@Override
	public String tDB_GetKeywordField(String field) {
		return tDB_GetKeywordField(field, null, null);
	}

	@Override
	public String tDB_GetGroupConcatSql(String field, String str) {
		return "GROUP_CONCAT(" + field + ") AS " + str;
	}

	@Override
	public String tDB_GetGroupConcatSql(String field, String vtable, String alias) {
		// Ignores vtable and delegates to the two-argument form with the alias; the SQL Server
		// class overrides this to build a subquery over vtable.
		return tDB_GetGroupConcatSql(field, alias);
	}

	@Override
	public String tDB_GetNow() {
		return "CURRENT_TIMESTAMP";
	}

	@Override
	public String tDB_GetNumbericType() {
		// Returns a full column definition, including NOT NULL and AUTO_INCREMENT, not just a
		// type.
		return "INT NOT NULL AUTO_INCREMENT";
	}

	@Override
	public String tDB_GetCastsql(String field, int lengthScale) {
		return "CAST(" + field + " AS DECIMAL(" + lengthScale + "))";
	}

	@Override
	public String tDB_GetDBKeyword(String keyword) {
		return "`" + keyword + "`";
	}

	@Override
	public String tDB_GetOrderSql(String field) {
		return "ORDER BY " + field;
	}

	@Override
	public String tDB_DateDaySub(String fieldName, String days) {
		return "DATE_SUB(" + fieldName + ", INTERVAL " + days + " DAY)";
	}
}
