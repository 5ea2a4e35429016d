/*
 * Builds SQL text for SELECT, INSERT, UPDATE and DELETE statements by gathering fragments in
 * string fields and filling them into per-type templates at the end. Callers register tables with
 * table(), then add select fields, join conditions, WHERE conditions, grouping and ordering, and
 * finally call sqlGen, insertSQLGen, updateSQLGen or deleteSQLGen to match the type given to the
 * constructor or init. Most builder methods return 0 on success and a small positive code on
 * misuse. Database-specific choices (row limits, optimizer hint, keyword quoting, backslash
 * handling) depend on Constants.DB_TYPE. String literals go through the shared DatabaseFunctions
 * instance for escaping.
 */
package com.gardatia.framework.database.sql;

import com.gardatia.framework.database.exception.SqlGenerateExcepiton;
import com.gardatia.framework.database.sql.func.DatabaseFunctions;
import com.gardatia.framework.database.util.Constants;
import com.gardatia.framework.database.util.StringUtils;
import com.gardatia.framework.database.util.TSQLConstants;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.EnumUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSQLStmt {
	private static final Logger logger = LoggerFactory.getLogger(TSQLStmt.class);
	private boolean isSelectCount = false;
	/**
	 * Registration order matters: index 0 becomes the FROM table and every later entry is rendered
	 * as a JOIN. join() therefore requires the parent table to come first.
	 */
	private List<TSQLTable> tblArray;// table 定义
	/**
	 * Holds the SELECT list, the UPDATE SET list or the INSERT column list, depending on oprType.
	 */
	private String oprStr;
	private int oprType;// 0＝select; 1=update; 2=insert; 3=delete
	/**
	 * Templates keyed by statement type; each "%s@__@" marker is filled by replaceFirst in
	 * left-to-right order.
	 */
	private Map<String, String> oprToken;
	/**
	 * Holds the WHERE conditions joined by " AND ". For INSERT statements it holds the VALUES list
	 * instead, built by _InsertRow in the same order as the columns in oprStr.
	 */
	private String condStr;
	private String groupStr;
	private String havingStr;
	private String orderStr;
	/**
	 * Row limit; a negative value means no limit.
	 */
	private int rsSizeHint;
	private boolean isDistinct;// 去重
	private boolean isHintFirstRows;// FIRST_ROWS 提示
	/**
	 * Maps each selected output name to the table alias it came from, or to "" when the field was
	 * given a different alias. addTblName2FldName uses it to qualify ORDER BY keys.
	 */
	private Map<String, String> sortTableAlias = new HashMap<String, String>();

	/**
	 * One DatabaseFunctions instance shared by all statements; it supplies the dialect-specific
	 * escaping, date and substring SQL.
	 */
	public static DatabaseFunctions dbbase = DatabaseFunctions.getInstance();
	/**
	 * Copied once at class load. The methods below read Constants.DB_TYPE directly, not this copy.
	 */
	public static int dbType = Constants.DB_TYPE;

	/**
	 * Any type outside the open range between TSQL_SELECT and TSQL_MAX falls back to TSQL_SELECT.
	 */
	public TSQLStmt(int type) {
		tblArray = new ArrayList<TSQLTable>();
		oprType = ((type > TSQLConstants.TSQL_SELECT) && (type < TSQLConstants.TSQL_MAX)) ? (type) : (TSQLConstants.TSQL_SELECT);
		oprStr = "";
		condStr = "";
		groupStr = "";
		havingStr = "";
		orderStr = "";
		rsSizeHint = -1;
		isDistinct = false;
		isSelectCount = false;
		oprToken = new HashMap<String, String>();
		// In the SELECT template the markers take, in order: DISTINCT/TOP/hint, the select list,
		// the FROM/JOIN text and the WHERE text.
		oprToken.put("TSQL_SELECT", "SELECT %s@__@ %s@__@ \nFROM %s@__@ \nWHERE %s@__@\n");
		oprToken.put("TSQL_UPDATE", "UPDATE %s@__@ \nSET %s@__@ \nWHERE %s@__@\n");
		oprToken.put("TSQL_INSERT", "INSERT INTO %s@__@ (%s@__@) VALUES (%s@__@) \n");
		oprToken.put("TSQL_DELETE", "DELETE FROM %s@__@%s@__@ \nWHERE %s@__@\n");
	}

	/**
	 * Resets every builder field so the object can be reused for a new statement. The oprToken
	 * templates are kept, and table aliases recorded for sorting are cleared.
	 */
	public void init(int type) {
		tblArray = new ArrayList<TSQLTable>();
		oprType = ((type > TSQLConstants.TSQL_SELECT) && (type < TSQLConstants.TSQL_MAX)) ? (type) : (TSQLConstants.TSQL_SELECT);
		oprStr = "";
		condStr = "";
		groupStr = "";
		havingStr = "";
		orderStr = "";
		rsSizeHint = -1;
		isSelectCount = false;
		isDistinct = false;
		isHintFirstRows = false;
		sortTableAlias.clear();
	}
	
	/** 是否有表名称 */
	public boolean isEmpty() {
		return (tblArray != null && !tblArray.isEmpty());
	}
	
	/**
	 * Only sqlGen reads this value. MSSQL gets TOP n, Oracle gets an outer ROWNUM wrapper and
	 * MySQL gets LIMIT n; other database types get no limit.
	 */
	public void SetSizeLimitHint(int num) {
		rsSizeHint = num;
	}

	public void setDistinct() {
		isDistinct = true;
	}
	
	public boolean getDistinct(){
		return isDistinct;
	}
	
	public void setHintFirstRows() {
		isHintFirstRows = true;
	}

	/**
	 * Assembles the SELECT in this order: FROM plus JOIN ... ON text from tblArray, then WHERE
	 * from condStr, then the template fill, then GROUP BY, HAVING, ORDER BY and the row limit.
	 * Example: tables t1 a and t2 b joined on a.id=b.aid, select a.name, cond a.x=1 gives "SELECT
	 * a.name \nFROM t1 a INNER JOIN t2 b ON a.id=b.aid \nWHERE (a.x=1)\n". It returns "" and logs
	 * an error when the statement is not a SELECT or has no table.
	 */
	public String sqlGen() {
		
		// In count mode the select list is replaced by count(1), so an empty oprStr and the type
		// check are both skipped.
		if (!isSelectCount && (oprStr == null || oprStr.equals("") || oprType != TSQLConstants.TSQL_SELECT)) {
			logger.error("语句生成类型错误，请确定语句类型为 : TSQL_SELECT");
			return "";
		}
		if (tblArray == null || tblArray.isEmpty()) {
			logger.error("Stmt 中无数据表");
			return "";
		}

		String ownerStr = "";
		String alias;// 表别名
		String name;// 表真实名称
		String tblMaster;// 主表别名
		List<TSQLJoin> joins;

		StringBuffer joinStr = new StringBuffer();
		StringBuffer tmpStr;
		StringBuffer fromStr = new StringBuffer();
		TSQLJoin join;
		TSQLTable tbll, tbli;

		// for each table do
		tbll = tblArray.get(0);
		alias = tbll.getAlias();
		// The first table has no ON clause. Conditions that target it are written to condStr by
		// leftJoinVal and joinVal instead.
		fromStr.append(tbll.getName());
		fromStr.append(" ");
		fromStr.append(alias);

		// Each later table contributes " LEFT OUTER JOIN" or " INNER JOIN", then "name alias ON ",
		// then its join entries joined by " AND ".
		for (int i = 1; i < tblArray.size(); i++) {
			boolean joinFrom = false;
			tbli = tblArray.get(i);
			tblMaster = tbli.getTblMaster();
			alias = tbli.getAlias();
			name = tbli.getName();
			joins = tbli.getJoins();
			if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE) {
				joinFrom = false;
			}
			// The join kind is set per table; only join() with "LEFT" marks a table as
			// left-joined.
			if (tbli.isJoinLeft()) {
				joinStr.append(" LEFT OUTER JOIN ");
			} else {
				joinStr.append(" INNER JOIN ");
			}

			if (joinFrom) {
				fromStr.append(",");
				fromStr.append(name);
				fromStr.append(" ");
				fromStr.append(alias);
			} else {
				joinStr.append(name);
				joinStr.append(" ");
				joinStr.append(alias);
				joinStr.append(" ON ");
			}

			tmpStr = new StringBuffer();
			// Each join entry takes one of three shapes: an empty parent field gives alias.fld opr
			// val; an empty field gives master.pfld opr pval; otherwise it is master.pfld opr
			// alias.fld. Here master is the alias stored by join() as this table's tblMaster.
			for (int j = 0; j < joins.size(); j++) {
				join = joins.get(j);

				// String values are escaped and quoted here, and the quoted form is written back
				// into the join entry through setVal.
				if (join.getPfld().equals("")) {
					if (join.isStrVal()) {
						String val = dbbase.tDB_EscapeString(join.getVal().toString());
						val = dbbase.tDB_ConstString2Unicode("'" + val + "'");
						join.setVal(val);
					}
					String opr = join.getOpr();
					if (joinFrom && tbll.isJoinLeft()) {
						opr = "(+)" + opr;
					}
					tmpStr.append(alias);
					tmpStr.append(".");
					tmpStr.append(join.getFld());
					tmpStr.append(opr);
					tmpStr.append(join.getVal());
					if (j != (joins.size() - 1)) {
						tmpStr.append(" AND ");
					}
				} else if (join.getFld().equals("")) {
					// The same quoting as the first branch, applied to the parent-side value and
					// written back through setPval.
					if (join.isStrVal()) {
						String val = dbbase.tDB_EscapeString(join.getPval().toString());
						val = dbbase.tDB_ConstString2Unicode("'" + val + "'");
						join.setPval(val);
					}
					tmpStr.append(tblMaster);
					tmpStr.append(".");
					tmpStr.append(join.getPfld());
					tmpStr.append(join.getOpr());
					tmpStr.append(join.getPval());

					if (j != (joins.size() - 1)) {
						tmpStr.append(" AND ");
					}
				} else {
					// Field-to-field comparison, such as a.id=b.aid, where a is the master alias
					// and b is this table's alias.
					tmpStr.append(tblMaster);
					tmpStr.append(".");
					tmpStr.append(join.getPfld());
					tmpStr.append(join.getOpr());
					tmpStr.append(alias);
					tmpStr.append(".");
					tmpStr.append(join.getFld());
					if (joinFrom && tbll.isJoinLeft()) {
						tmpStr.append("(+)");
					}

					if (j != (joins.size() - 1)) {
						tmpStr.append(" AND ");
					}
				}
			}
			if (tmpStr != null && tmpStr.length() > 0) {
				tmpStr.substring(0, tmpStr.length() - 5);
			}

			if (joinFrom) {
				if (ownerStr != null && !ownerStr.isEmpty())
					ownerStr += " AND ";
				ownerStr += "(" + tmpStr.toString() + ")";
			} else {
				joinStr.append(tmpStr);
			}

		}

		// Puts "firstTable alias" in front of the accumulated JOIN clauses to form the complete
		// FROM text.
		joinStr.insert(0, fromStr);

		// ownerStr becomes the WHERE body; with no conditions it stays empty and the WHERE keyword
		// is removed below.
		if (condStr != null && !condStr.isEmpty()) {
			if (ownerStr != null && !ownerStr.isEmpty()) {
				ownerStr += " AND ";
			}
			ownerStr = ownerStr + condStr + "";
		}

		String toplimit = "";
		if (isDistinct) {
			toplimit = "DISTINCT ";
		}

		// For MSSQL, a limit of 10 with DISTINCT gives "DISTINCT TOP 10" in the first marker.
		if (Constants.DB_TYPE == TSQLConstants.DB_MSSQL) {// 支持 TOP
			if (rsSizeHint >= 0) {
				toplimit = toplimit + "TOP " + rsSizeHint;
			}
		} else if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE) {
			if (isHintFirstRows) {
				toplimit = toplimit + "/*+FIRST_ROWS  */";
			}
		}

		String tmpl = oprToken.get("TSQL_SELECT");
		// With no conditions, the whole template is lower-cased so that "where" can be removed, so
		// SELECT and FROM also come out in lower case.
		if (ownerStr != null && ownerStr.equals("")) {
			tmpl = tmpl.toLowerCase().replace("where", "");
		}
		// The first marker receives DISTINCT/TOP/hint text, which is empty for a plain select and
		// leaves two spaces after SELECT.
		String str = tmpl.replaceFirst("%s@__@", toplimit);// SELECT %s@__@

		// Count mode ignores the collected select list but keeps the joins and conditions.
		if (isSelectCount) {
			str = str.replaceFirst("%s@__@", "count(1)");
		} else {
			str = str.replaceFirst("%s@__@", Matcher.quoteReplacement(oprStr));// select 内容
		}
		// Each backslash is doubled before quoteReplacement makes the text literal, so every
		// backslash in the join text appears twice in the output.
		str = str.replaceFirst("%s@__@", Matcher.quoteReplacement(joinStr.toString().replace("\\", "\\\\")));

		// 转义反斜杠，避免 replaceFirst 替换出错
		ownerStr = Matcher.quoteReplacement(ownerStr.replace("\\", "\\\\"));
		str = str.replaceFirst("%s@__@", ownerStr);

		// GROUP BY, HAVING and ORDER BY are appended after the filled template, so they follow the
		// WHERE line.
		if (groupStr != null && !groupStr.equals("")) {
			str = str + "GROUP BY " + groupStr + " \n";
		}

		if (havingStr != null && !havingStr.equals("")) {
			str = str + "HAVING " + havingStr + " \n";
		}

		if (orderStr.trim() != null && !orderStr.trim().equals("")) {
			str = str + "ORDER BY " + orderStr;
		}
		// Oracle limits rows by wrapping the finished query, including its ORDER BY, in an outer
		// SELECT filtered on ROWNUM.
		if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE) {
			if (rsSizeHint >= 0) {
				str = "SELECT * FROM (" + str + ") WHERE ROWNUM<=" + rsSizeHint;
			}
		}

		// MySQL appends LIMIT after ORDER BY.
		if (Constants.DB_TYPE == TSQLConstants.DB_MYSQL) {
			if (rsSizeHint >= 0) {
				str = str + " LIMIT " + rsSizeHint;
			}	
		}
		return str;
	}

	/**
	 * Builds "INSERT INTO table (columns) VALUES (values)" from oprStr (columns) and condStr
	 * (values), which _InsertRow fills in parallel. It requires type TSQL_INSERT, at least one
	 * column and exactly one table; otherwise it logs and returns "". The escaped text is stored
	 * back into oprStr and condStr.
	 */
	public String insertSQLGen() {

		if ((oprStr == null || oprStr.isEmpty()) || oprType != TSQLConstants.TSQL_INSERT) {
			logger.error("语句生成类型错误，请确定语句类型为 : TSQL_INSERT");
			return "";
		}
		// An INSERT needs exactly one table; table() also refuses a second table for non-SELECT
		// types.
		if (tblArray.size() != 1) {
			logger.error("插入语句必须只能有一张数据表");
			return "";
		}

		String tbls = tblArray.get(0).getName();
		String sql = oprToken.get("TSQL_INSERT");
		sql = sql.replaceFirst("%s@__@", tbls);

		// fields
		oprStr = StringUtils.escapeString(oprStr);

		// values
		if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE || Constants.DB_TYPE == TSQLConstants.DB_KINGBASEES){
			// replaceFirst below reads a backslash in its replacement as an escape, so each pair
			// collapses to one. Provided escapeString leaves backslashes alone, Oracle and
			// KingbaseES end up with one backslash per input backslash and other databases with
			// two.
			condStr = StringUtils.escapeString(condStr.replace("\\", "\\\\"));
		}
		else{
			condStr = StringUtils.escapeString(condStr.replace("\\", "\\\\\\\\"));
		}
		// The column list fills the second marker and the values list the third.
		sql = sql.replaceFirst("%s@__@", oprStr);
		sql = sql.replaceFirst("%s@__@", condStr);

		return sql;
	}

	/**
	 * Requires type TSQL_UPDATE, a non-empty SET list built by the update* methods, and exactly
	 * one table. The actual assembly is done by _dealSQLGen.
	 */
	public String updateSQLGen() {

		if ((oprStr == null || oprStr.isEmpty()) || oprType != TSQLConstants.TSQL_UPDATE) {
			logger.error("语句生成类型错误，请确定语句类型为 : TSQL_UPDATE");
			return "";
		}
		if (tblArray.size() != 1) {
			logger.error("修改语句必须只能有一张数据表");
			return "";
		}

		return _dealSQLGen();
	}

	/**
	 * Unlike the UPDATE path, an empty oprStr is allowed here, because the DELETE template's
	 * second marker directly follows the table name and is normally empty.
	 */
	public String deleteSQLGen() {

		if ((oprType != TSQLConstants.TSQL_DELETE)) {
			logger.error("语句生成类型错误，请确定语句类型为 : TSQL_DELETE . 当前操作类型为 [" + oprType + "]");
			return "";
		}
		if (tblArray.size() != 1) {
			logger.error("删除语句必须只能有一张数据表");
			return "";
		}

		return _dealSQLGen();
	}

	/**
	 * Returns 1, without adding anything, when a second table is added to a non-SELECT statement.
	 */
	public int table(String tblName, String tblAlias) {
		if (tblArray.size() > 0 && oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("当前语句生成类型只能包含一张数据表. 语句类型为 [ " + oprType + "");
			return 1;
		}

		// An empty or null alias defaults to the table name, so findTable matches by either.
		if ((tblAlias == null)||(tblAlias.equals(""))) {
			tblAlias = tblName;
		}

		// A duplicate alias is only logged; the table is still added, and findTable will keep
		// returning the earlier entry.
		if ((tblAlias != null) && !tblAlias.isEmpty()) {
			int i = findTable(tblAlias);
			if (i >= 0) {
				logger.error("该表 [" + tblName + "] 的别名 [" + tblAlias + "] 与以前定义的表的别名重复");
			}
		}
		TSQLTable tab = new TSQLTable(tblName, tblAlias);
		tblArray.add(tab);

		return 0;
	}

	/**
	 * Appends "alias.field" or "alias.field AS fldAlias" to the select list. It returns 1 for a
	 * non-SELECT statement, 2 for an empty field and 3 for an unknown table.
	 */
	public int select(String tblName, String fldName, String fldAlias) {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("非 TSQL_SELECT 语句使用 select. oprType=" + oprType);
			return 1;
		}

		if (fldName == null || fldName.equals("")) {
			logger.error("fldName 为空, 表名为 : " + tblName);
			return 2;
		}

		// For Oracle and KingbaseES, a field whose upper-cased name is a constant of DBKeyword is
		// upper-cased and wrapped in double quotes.
		if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE || Constants.DB_TYPE == TSQLConstants.DB_KINGBASEES) {
			if (EnumUtils.isValidEnum(TSQLConstants.DBKeyword.class, fldName.toUpperCase())) {// 是否为关键字
				fldName = "\"" + fldName.toUpperCase() + "\"";
			}
		}

		int i = findTable(tblName);
		String tbl = "";
		String fname = "";
		if (i < 0) {
			logger.error("不能从表 [" + tblName + "] 中找到字段 [" + fldName + "]");
			return 3;
		} else {
			tbl += tblArray.get(i).getAlias();
			// An alias equal to the field name is dropped. A real alias is recorded with "" in
			// sortTableAlias so ORDER BY keeps it unqualified, while a plain field is recorded
			// with its table alias.
			if (fldAlias != null && !fldAlias.equals("") && !fldName.equals(fldAlias)) {
				/** field_name as field_alias */
				fname = fldName + " AS " + fldAlias;
				sortTableAlias.put(fldAlias, "");
			} else {
				/** field */
				fname += fldName;
				sortTableAlias.put(fldName, tbl);
			}

			// The table alias is never empty here (table() defaults it to the name), so the "."
			// separator is always added.
			if ((oprStr != null) && !oprStr.equals("")) {
				oprStr += ("," + tbl + (tbl != null && !tbl.equals("") ? "." : "") + fname);
			} else {
				oprStr += (tbl + (tbl != null && !tbl.equals("") ? "." : "") + fname);
			}
		}
		return 0;
	}

	/**
	 * Like select(), but the qualified field is passed through tDB_LongText. The return codes for
	 * a wrong type and an empty field carry no log message.
	 */
	public int selectText(String tblName, String fldName, String fldAlias) {

		if (oprType != TSQLConstants.TSQL_SELECT) {
			return 1;
		}

		if ((fldName == null) || fldName.equals("")) {
			return 2;
		}

		if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE || Constants.DB_TYPE == TSQLConstants.DB_KINGBASEES) {
			if (EnumUtils.isValidEnum(TSQLConstants.DBKeyword.class, fldName.toUpperCase())) {// 是否为关键字
				fldName = "\"" + fldName.toUpperCase() + "\"";
			}
		}

		String tbl = "";
		int i = findTable(tblName);
		if (i < 0) {
			logger.error("不能从表 [" + tblName + "] 中找到字段 [" + fldName + "]");
			return 3;
		} else {
			tbl = tblArray.get(i).getAlias();
			if ((oprStr != null) && !oprStr.equals("")) {
				oprStr += ",";
			}
			// tDB_LongText receives "alias.field" with any keyword quoting already applied.
			oprStr += dbbase.tDB_LongText(tbl + "." + fldName);

			if ((fldAlias != null) && !fldAlias.isEmpty() && !fldName.trim().equals(fldAlias.trim())) {
				oprStr += (" AS " + fldAlias);
			}
			// The alias comparison here ignores case, unlike the AS check above, which trims both
			// sides instead. So an alias differing from the field only by case is recorded with
			// the table alias but still emitted with AS.
			if (fldAlias != null && !fldAlias.isEmpty()) {
				if (fldName != null && !fldName.isEmpty() && !fldName.toUpperCase().equals(fldAlias.toUpperCase())) {
					sortTableAlias.put(fldAlias, "");
				} else {
					sortTableAlias.put(fldAlias, tbl);
				}

			} else {
				sortTableAlias.put(fldName, tbl);
			}
		}

		return 0;
	}

	/**
	 * Appends a raw SQL expression, with an optional AS alias, to the select list. The expression
	 * is not qualified, quoted or recorded for sorting.
	 */
	public int selectString(String sStr, String fldAlias) {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			return 1;
		}

		if ((sStr == null) || sStr.isEmpty()) {
			return 2;
		}

		if (oprStr != null && !oprStr.isEmpty()) {
			oprStr += ",";
		}
		oprStr += sStr;

		if ((fldAlias != null) && !fldAlias.isEmpty()) {
			oprStr += (" AS " + fldAlias);
		}

		return 0;
	}


	/**
	 * Selects the dialect's substring of alias.field using the from and len arguments as given. It
	 * returns 3 and logs when the table is unknown.
	 */
	public int selectSubString(String tblName, String fldName, int from, int len, String fldAlias) {
		String tbl;
		if (oprType != TSQLConstants.TSQL_SELECT) {
			return 1;
		}

		if ((fldName == null) || fldName.isEmpty()) {
			return 2;
		}

		tbl = "";
		int i = findTable(tblName);
		if (i >= 0) {
			tbl = tblArray.get(i).getAlias();
			if ((oprStr != null) && !oprStr.isEmpty()) {
				oprStr += ",";
			}
			if ((tbl != null) && !tbl.isEmpty()) {
				fldName = tbl + "." + fldName;
			}
			
			// fldName already carries the table prefix at this point.
			oprStr += dbbase.tDB_SubString(fldName, from, len);
			if ((fldAlias != null) && !fldAlias.isEmpty()) {
				oprStr += (" AS " + fldAlias);
			}
			
			return 0;
		} else {
			logger.error("SelectSubString()不能从表" + tblName + "中找到字段" + fldName);
			return 3;
		}
	}

	/**
	 * Appends a dialect-formatted datetime column through tDB_DisplayDateTimeField. It validates
	 * tblName, not dateFld, for emptiness.
	 */
	public int selectDateTime(String tblName, String dateFld, String fldAlias) {

		if (oprType != TSQLConstants.TSQL_SELECT) {
			return 1;
		}

		if ((tblName == null) || tblName.isEmpty()) {
			return 2;
		}

		String tbl = "";
		int i = findTable(tblName);
		if (i >= 0) {
			tbl = tblArray.get(i).getAlias();
			if ((oprStr != null) && !oprStr.isEmpty()) {
				oprStr += ",";
			}
			// Only an empty alias defaults to the field name; a null alias is passed on as null
			// and also recorded under a null key in sortTableAlias.
			if ((fldAlias != null) && fldAlias.equals("")) {
				fldAlias = dateFld;
			}

			if ((tbl != null) && !tbl.isEmpty()) {
				dateFld = tbl + "." + dateFld;
			}

			oprStr = oprStr + dbbase.tDB_DisplayDateTimeField(dateFld, fldAlias);

			// The output name is recorded with the table alias, so addTblName2FldName will qualify
			// it as alias.outputName.
			sortTableAlias.put(fldAlias, tbl);

			return 0;
		} else {
			logger.error("SelectDateTime()不能从表" + tblName + "中找到字段" + fldAlias);
			return 3;
		}
	}

	/**
	 * Like selectDateTime, but it also treats a null alias as missing and does not record the
	 * column for sorting.
	 */
	public int selectDate(String tblName, String dateFld, String fldAlias) {

		if (oprType != TSQLConstants.TSQL_SELECT) {
			return 1;
		}

		if ((tblName == null) || tblName.isEmpty()) {
			return 2;
		}

		String tbl = "";
		int i = findTable(tblName);
		if (i >= 0) {
			tbl = tblArray.get(i).getAlias();
			if ((oprStr != null) && !oprStr.isEmpty()) {
				oprStr += ",";
			}
			if ((fldAlias == null) || fldAlias.equals("")) {
				fldAlias = dateFld;
			}

			if ((tbl != null) && !tbl.isEmpty()) {
				dateFld = tbl + "." + dateFld;
			}
			oprStr += dbbase.tDB_DisplayDateField(dateFld, fldAlias);
			return 0;
		} else {
			logger.error("SelectDate()不能从表" + tblName + "中找到字段" + fldAlias);
			return 3;
		}
	}

	/**
	 * Appends "fld=value" to the SET list. A null Integer becomes the text "null" through
	 * String.valueOf, which sets the column to NULL; the BigDecimal, Double and Long overloads
	 * behave the same way.
	 */
	public int updateNum(String fld, Integer val) {
		_UpdateFld(fld, String.valueOf(val));
		return 0;
	}

	public int updateNum(String fld, BigDecimal val) {
		_UpdateFld(fld, String.valueOf(val));
		return 0;
	}

	public int updateNum(String fld, Double val) {
		_UpdateFld(fld, String.valueOf(val));
		return 0;
	}

	public int updateNum(String fld, Long val) {
		_UpdateFld(fld, String.valueOf(val));
		return 0;
	}

	/**
	 * _UpdateFld writes "fld=null" for a null value.
	 */
	public int updateNull(String fld) {
		_UpdateFld(fld, null);
		return 0;
	}

	/**
	 * The value is escaped, quoted and passed through tDB_ConstString2Unicode. A null value is
	 * stored as an empty string, not NULL.
	 */
	public int updateStr(String fld, String val) {
		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		if (val == null)
			val = "";
		val = "'" + dbbase.tDB_EscapeString(val) + "'";
		val = dbbase.tDB_ConstString2Unicode(val);
		_UpdateFld(fld, val);
		return 0;
	}

	/**
	 * The value is escaped but not quoted, so it enters the SET list as a bare expression.
	 */
	public int updateClob(String fld, String val) {
		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		if (val == null)
			val = "";
		val = dbbase.tDB_EscapeString(val);
		
		_UpdateFld(fld, val);
		
		return 0;
	}

	/**
	 * An empty or null value is replaced by the text CURRENT before the field check, and both go
	 * through tDB_ToDateByString.
	 */
	public int updateDate(String fld, String val) {
		if (val == null || val.isEmpty()) {
			val = "CURRENT";
		}

		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}
		String str = dbbase.tDB_ToDateByString(val);
		_UpdateFld(fld, str);
		return 0;
	}

	/**
	 * Appends a raw "col=expr" fragment to the SET list, using the same " , " separator as
	 * _UpdateFld but with no keyword quoting.
	 */
	public void updateString(String str) {

		if (oprStr != null && !oprStr.isEmpty()) {
			oprStr += " , ";
		}
		oprStr += str;
	}

	/**
	 * Adds a column/value pair through _InsertRow; a null number becomes the text "null" as in
	 * updateNum.
	 */
	public int insertNum(String fld, Integer val) {
		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		_InsertRow(fld, String.valueOf(val));
		return 0;
	}

	public int insertNum(String fld, Long val) {
		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		_InsertRow(fld, String.valueOf(val));
		return 0;
	}

	public int insertNum(String fld, BigDecimal val) {
		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		_InsertRow(fld, String.valueOf(val));
		return 0;
	}

	/**
	 * Quotes the value the same way as updateStr; a null value is stored as ''.
	 */
	public int insertStr(String fld, String val) {
		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		if (val == null)
			val = "";
		val = "'" + dbbase.tDB_EscapeString(val) + "'";
		val = dbbase.tDB_ConstString2Unicode(val);
		_InsertRow(fld, val);
		return 0;
	}

	/**
	 * The value is escaped but not quoted, so it is inserted as a bare expression.
	 */
	public int insertClob(String fld, String val) {
		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		if (val == null)
			val = "";
		val = dbbase.tDB_EscapeString(val);
		_InsertRow(fld, val);

		return 0;
	}

	/**
	 * An empty value means CURRENT; the exact text "NULL" adds nothing and returns 0, which leaves
	 * the column out of the INSERT entirely.
	 */
	public int insertDate(String fld, String val) {
		if (val == null || val.isEmpty()) {
			val = "CURRENT";
		} else {
			if ("NULL".equals(val))// 忽略传入的 null 值

			{
				return 0;
			}
		}
		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		String str = dbbase.tDB_ToDateByString(val);
		_InsertRow(fld, str);

		return 0;
	}

	/**
	 * The value is inserted raw, without escaping or quoting. A null value becomes an empty slot
	 * in the VALUES list.
	 */
	public int insertString(String fld, String val) {

		if (val == null)
			val = "";

		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		_InsertRow(fld, val);

		return 0;
	}

	/**
	 * Adds an ON entry to tbl2's join list comparing tbl1.fld1 with tbl2.fld2. joinType "LEFT"
	 * marks tbl2 as a left outer join with "=". The operators >, <, >=, <= and <> are used as
	 * given, and anything else, including null, means "=".
	 */
	public int join(String tbl1, String fld1, String tbl2, String fld2, String joinType) {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			return 1;
		}

		int i1 = findTable(tbl1);
		int i2 = findTable(tbl2);

		if ((i1 < 0) || (i2 < 0)) {
			logger.error("不能将 [" + tbl1 + "." + fld1 + "] 和 [" + tbl2 + "." + fld2 + "] 建立关联，某个表不存在. ");
			return 2;
		}

		// tbl2 must come at or after tbl1 in tblArray, because sqlGen renders tables in order and
		// tbl2's ON clause may only reference tables already named.
		if (i2 < i1) {
			logger.error("表的放置顺序错误 [" + tbl1 + "] 需要在 [" + tbl2 + "] 之前");
			return 3;
		}

		tbl1 = tblArray.get(i1).getAlias();
		tbl2 = tblArray.get(i2).getAlias();

		// A table with no master gets tbl1's alias as master, and sqlGen uses it for parent-side
		// fields. If a LEFT join targets a table already mastered by another alias, tbl1 receives
		// tbl2 as its master instead.
		if ((tblArray.get(i2).getTblMaster() != null) && !tblArray.get(i2).getTblMaster().isEmpty()) {
			if (joinType != null) {
				if (joinType.equals("LEFT")) {
					if (!tblArray.get(i2).getTblMaster().equals(tbl1)) {
						tblArray.get(i1).setTblMaster(tbl2);
					}
				}
			}
		} else {
			tblArray.get(i2).setTblMaster(tbl1);
		}

		if (joinType != null) {
			if (joinType.equals("LEFT")) {
				tblArray.get(i2).setJoinLeft(true);
				tblArray.get(i2).addJoin(fld1, "", fld2, "", false, "=");
			} else if (joinType.equals(">") || joinType.equals("<") || joinType.equals(">=") || joinType.equals("<=")
					|| joinType.equals("<>")) {
				tblArray.get(i2).addJoin(fld1, "", fld2, "", false, joinType);
			} else {
				tblArray.get(i2).addJoin(fld1, "", fld2, "", false, "=");
			}
		} else {
			tblArray.get(i2).addJoin(fld1, "", fld2, "", false, "=");
		}

		return 0;
	}

	//@param 参数说明: escape:是否转义
	public int leftJoinVal(String tbl, String fld, Object val, boolean escape, String opr) {
		// Adds a field-to-value condition on tbl. For the FROM table (index 0) it goes to the
		// WHERE clause, because that table has no ON clause; for any other table it becomes part
		// of the table's ON clause. The opr argument defaults to "=".
		if (oprType != TSQLConstants.TSQL_SELECT) {
			return 1;
		}

		if (opr == null || opr.equals("")) {
			opr = "=";
		}

		int i = findTable(tbl);
		if (i < 0) {
			logger.error("左连接错误. [" + tbl + "] 表不存在.");
			return 2;
		}
		if (fld == null || fld.isEmpty()) {
			logger.error("左连接错误. [" + tbl + "." + fld + "] 连接字段为空");
			return 2;
		}
		// With escape set, the value is escaped, quoted and converted, as in sqlGen's own quoting
		// of join values.
		if (i == 0) {
			if (escape) {
				val = dbbase.tDB_EscapeString(val.toString());
				val = "'" + val + "'";
				val = dbbase.tDB_ConstString2Unicode(val.toString());
			}

			if (condStr != null && !condStr.isEmpty()) {
				condStr += " AND ";
			}
			condStr += "(" + tblArray.get(i).getAlias() + "." + fld + opr + val + ")";
		} else {
			// The entry has empty parent fields, so sqlGen renders it as alias.fld opr val and
			// quotes the value there when escape is set.
			tblArray.get(i).addJoin("", "", fld, val, escape, opr);
		}

		return 0;
	}

	/**
	 * Adds a condition on the master table's field pfld to tbl's ON clause, rendered as
	 * master.pfld opr pval. Unlike leftJoinVal it has no default operator, and it does not divert
	 * index 0 to the WHERE clause.
	 */
	public int leftJoinValOnParent(String tbl, String pfld, String pval, boolean escape, String opr) {

		if (oprType != TSQLConstants.TSQL_SELECT) {
			return 1;
		}

		int i = findTable(tbl);
		if (i < 0) {
			logger.error("左连接错误. [" + tbl + "] 表不存在.");
			return 2;
		}

		if (pfld == null || pfld.isEmpty()) {
			logger.error("左连接错误. [" + tbl + "." + pfld + "] 连接字段为空");
			return 2;
		}

		tblArray.get(i).addJoin(pfld, pval, "", "", escape, opr);

		return 0;
	}

	//@param 参数说明: isEscape:是否转义
	public int joinVal(String tbl, String fld, String val, boolean isEscape, String opr) {
		// Same behavior as leftJoinVal for a String value. It only adds a condition and does not
		// change whether tbl is joined LEFT or INNER.
		if (opr == null || opr.isEmpty()) {
			opr = "=";
		}

		if (oprType != TSQLConstants.TSQL_SELECT) {
			return 1;
		}

		int i = findTable(tbl);
		if ((i < 0) || (fld == null || fld.isEmpty())) {
			logger.error("JoinVal()数值的左连接错误，" + tbl + "." + fld + "表不存在！");
			return 2;
		}

		if (i == 0) {
			if (isEscape) {
				val = dbbase.tDB_EscapeString(val);
				val = "'" + val + "'";
				val = dbbase.tDB_ConstString2Unicode(val);
			}

			if ((condStr != null) && !condStr.isEmpty()) {
				condStr += " AND ";
			}
			condStr = condStr + "(" + tblArray.get(i).getAlias() + "." + fld + opr + val + ")";
		} else {
			tblArray.get(i).addJoin("", "", fld, val, isEscape, opr);
		}

		return 0;
	}

	/**
	 * Appends "(field opr value)" to condStr using operator codes. "=S", "<S", ">S", "<>S", "<=S"
	 * and ">=S" compare quoted strings; LIKE and NOTLIKE wrap the value as '%v%'; LIKELEFT gives
	 * 'v%' and LIKERIGHT gives '%v'; IN wraps the raw list in parentheses; "!=" and any other
	 * operator require a numeric value. Example: cond("t1","age",30,">") yields "(a.age>30)".
	 */
	public int cond(String tbl, String fld, Object val, String opr) {
		
		if (opr == null || opr.isEmpty()) {
			opr = "=";
		}
		
		if (fld == null || fld.isEmpty()) {
			return 1;
		}

		// For UPDATE and DELETE the field stays unqualified, because those statements have one
		// table and their templates use the bare table name.
		if (oprType == TSQLConstants.TSQL_SELECT) {
			int i = findTable(tbl);
			if (i < 0) {
				logger.error("连接错误. [" + tbl + "] 表不存在.");
				return 2;
			}

			if (fld == null || fld.isEmpty()) {
				logger.error("连接错误. [" + tbl + "." + fld + "] 连接字段为空");
				return 2;
			}

			tbl = tblArray.get(i).getAlias();
			fld = tbl + "." + fld;
		}

		// The trailing S only selects string handling and is stripped, so "=S" with bob gives
		// a.name='bob' before Unicode conversion.
		if (opr.equals("=S") || opr.equals("<S") || opr.equals(">S") || opr.equals("<>S") || opr.equals("<=S")
				|| opr.equals(">=S")) {

			opr = opr.substring(0, opr.length() - 1);
			val = "'" + dbbase.tDB_EscapeString(val.toString()) + "'";
			val = dbbase.tDB_ConstString2Unicode(val.toString());

		} else if (opr.equals("LIKE")) {
			opr = " LIKE ";
			val = "'%" + dbbase.tDB_EscapeString(val.toString()) + "%'";
			val = dbbase.tDB_ConstString2Unicode(val.toString());

		} else if (opr.equals("NOTLIKE")) {
			opr = " NOT LIKE ";
			val = "'%" + dbbase.tDB_EscapeString(val.toString()) + "%'";
			val = dbbase.tDB_ConstString2Unicode(val.toString());

		} else if (opr.equals("LIKELEFT")) {
			opr = " LIKE ";
			val = "'" + dbbase.tDB_EscapeString(val.toString()) + "%'";
			val = dbbase.tDB_ConstString2Unicode(val.toString());

		} else if (opr.equals("LIKERIGHT")) {
			opr = " LIKE ";
			val = "'%" + dbbase.tDB_EscapeString(val.toString()) + "'";
			val = dbbase.tDB_ConstString2Unicode(val.toString());

		} else if (opr.equals("IN")) {
			// The list text is used as given, without escaping, so the caller must supply
			// already-quoted items such as 'x','y'.
			opr = " IN ";
			val = "" + val;
			// 使用()形式括住列表项来表达
			val = "(" + val + ")";
		} else if (opr.equals("!=")) {
			// Values that do not match digits with an optional fraction are replaced by 0: "12.5"
			// is kept, while "-3" or "abc" become 0.
			opr = " <> ";
			// 非数值则置为 0
			String pattern = "[0-9]+(.[0-9]+)?";
			if (!Pattern.matches(pattern, val.toString())) {
				val = "0";
			}
		} else {
			// 非数值则置为 0
			String pattern = "[0-9]+(.[0-9]+)?";
			// The operator is used as given, with no spaces added, for example "(a.age>=18)".
			if (!Pattern.matches(pattern, val.toString())) {
				val = "0";
			}
		}

		if ((condStr != null) && !condStr.isEmpty()) {
			condStr += " AND ";
		}

		// Every condition is parenthesized and joined with AND, so cond, condString, condEqualNull
		// and the others can be mixed freely.
		condStr += ("(" + fld + opr + val + ")");

		return 0;
	}

	/**
	 * Appends the dialect's IS NULL test from tDB_EqualNull; for SELECT statements the field is
	 * qualified with the table alias.
	 */
	public int condEqualNull(String tbl, String fld) {
		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		if (oprType == TSQLConstants.TSQL_SELECT) {

			int i = findTable(tbl);
			if (i < 0) {
				logger.error("[" + tbl + "] 表不存在.");
				return 2;
			}

			if (fld == null || fld.isEmpty()) {
				logger.error("[" + tbl + "." + fld + "] 条件字段为空");
				return 2;
			}

			tbl = tblArray.get(i).getAlias();
			fld = tbl + "." + fld;
		}

		if ((condStr != null) && !condStr.isEmpty()) {
			condStr += " AND ";
		}
		condStr += ("(" + dbbase.tDB_EqualNull(fld) + ")");

		return 0;
	}

	/**
	 * Appends the dialect's NOT NULL test from tDB_NotEqualNull, with the same table lookup as
	 * condEqualNull.
	 */
	public int condNotEqualNull(String tbl, String fld) {
		if ((fld == null) || fld.isEmpty()) {
			return 1;
		}

		if (oprType == TSQLConstants.TSQL_SELECT) {

			int i = findTable(tbl);
			if (i < 0) {
				logger.error("[" + tbl + "] 表不存在.");
				return 2;
			}

			if (fld == null || fld.isEmpty()) {
				logger.error("[" + tbl + "." + fld + "] 条件字段为空");
				return 2;
			}

			tbl = tblArray.get(i).getAlias();
			fld = tbl + "." + fld;
		}

		if ((condStr != null) && !condStr.isEmpty()) {
			condStr += " AND ";
		}
		condStr += ("(" + dbbase.tDB_NotEqualNull(fld) + ")");

		return 0;
	}

	/** OR型条件语句组 List方式 */
	public int condOR(Map<String, List<String>> tableMap) throws Exception {
		// Expects four parallel lists under the keys tbl, fld, val and opr. Entry i forms one
		// comparison using the same operator codes as cond, and all entries are ORed together.
		// Missing keys, unequal sizes or empty lists throw SqlGenerateExcepiton.
		if (tableMap.containsKey("tbl") && tableMap.containsKey("fld")
				&& tableMap.containsKey("val") && tableMap.containsKey("opr")) {
			List<String> tableList = tableMap.get("tbl");
			List<String> fieldList = tableMap.get("fld");
			List<String> valList = tableMap.get("val");
			List<String> oprList = tableMap.get("opr");
			// Example: tbl=[t1,t1], fld=[a,b], val=[1,2], opr=[=,=] gives "(x.a=1) OR (x.b=2)",
			// where x is t1's alias.
			if ((tableList.size() != fieldList.size()) || (tableList.size() != valList.size())
					|| (tableList.size() != oprList.size())) {
				throw new SqlGenerateExcepiton(
						"Condition segment[tbl/fld/val/oper] size is no equal, ParamIn=" + tableMap);
			}

			// 循环累加条件
			if (tableList.isEmpty()) {
				throw new SqlGenerateExcepiton(
						"Condition segment[tbl/fld/val/oper] size can't be zero, ParamIn=" + tableMap);
			}
			StringBuffer orCondGroupSb = new StringBuffer();// 一组条件

			for (int i = 0; i < tableList.size(); i++) {
				// 查找表
				int j = findTable(tableList.get(i));
				// An entry whose table is unknown is logged and left out of the group; the rest
				// still apply.
				if (j < 0) {
					logger.error("[" + tableList.get(i) + "] 表不存在.");
					continue;
				}
				String tbl = tblArray.get(j).getAlias();
				String fld = tbl + "." + fieldList.get(i);
				String val = valList.get(i);
				String opr = oprList.get(i);

				if (opr.equals("=S") || opr.equals("<S") || opr.equals(">S") || opr.equals("<>S") || opr.equals("<=S")
						|| opr.equals(">=S")) {

					opr = opr.substring(0, opr.length() - 1);
					val = "'" + dbbase.tDB_EscapeString(val) + "'";
					val = dbbase.tDB_ConstString2Unicode(val);

				} else if (opr.equals("LIKE")) {
					opr = " LIKE ";
					val = "'%" + dbbase.tDB_EscapeString(val) + "%'";
					val = dbbase.tDB_ConstString2Unicode(val);

				} else if (opr.equals("NOTLIKE")) {
					opr = " NOT LIKE ";
					val = "'%" + dbbase.tDB_EscapeString(val) + "%'";
					val = dbbase.tDB_ConstString2Unicode(val);

				} else if (opr.equals("LIKELEFT")) {
					opr = " LIKE ";
					val = "'" + dbbase.tDB_EscapeString(val) + "%'";
					val = dbbase.tDB_ConstString2Unicode(val);

				} else if (opr.equals("LIKERIGHT")) {
					opr = " LIKE ";
					val = "'%" + dbbase.tDB_EscapeString(val) + "'";
					val = dbbase.tDB_ConstString2Unicode(val);

				} else if (opr.equals("IN")) {
					opr = " IN ";
					val = "" + val;
					val = "(" + val + ")";
				} else if (opr.equals("!=")) {
					opr = " <> ";
					// 非数值则置为 0
					String pattern = "[0-9]+(.[0-9]+)?";
					if (!Pattern.matches(pattern, val)) {
						val = "0";
					}
				} else {
					// 非数值则置为 0
					String pattern = "[0-9]+(.[0-9]+)?";
					if (!Pattern.matches(pattern, val)) {
						val = "0";
					}
				}
				// " OR " goes before each entry after the first.
				if (orCondGroupSb.length() != 0) {
					orCondGroupSb.append(" OR ");
				}
				orCondGroupSb.append("(");
				orCondGroupSb.append(fld);
				orCondGroupSb.append(opr);
				orCondGroupSb.append(val);
				orCondGroupSb.append(")");
			}

			// 连接
			boolean hasOtherCond = false;
			// When other conditions exist, the OR group is wrapped as " AND (...)" so it does not
			// mix with the earlier ANDs; otherwise it is stored bare.
			if ((condStr != null) && !condStr.isEmpty()) {
				condStr += " AND (";
				hasOtherCond = true;
			}
			condStr += orCondGroupSb.toString();
			if (hasOtherCond)
				condStr += ")";
			return 0;
		} else {
			throw new SqlGenerateExcepiton("Condition segment[tbl/fld/val/oper] can't be null, ParamIn=" + tableMap);
		}
	}

	/**
	 * Like cond, but str is a raw left-hand expression used without any table lookup or
	 * qualification.
	 */
	public int condString(String str, String val, String opr) {
		if (opr == null || opr.isEmpty()) {
			opr = "=";
		}

		if (str == null || str.isEmpty()) {
			return 1;
		}

		// Same operator codes and value handling as cond.
		if (opr.equals("=S") || opr.equals("<S") || opr.equals(">S") || opr.equals("<>S") || opr.equals("<=S")
				|| opr.equals(">=S")) {

			opr = opr.substring(0, opr.length() - 1);
			val = "'" + dbbase.tDB_EscapeString(val) + "'";
			val = dbbase.tDB_ConstString2Unicode(val);

		} else if (opr.equals("LIKE")) {
			opr = " LIKE ";
			val = "'%" + dbbase.tDB_EscapeString(val) + "%'";
			val = dbbase.tDB_ConstString2Unicode(val);

		}
		// 模糊匹配不包含
		else if (opr.equals("NOTLIKE")) {
			opr = " NOT LIKE ";
			val = "'%" + dbbase.tDB_EscapeString(val) + "%'";
			val = dbbase.tDB_ConstString2Unicode(val);

		}
		// 模糊匹配左部分
		else if (opr.equals("LIKELEFT")) {
			opr = " LIKE ";
			val = "'" + dbbase.tDB_EscapeString(val) + "%'";
			val = dbbase.tDB_ConstString2Unicode(val);
		}
		// 模糊匹配右部分
		else if (opr.equals("LIKERIGHT")) {
			opr = " LIKE ";
			val = "'%" + dbbase.tDB_EscapeString(val) + "'";
			val = dbbase.tDB_ConstString2Unicode(val);
		} else if (opr.equals("IN")) {
			opr = " IN ";
			val = "" + val;
			// 使用()形式括住列表项来表达
			val = "(" + val + ")";
		} else if (opr.equals("!=")) {
			opr = " <> ";
			// 非数值则置为 0
			String pattern = "[0-9]+(.[0-9]+)?";
			if (!Pattern.matches(pattern, val)) {
				val = "0";
			}
		} else {
			// 非数值则置为 0
			String pattern = "[0-9]+(.[0-9]+)?";
			if (!Pattern.matches(pattern, val)) {
				val = "0";
			}
		}

		if ((condStr != null) && !condStr.isEmpty()) {
			condStr += " AND ";
		}

		condStr += ("(" + str + opr + val + ")");

		return 0;
	}

	/**
	 * Appends a raw condition in parentheses; a null or empty string is ignored, and the method
	 * always returns 0.
	 */
	public int condSpecialString(String str) {
		if (str != null && !str.isEmpty()) {
			if ((condStr != null) && !condStr.isEmpty()) {
				condStr += " AND ";
			}

			condStr += ("(" + str + ")");
		}

		return 0;
	}

	/**
	 * Compares the dialect substring of the field with a quoted string value, using opr as given.
	 * The value is always escaped and quoted, whatever the operator.
	 */
	public int condSubString(String tbl, String fld, int from, int len, String val, String opr) {
		if (opr == null || opr.isEmpty()) {
			opr = "=";
		}

		if (oprType == TSQLConstants.TSQL_SELECT) {
			int i = findTable(tbl);
			if ((i < 0) || (fld == null || fld.isEmpty())) {
				logger.error("不能找到" + tbl + "." + fld);
				return 1;
			}
			tbl = tblArray.get(i).getAlias();
			fld = tbl + "." + fld;
		}

		// For SELECT statements, the field passed to tDB_SubString is already qualified with the
		// table alias.
		fld = dbbase.tDB_SubString(fld, from, len);

		if ((condStr != null) && !condStr.isEmpty()) {
			condStr += " AND ";
		}

		val = "'" + dbbase.tDB_EscapeString(val) + "'";
		val = dbbase.tDB_ConstString2Unicode(val);
		condStr += ("(" + fld + opr + val + ")");

		return 0;
	}

	/**
	 * Qualifies the field for SELECT statements, then delegates to condCompBetween, which inserts
	 * both bounds unquoted.
	 */
	public int condBetween(String tbl, String fld, String val1, String val2) {

		if (oprType == TSQLConstants.TSQL_SELECT) {
			int i = findTable(tbl);
			if ((i < 0) || (fld == null || fld.isEmpty())) {
				logger.error("不能找到" + tbl + "." + fld);
				return 1;
			}
			tbl = tblArray.get(i).getAlias();
			fld = tbl + "." + fld;
		}

		condCompBetween(fld, val1, val2);

		return 0;
	}

	/**
	 * Each numeric bound becomes its own inclusive comparison, so one missing bound still filters
	 * on the other. Example: val1 "10" and val2 "" give "(a.f >= 10)".
	 */
	public int condNumBetween(String tbl, String fld, String val1, String val2) {
		if (oprType == TSQLConstants.TSQL_SELECT) {
			int i = findTable(tbl);
			if ((i < 0) || (fld == null || fld.isEmpty())) {
				logger.error("不能找到" + tbl + "." + fld);
				return 1;
			}
			tbl = tblArray.get(i).getAlias();
			fld = tbl + "." + fld;
		}

		// Bounds must be digits with an optional fraction, so negative numbers are treated as
		// absent.
		String pattern = "[0-9]+(.[0-9]+)?";
		boolean b1 = (val1 != null && !val1.isEmpty() && Pattern.matches(pattern, val1));
		boolean b2 = (val2 != null && !val2.isEmpty() && Pattern.matches(pattern, val2));
		// Returns -1 and adds nothing when neither bound is numeric.
		if (!b1 && !b2) {
			return -1;
		}

		if (b1) {
			if ((condStr != null) && !condStr.isEmpty()) {
				condStr += " AND ";
			}
			condStr += "(" + fld + " >= " + val1 + ")";
		}

		if (b2) {
			if ((condStr != null) && !condStr.isEmpty()) {
				condStr += " AND ";
			}

			condStr += "(" + fld + " <= " + val2 + ")";
		}

		return 0;
	}

	/**
	 * Both bounds are inserted verbatim, so string or date bounds must already be quoted or
	 * converted by the caller.
	 */
	public int condCompBetween(String str, String val1, String val2) {
		if ((condStr != null) && !condStr.isEmpty()) {
			condStr += " AND ";
		}
		condStr += ("(" + str + " BETWEEN " + val1 + " AND " + val2 + ")");

		return 0;
	}

	/**
	 * Filters a date field on a range given as year, month and day numbers; the closing 0 or 1
	 * argument of tDB_ToDateByNumber marks the start and end bound. Each side counts as given only
	 * when "y-m-d" matches four year digits and one or two digits for month and day.
	 */
	public int condDateBetween(String tbl, String datefld, int valy, int valm, int vald, int valy1, int valm1,
			int vald1) {

		if (oprType == TSQLConstants.TSQL_SELECT) {
			int i = findTable(tbl);
			if ((i < 0) || (datefld == null || datefld.isEmpty())) {
				logger.error("不能找到" + tbl + "." + datefld);
				return 1;
			}
			tbl = tblArray.get(i).getAlias();
			datefld = tbl + "." + datefld;
		}

		if ((condStr != null) && !condStr.isEmpty()) {
			condStr += " AND ";
		}

		// A year with other than four digits, such as 99 or a negative year, fails the pattern and
		// that bound is treated as absent.
		Pattern p = Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2}$");
		Matcher match = p.matcher(valy + "-" + valm + "-" + vald);
		Calendar ca = Calendar.getInstance();
		int maxYear = ca.getMaximum(Calendar.YEAR);
		int minYear = ca.getMinimum(Calendar.YEAR);
		if (!match.matches() && (valy >= minYear) && (valy <= maxYear)) {
			if (valm > 0 && valm < 13) {
				vald = 1;
			} else {
				valm = 1;
				vald = 1;
			}
		}
		Matcher match1 = p.matcher(valy1 + "-" + valm1 + "-" + vald1);
		if (!match1.matches() && (valy1 >= minYear) && (valy1 <= maxYear)) {
			if (valm1 > 0 && valm1 < 13) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
					Date date = sdf.parse(valy1 + "-" + valm1 + "-01");
					ca.setTime(date);
				} catch (Exception e) {
				}
				vald1 = ca.getActualMaximum(Calendar.DATE);
			} else {
				valm1 = 12;
				vald1 = 31;
			}
		}

		// Both bounds give BETWEEN; only a start gives >=; only an end gives a strict <. Unlike
		// the other cond methods, the result is not wrapped in parentheses.
		if (match.matches() && match1.matches()) {
			condStr += (" " + datefld + " BETWEEN " + dbbase.tDB_ToDateByNumber(valy, valm, vald, 0) + " AND "
					+ dbbase.tDB_ToDateByNumber(valy1, valm1, vald1, 1));
		} else if (match.matches()) {
			condStr += (" " + datefld + " >= " + dbbase.tDB_ToDateByNumber(valy, valm, vald, 0));
		} else if (match1.matches()) {
			condStr += (" " + datefld + " < " + dbbase.tDB_ToDateByNumber(valy1, valm1, vald1, 1));
		} else {
			// With no usable bound, " 1=1 " fills the slot left after the " AND " already
			// appended.
			condStr += " 1=1 ";
		}

		return 0;
	}

	/**
	 * The inverse of condDateBetween: it keeps rows before the start or after the end, using the
	 * same rule for which bounds count as given.
	 */
	public int condDateExclude(String tbl, String datefld, int valy, int valm, int vald, int valy1, int valm1,
			int vald1) {

		if (oprType == TSQLConstants.TSQL_SELECT) {
			int i = findTable(tbl);
			if ((i < 0) || (datefld == null || datefld.isEmpty())) {
				logger.error("不能找到" + tbl + "." + datefld);
				return 1;
			}
			tbl = tblArray.get(i).getAlias();
			datefld = tbl + "." + datefld;
		}

		if ((condStr != null) && !condStr.isEmpty()) {
			condStr += " AND ";
		}

		Pattern p = Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2}$");
		Matcher match = p.matcher(valy + "-" + valm + "-" + vald);
		Calendar ca = Calendar.getInstance();
		int maxYear = ca.getMaximum(Calendar.YEAR);
		int minYear = ca.getMinimum(Calendar.YEAR);
		if (!match.matches() && (valy >= minYear) && (valy <= maxYear)) {
			if (valm > 0 && valm < 13) {
				vald = 1;
			} else {
				valm = 1;
				vald = 1;
			}
		}
		Matcher match1 = p.matcher(valy1 + "-" + valm1 + "-" + vald1);
		if (!match1.matches() && (valy1 >= minYear) && (valy1 <= maxYear)) {
			if (valm1 > 0 && valm1 < 13) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
					Date date = sdf.parse(valy1 + "-" + valm1 + "-01");
					ca.setTime(date);
				} catch (Exception e) {
				}
				vald1 = ca.getActualMaximum(Calendar.DATE);
			} else {
				valm1 = 12;
				vald1 = 31;
			}
		}

		// With both bounds the two tests are ORed inside parentheses, so the surrounding ANDs
		// still bind correctly.
		if (match.matches() && match1.matches()) {
			condStr += (" ( " + datefld + " < " + dbbase.tDB_ToDateByNumber(valy, valm, vald, 0) + " OR " + datefld
					+ " > " + dbbase.tDB_ToDateByNumber(valy1, valm1, vald1, 1) + " ) ");
		} else if (match.matches()) {
			condStr += (" " + datefld + " < " + dbbase.tDB_ToDateByNumber(valy, valm, vald, 0));
		} else if (match1.matches()) {
			condStr += (" " + datefld + " > " + dbbase.tDB_ToDateByNumber(valy1, valm1, vald1, 1));
		} else {
			condStr += " 1=1 ";
		}

		return 0;
	}

	/**
	 * Builds a date range from strings converted by tDB_ToDateByString. A missing start or end
	 * drops that side, and both missing gives " 1=1 ".
	 */
	public int condDateBetweenByString(String tbl, String datefld, String startDate, String endDate) {

		if (oprType == TSQLConstants.TSQL_SELECT) {
			int i = findTable(tbl);
			if ((i < 0) || (datefld == null || datefld.isEmpty())) {
				logger.error("不能找到" + tbl + "." + datefld);
				return 1;
			}
			tbl = tblArray.get(i).getAlias();
			datefld = tbl + "." + datefld;
		}

		if ((condStr != null) && !condStr.isEmpty())
			condStr += " AND ";
		// A value of at most ten characters is taken as date-only and extended to 23:59:59, so the
		// end day is included.
		if ((endDate != null) && !endDate.isEmpty() && (endDate.length() <= 10))
			endDate = endDate + " 23:59:59";

		if ((startDate == null || startDate.isEmpty()) && (endDate == null || endDate.isEmpty())) {
			condStr += " 1=1 ";
		} else if ((startDate == null || startDate.isEmpty()) && !(endDate == null || endDate.isEmpty())) {
			condStr += (" " + datefld + " <= " + dbbase.tDB_ToDateByString(endDate));
		} else if (!(startDate == null || startDate.isEmpty()) && (endDate == null || endDate.isEmpty())) {
			condStr += (" " + datefld + " >= " + dbbase.tDB_ToDateByString(startDate));
		} else {
			condStr += (" " + datefld + " BETWEEN " + dbbase.tDB_ToDateByString(startDate) + " AND "
					+ dbbase.tDB_ToDateByString(endDate));
		}

		return 0;
	}

	/**
	 * Qualifies the field for SELECT statements, then delegates to condCompInByArr.
	 */
	public int condInByArr(String tbl, String fld, List<?> arr) {

		if (oprType == TSQLConstants.TSQL_SELECT) {
			int i = findTable(tbl);
			if ((i < 0) || (fld == null || fld.isEmpty())) {
				logger.error("不能找到" + tbl + "." + fld);
				return 1;
			}

			tbl = tblArray.get(i).getAlias();
			fld = tbl + "." + fld;
		}

		condCompInByArr(fld, arr);

		return 0;
	}

	/**
	 * Appends "(expr IN ('v1','v2',...))", with every element converted by toString, escaped and
	 * quoted. A null or empty list is logged, returns -1 and adds nothing. Example: [1, 2] gives
	 * "(a.id IN ('1','2'))".
	 */
	public int condCompInByArr(String str, List<?> arr) {
		// 计算List中字符串的格式(
		if (arr == null || arr.isEmpty()) {
			logger.error("不能使用空List");
			return -1;
		}
		if ((condStr != null) && !condStr.isEmpty()) {
			condStr += " AND ";
		}
		condStr += ("(" + str + " IN (");
		StringBuffer sb = new StringBuffer();
		// A comma is added after every element except the last.
		for (int i = 0; i < arr.size(); i++) {
			sb.append("'" + dbbase.tDB_EscapeString(arr.get(i).toString()) + "'");
			if (i == arr.size() - 1) {

			} else {
				sb.append(",");
			}
		}
		condStr = condStr + sb.toString() + "))";
		return 0;
	}

	/**
	 * Appends " EXISTS (subquery)" without parentheses around the whole test; the subquery text is
	 * used raw.
	 */
	public int condExists(String str) {
		if ((condStr != null) && !condStr.isEmpty())
			condStr += " AND ";
		condStr += (" EXISTS (" + str + ")");
		return 0;
	}

	/**
	 * Appends alias.field to the GROUP BY list, with the same keyword quoting as select().
	 */
	public int groupBy(String tbl, String fld) {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("不能分组没有TSQL_SELECT标志");
			return 1;
		}

		int i = findTable(tbl);
		if (i < 0 || (fld == null || fld.isEmpty())) {
			logger.error("不能按照" + tbl + "." + fld + "分组，表不存在");
			return 2;
		}

		if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE || Constants.DB_TYPE == TSQLConstants.DB_KINGBASEES) {
			if (EnumUtils.isValidEnum(TSQLConstants.DBKeyword.class, fld.toUpperCase())) {// 是否为关键字
				fld = "\"" + fld.toUpperCase() + "\"";
			}
		}

		tbl = tblArray.get(i).getAlias();
		if (groupStr != null && !groupStr.isEmpty()) {
			groupStr += ",";
		}
		groupStr += (tbl + "." + fld);

		return 0;
	}

	/**
	 * Appends a raw expression to the GROUP BY list.
	 */
	public int groupByComp(String str) {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("不能分组没有TSQL_SELECT标志");
			return 1;
		}

		if (str == null || str.isEmpty()) {
			return 2;
		}

		if (groupStr != null && !groupStr.isEmpty()) {
			groupStr += ",";
		}
		groupStr += (str);

		return 0;
	}

	/**
	 * Each HAVING expression is parenthesized and joined with AND.
	 */
	public int having(String str) {
		if ((str == null) || str.isEmpty()) {
			return 1;
		}

		if (havingStr != null && !havingStr.isEmpty()) {
			havingStr += " AND ";
		}

		havingStr = havingStr + "(" + str + ")";

		return 0;
	}

	/**
	 * Appends " alias.field order" to the ORDER BY list. The field is skipped when its text
	 * already occurs anywhere in orderStr. The order text is used as given.
	 */
	public int orderBy(String tbl, String fld, String order) {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("不能排序没有TSQL_SELECT标志");
			return 1;
		}

		int i = findTable(tbl);
		if (i < 0 || (fld == null || fld.isEmpty())) {
			logger.error("不能按照" + tbl + "." + fld + "排序，表不存在");
			return 2;
		}

		if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE || Constants.DB_TYPE == TSQLConstants.DB_KINGBASEES) {
			if (EnumUtils.isValidEnum(TSQLConstants.DBKeyword.class, fld.toUpperCase())) {// 是否为关键字
				fld = "\"" + fld.toUpperCase() + "\"";
			}
		}

		tbl = tblArray.get(i).getAlias();
		String str = tbl + "." + fld;

		// This is a substring test, so an earlier "a.id2" also makes "a.id" count as present.
		if (orderStr.contains(str)) {
			return 0;
		}

		if (orderStr != null && !orderStr.isEmpty()) {
			orderStr += ",";
		}
		orderStr += (" " + str + " " + order);

		return 0;
	}

	/** 排序支持传入map */
	public int orderByList(Map<String, String> arr_sort) {
		// Appends each map key with its direction, in the map's iteration order. Keys are used
		// raw, and any key whose text already appears in orderStr is skipped.
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("不能排序没有TSQL_SELECT标志");
			return 1;
		}

		if ((arr_sort == null) || arr_sort.isEmpty()) {
			return 2;
		}
		Set<String> keySet = arr_sort.keySet();
		for (String key : keySet) {
			if (orderStr.contains(key)) {
				continue;
			}

			if (orderStr != null && !orderStr.isEmpty()) {
				orderStr += ",";
			}
			orderStr += (" " + key + " " + arr_sort.get(key));

		}
		return 0;
	}

	/**
	 * Appends a raw ORDER BY expression with ASC as the default direction, skipping it when its
	 * text already occurs in orderStr.
	 */
	public int orderByString(String str, String ord) {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("不能排序没有TSQL_SELECT标志");
			return 1;
		}

		if ((str == null) || str.isEmpty()) {
			return 2;
		}

		if ((orderStr != null) && !orderStr.isEmpty()) {
			if (orderStr.contains(str)) {
				return 0;
			}
		}

		if (ord == null || ord.isEmpty()) {
			ord = "ASC";
		}

		if (orderStr != null && !orderStr.isEmpty()) {
			orderStr += ",";
		}

		orderStr += (" " + str + " " + ord);

		return 0;
	}

	/**
	 * Removes all registered tables but keeps every other fragment, so conditions that name old
	 * aliases remain in condStr.
	 */
	public int clearTable() {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("不能清空没有TSQL_SELECT的table字段");
			return 1;
		}

		tblArray.clear();
		return 0;
	}

	/**
	 * Also resets the row limit and DISTINCT, which sqlGen renders next to the select list, but
	 * leaves count mode unchanged.
	 */
	public int clearSelectField() {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("c不能清空没有TSQL_SELECT的select字段");
			return 1;
		}
		rsSizeHint = -1;
		isDistinct = false;
		oprStr = "";
		return 0;
	}

	public int clearOrderField() {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("不能清空没有TSQL_SELECT的排序条件");
			return 1;
		}

		orderStr = "";
		return 0;
	}

	public int clearGroupField() {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("不能清空没有TSQL_SELECT的分组条件");
			return 1;
		}

		groupStr = "";
		return 0;
	}

	public int clearHavingField() {
		if (oprType != TSQLConstants.TSQL_SELECT) {
			logger.error("不能清空没有TSQL_SELECT的having字段");
			return 1;
		}

		havingStr = "";
		return 0;
	}

	/**
	 * Shared tail of updateSQLGen and deleteSQLGen. It fills the table name, oprStr and the WHERE
	 * text into the template for oprType. Example for UPDATE: "UPDATE t1 \nSET name='x' \nWHERE
	 * (id=5)\n" before escapeString. For DELETE, oprStr normally stays empty, giving "DELETE FROM
	 * t1 \nWHERE (id=5)\n".
	 */
	private String _dealSQLGen() {

		String ownerStr = "";
		String sqlType = "";

		// ownerStr always starts empty here, so the result is just condStr followed by a newline.
		if (condStr != null && !condStr.isEmpty()) {
			if (ownerStr != null && !ownerStr.isEmpty()) {
				ownerStr += " AND ";
			}
			ownerStr = ownerStr + condStr + "\n";
		}

		// With no conditions the WHERE becomes "(1=1)", so the statement applies to every row of
		// the table.
		if (ownerStr == null || ownerStr.isEmpty()) {
			ownerStr = ownerStr + "(1=1)";
		}

		if (oprType == TSQLConstants.TSQL_SELECT) {
			sqlType = sqlType + "TSQL_SELECT";
		} else if (oprType == TSQLConstants.TSQL_INSERT) {
			sqlType = sqlType + "TSQL_INSERT";
		} else if (oprType == TSQLConstants.TSQL_UPDATE) {
			sqlType = sqlType + "TSQL_UPDATE";
		} else if (oprType == TSQLConstants.TSQL_DELETE) {
			sqlType = sqlType + "TSQL_DELETE";
		}
		// The real table name is used, not the alias, which is why cond leaves fields unqualified
		// for non-SELECT statements.
		String tbls = tblArray.get(0).getName();
		String sql = oprToken.get(sqlType);
		sql = sql.replaceFirst("%s@__@", tbls);

		// fields
		if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE || Constants.DB_TYPE == TSQLConstants.DB_KINGBASEES){
			// The same backslash pre-doubling as in insertSQLGen, applied to the SET list. The
			// WHERE text below is not doubled first.
			oprStr = StringUtils.escapeString(oprStr.replace("\\", "\\\\"));
		}else{
			oprStr = StringUtils.escapeString(oprStr.replace("\\", "\\\\\\\\"));
		
		}
		// conditions
		ownerStr = StringUtils.escapeString(ownerStr);

		// The SET list, or the empty DELETE middle marker, takes the second marker and the WHERE
		// text the third.
		sql = sql.replaceFirst("%s@__@", oprStr);
		sql = sql.replaceFirst("%s@__@", ownerStr);

		return sql;
	}

	/**
	 * Appends "fld=val" to the SET list; a null value is written as "fld=null". For Oracle and
	 * KingbaseES the field name is quoted when it is a keyword.
	 */
	private void _UpdateFld(String fld, String val) {

		if (oprStr != null && !oprStr.isEmpty()) {
			oprStr += " , ";
		}

		if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE || Constants.DB_TYPE == TSQLConstants.DB_KINGBASEES) {
			if (EnumUtils.isValidEnum(TSQLConstants.DBKeyword.class, fld.toUpperCase())) {// 是否为关键字
				fld = "\"" + fld.toUpperCase() + "\"";
			}
		}

		if (val == null) {
			oprStr += (fld + "=null");
		} else {
			oprStr += (fld + "=" + val);
		}

	}

	/**
	 * Keeps the INSERT column list (oprStr) and values list (condStr) aligned by appending to both
	 * in one call, each with a " , " separator.
	 */
	private void _InsertRow(String fld, String val) {

		if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE || Constants.DB_TYPE == TSQLConstants.DB_KINGBASEES) {
			if (EnumUtils.isValidEnum(TSQLConstants.DBKeyword.class, fld.toUpperCase())) {// 是否为关键字
				fld = "\"" + fld.toUpperCase() + "\"";
			}
		}

		if (oprStr != null && !oprStr.isEmpty()) {
			oprStr += " , ";
		}

		oprStr += fld;

		// For an INSERT statement condStr holds only values, so adding WHERE conditions to it
		// would corrupt the VALUES list.
		if (condStr != null && !condStr.isEmpty()) {
			condStr += " , ";
		}

		condStr += val;
	}

	/**
	 * Returns the index of the first table whose alias or real name equals tbl, or -1 when none
	 * does. Because aliases default to the name, either form finds the table.
	 */
	public int findTable(String tbl) {
		for (int i = 0; i < tblArray.size(); i++) {
			if (tbl.equals(tblArray.get(i).getAlias()) || tbl.equals(tblArray.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	public String debug(String errmsg) {
		return null;
	}

	/**
	 * Clears the receiver's ORDER BY and returns stmt unchanged for an empty map. Otherwise it
	 * qualifies qry's keys in place through addTblName2FldName and adds each key with its
	 * direction to stmt through orderByString.
	 */
	public TSQLStmt addSort2Stmt(TSQLStmt stmt, Map<String, String> qry) {

		// Only the receiver's ORDER BY is cleared, so calling this on the same statement passed as
		// stmt replaces any earlier ordering.
		this.clearOrderField();
		if (qry == null || qry.isEmpty()) {
			return stmt;
		} else {
			this.addTblName2FldName(stmt, qry);
		}

		Set<String> set = qry.keySet();
		for (String key : set) {
			stmt.orderByString(key, qry.get(key));
		}

		return stmt;
	}

	/**
	 * Appends " ORDER BY k1 d1,k2 d2" to finished SQL text in the map's iteration order, without
	 * qualifying or escaping the keys.
	 */
	public String addSort2SQL(String sql, Map<String, String> qry) {
		if (qry == null || qry.isEmpty()) {
			return sql;
		}

		Set<String> set = qry.keySet();
		int i = 0;
		for (String key : set) {
			if (i == 0) {
				sql += " ORDER BY " + key + " " + qry.get(key);
			} else {
				sql += "," + key + " " + qry.get(key);
			}

			i++;
		}

		return sql;
	}

	/**
	 * 为没有表前缀的排序字段追加“表别名.字段名”
	 */
	public int addTblName2FldName(TSQLStmt stmt, Map<String, String> qry) {

		// Returns 1 for a non-SELECT receiver and 2 for an empty map. Example: after
		// select("t1","name",null) records name under alias a, {name: DESC} becomes {a.name:
		// DESC}. A field selected with a different alias was recorded with "", so its key stays
		// unqualified.
		if (oprType != TSQLConstants.TSQL_SELECT) {
			return 1;
		}

		if (qry == null || qry.isEmpty()) {
			return 2;
		}

		// 遍历键的副本，循环中会修改 qry：每个键依次移到末尾，保持排序的先后
		List<String> set = new ArrayList<String>(qry.keySet());
		for (String key : set) {
			// Keys that are already qualified are still removed and re-added, so each key moves to
			// the end and the overall order follows the original key order.
			if (key.contains(".")) {
				qry.put(key, qry.remove(key));
				continue;
			}

			// The lookup uses stmt's recorded aliases, not the receiver's, so stmt must be the
			// statement whose select calls built the list.
			String tbl = stmt.sortTableAlias.get(key);
			if ((tbl == null || tbl.isEmpty())) {
				qry.put(key, qry.remove(key));
				continue;
			}

			String value = qry.get(key);

			qry.remove(key);

			key = tbl + "." + key;
			qry.put(key, value);
		}
		return 0;
	}

	/**
	 * Strips a leading "char_" prefix of five characters, matched without regard to case; null,
	 * empty or unprefixed input is returned unchanged.
	 */
	public String tAPP_deleteCrmChar(String str) {

		if (str != null && !str.isEmpty()) {
			if (str.toUpperCase().startsWith("CHAR_")) {
				str = str.substring(5);
			}
		}

		return str;
	}

	/**
	 * Adds a lower-case "char_" prefix; a null input becomes "char_null".
	 */
	public String tAPP_AddCrmChar(String str) {

		str = "char_" + str;

		return str;
	}

	/**
	 * Converts a zero-based start row into a one-based page number by integer division. Example:
	 * startRow 40 or 45 with pageSize 20 both give page 3. A pageSize of 0 throws
	 * ArithmeticException.
	 */
	public static String getPageSql(String sql,int startRow, int pageSize){
		return dbbase.tDB_GetPageSql(sql, pageSize, startRow / pageSize + 1);
	}

	public boolean isSelectCount() {
		return isSelectCount;
	}

	/**
	 * When true, sqlGen emits count(1) in place of the select list and skips the check for an
	 * empty select list.
	 */
	public void setSelectCount(boolean isSelectCount) {
		this.isSelectCount = isSelectCount;
	}
	
}
