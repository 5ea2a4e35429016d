package com.gardatia.framework.database.util;

/**
 * 
 *
 * 静态常量初始化表实体类
 * 
 */
@SuppressWarnings("unused")
public class TSQLConstants {
	
	/** 查询语句 **/
	public static final int TSQL_SELECT = 0;
	/** 修改语句 **/
	public static final int TSQL_UPDATE = 1;
	/** 新建语句 **/
	public static final int TSQL_INSERT = 2;
	/** 删除语句 **/
	public static final int TSQL_DELETE = 3;
	/** 最大语句数 **/
	public static final int TSQL_MAX    = 4;
	
	/** 等于符号 **/
	public static final String EQ     = "=";
	/** 不等于符合 **/
	public static final String NE     = "<>";
	/** 大于符合 **/
	public static final String GT     = ">";
	/** 小于符号 **/
	public static final String LT     = "<";
	/** 大于等于符合 **/
	public static final String GE     = ">=";
	/** 小于等于符号 **/
	public static final String LE     = "<=";
	/** 等于字符串符号 **/
	public static final String STRING_EQ     = "=S";
	/** 不等于字符串符合 **/
	public static final String STRING_NE     = "<>S";
	/** 大于字符串符合 **/
	public static final String STRING_GT     = ">S";
	/** 小于字符串符号 **/
	public static final String STRING_LT     = "<S";
	/** 大于等于字符串符合 **/
	public static final String STRING_GE     = ">=S";
	/** 小于等于字符串符号 **/
	public static final String STRING_LE     = "<=S";
	/** 左关联语句 **/
	public static final String LJOIN  = "LEFT";
	/** %like% **/
	public static final String LIKE   = "LIKE";
	/** %not like% **/
	public static final String NOT_LIKE = "NOTLIKE";
	/** %like语句 **/
	public static final String LLIKE  = "LIKELEFT";
	/** like%语句 **/
	public static final String RLIKE  = "LIKERIGHT";
	/** IN语句 **/
	public static final String IN  = "IN";
	
	/** SMALLINT类型语句 **/
	public static final String SMALLINT   = "smallint";
	/** NUMBER类型语句 **/
	public static final String NUMBER   = "numeric";
	/** CHAR类型语句 **/
	public static final String CHAR       = "char";
	/** BOLB类型语句 **/
	public static final String BOLB       = "text";
	/** DATE类型语句 **/
	public static final String DATE       = "datetime";
	/** 日期类型语句 **/
	public static final String TIMESTAMP  = "timestamp";
	
	
	
	
	/** 正序排序语句 **/
	public static final String ORDER_ASC  = "ASC";
	/** 倒序排序语句 **/
	public static final String ORDER_DESC = "DESC";
	
	// Date Query Operater
	/** operate字段比当前时间前 **/
	public static final String OPER_BEFORE = "before";
	/** operate字段比当前时间后 **/
	public static final String OPER_AFTER  = "after";
	/** operate字段时间范围 **/
	public static final String OPER_RANGE  = "range";
	/** operate字段为空**/
	public static final String OPER_NULL   = "null";
	/** operate字段不为空 **/
	public static final String OPER_NOT_NULL = "not null";
	
	/** TSQL语句-create **/
	public static final int TSQL_CREATE = 0x01;
	/** TSQL语句-alter **/
	public static final int TSQL_ALTER  = 0x02;
	/** TSQL语句-drop **/
	public static final int TSQL_DROP   = 0x03;
	/** 随机ID **/
	public static final int ID_RANDOM = 10;
	
	/** 数据库类型 -> oracle **/
	public static final int DB_ORACLE  = 1;
	/** 数据库类型 -> MsSql **/
	public static final int DB_MSSQL  = 2;
	/** 数据库类型 -> Mysql **/
	public static final int DB_MYSQL  = 3;
	/** 数据库类型 -> KINGBASEES **/
	public static final int DB_KINGBASEES = 4;
	
	/** 数据库日期格式化语句 **/
	public static final String FARMAT_DATE = "date";
	/** 数据库日期时间格式化语句 **/
	public static final String FARMAT_DATE_TIME = "datetime";
	
	/** 特定语法关键字 **/
	public static enum DBKeyword {
		/** mysql特定字段关键序-》LEVEL **/
		LEVEL,
		/** mysql特定字段关键序-》DESC **/
		DESC,
		//mysql特定字段关键字-》SIZE
		SIZE,
		//mysql特定字段关键字-》COMMENT
		COMMENT,
		//mysql特定字段关键字-》ONLINE
		ONLINE
	}
	
}
