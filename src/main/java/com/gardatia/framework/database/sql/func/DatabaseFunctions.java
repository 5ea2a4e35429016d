package com.gardatia.framework.database.sql.func;

import com.gardatia.framework.database.util.Constants;
import com.gardatia.framework.database.util.TSQLConstants;

import java.util.List;

/**
 * 
 * 提供各数据库的方法计算函数 
 */
public abstract class DatabaseFunctions {
	
	/**
	 * Holds the single implementation. It stays null until the first getInstance call finds a
	 * matching database type.
	 */
	private static DatabaseFunctions dbFunc = null;  
    
	/**
    * 获得实现类工厂方法
    * 
    * @return DatabaseFunctions
    */
    public static DatabaseFunctions getInstance() {
    	// The unlocked check lets every call after the first return without taking the class lock.
    	if(dbFunc == null) {
    		synchronized(DatabaseFunctions.class) {
    			// Rechecked under the lock, so two threads that both passed the first check still
    			// create only one instance.
    			if(dbFunc == null) {
		            // Reading Constants.DB_TYPE loads Constants, whose static block applies the
		            // DbType system property. The choice is made once. Changing DB_TYPE after the
		            // instance exists has no effect on what is returned.
		            switch(Constants.DB_TYPE) {
		            case TSQLConstants.DB_ORACLE:
		            	dbFunc = new DatabaseServiceBean4Oracle();
		            	break;
		            case TSQLConstants.DB_MSSQL:
		            	dbFunc = new DatabaseFunctions4SqlServer();
		                break;
		            case TSQLConstants.DB_MYSQL:
		            	dbFunc = new DatabaseFunctions4MySql();
		            	break;
		            case TSQLConstants.DB_KINGBASEES:
		                dbFunc = new DatabaseFunctions4KingbaseES();
		                break;
		            }
    			}
    		}
    	}
    	// If DB_TYPE matched none of the four cases, this is null. Every later call then locks
    	// again and also returns null.
    	return dbFunc;
    }
    
	/**
	 * BETWEEN条件语句
	 * 
	 * <br>eg select * from table 
     *<br>     where tDB_CondDateBetween(xxField,2017-01-01,2017-06-06)
     *<br>ret: select * from table 
     *<br>where xxField>='2017-01-01' and xxField<='2017-06-06'
	 * 
	 * @param fieldName  字段名称
	 * @param field1 字段值1
	 * @param field2 字段值2
	 */
	public abstract String tDB_CondDateBetweenByString(String fieldName,String field1, String field2);

	/**
	 * 创建表字段
	 * 
	 * @param tableName
	 * @param fields
	 * @return
	 */
    public abstract String tDB_AlterTable(String tableName, List<String> fields);

    /**
     * 常规字符串转Unicode字符
     *   
     * <br>ret: varchar_kp2006_chr(255)  类似这种 (不同数据库返回的格式不同)
     *  
     * @return varchar_kp2006_chr(255)
     */
	public abstract String tDB_ConstString2Unicode(String value);

	/**
	 * 创建表
	 * 
	 * @param tableName
	 * @param columns
	 * @param cons
	 * @param table
	 * @return
	 */
	public abstract String tDB_CreateTable(String tableName, List<String> columns, String cons,List<String> table);
	
	/**
	 * 把字段转为日期格式输出
	 * 
	 * <br>ret eg: select str_to_date(fieldName,'%Y-%m-%d') 
     *<br>from table 
     *<br>where fieldName is not null
     *<br>and fieldName <> ''
	 * 
	 * @param fieldName 字段名称
	 * @param format 日期格式(如 %Y-%m-%d , yyyyMMdd等等)
	 * @return
	 */
	public abstract String tDB_DisplayDateField(String fieldName,String format);

	/**
	 * 把字段转为日期格式输出
	 * 
	 * <br>ret eg: select to_date(fieldName,'yyyy-mm-dd') 
     *<br>from table 
     *<br>where fieldName is not null
     *<br>and fieldName <> ''
     * 
	 * @param fieldName 字段名称
	 * @param format 日期格式(如 %Y-%m-%d , yyyyMMdd等等)
	 * @return
	 */
	public abstract String tDB_DisplayDateTimeField(String fieldName, String format);
	
	/**
     * 删除表SQL语句
     *
     * @param tableName 表名称
     * @return String
     */
    public abstract String tDB_DropTable(String tableName);
    
    /**
     * 返回字段为null的条件
     *
     * @param paramName 字段名
     * @return
     */
    public abstract String tDB_EqualNull(String paramName);
    
    /**
     * 处理SQL语句中的特殊字符
     *
     * @param value
     * @return
     */
    public abstract String tDB_EscapeString(String value);
    
    /**
     * 构造字段的定义语句
     *
     * <br>ret eg:fieldName int(20)
     *
     * @param fieldName 定义字段名称
     * @param type 定义字段类型
     * @param length 定义字段长度
     * @param decimal 
     * @param tagGuoup
     * @param isEmpty
     * @return
     */
    public abstract String tDB_GetFieldDefine(String fieldName, String type, int length, int decimal,
        String tagGuoup, boolean isEmpty);
    
    /**
     * 长文本型字段处理
     *
     * @param fld 字段名称
     * @return String
     */
    public abstract String tDB_LongText(String fld);
    
    /**
     * 返回字段不为null的条件
     *
     * @param paramName
     * @return String
     */
    public abstract String tDB_NotEqualNull(String paramName);
    
    /**
     * 截取字符串
     *
     * @param str 字符串
     * @param startIndex  起始位置
     * @param length  长度
     * @return String
     */
    public abstract String tDB_SubString(String str, int startIndex, int length);
    
    /**
     * 年月日时转换为日期型
     *
     * @param year 年(四位包括世纪)
     * @param month 月(两位)
     * @param day 日(两位)
     * @param hour 时(二十四小时制)
     * @return
     */
    public abstract String tDB_ToDateByNumber(int year, int month, int day, int hour);
    
    /**
     * 文本型转换为日期型
     *
     * <br>ret to_date('20151201','yyyyMMdd')
     * @param fieldName 字段名称
     * @return
     */
    public abstract String tDB_ToDateByString(String fieldName);
    
    /**
     * 返回系统时间
     *
     * <br>ret now() / getdate()
     *
     * @return String
     */
    public abstract String tDB_GetDate();
    
    /**
     * 如果field1是null，取field2值。
     * @param field1 值1
     * @param field2 值2
     * @return
     */
    public abstract String tDB_IsNull(String field1, String field2);
    
    /**
     * 存储过程参数左标识符
     * 
     * @return String
     */
    public abstract String tDB_ProcParamLeft();
    
    /**
     * 存储过程参数右标识符
     * 
     * @return String
     */
    public abstract String tDB_ProcParamRight();
    
    /**
     * 存储过程参数名称前缀标识
     * 
     * @return String
     */
    public abstract String tDB_ProcBegin();
    
    /**
     * 存储过程参数名称后缀标识
     * 
     * @return String
     */
    public abstract String tDB_ProcEnd();
    
    /**
     *获取绝对值。
     *
     *<br>ret ABS(field)
     * @param name
     * @return
     */
    public abstract String tDB_ABS(String name);
    
    /**
     * 支持oracle的0做除数情况
     * NULL = decode(NULL,0,NULL,NULL/decode(0,0,1,0))
     * <br>ret decode(fiedName,0,1,fiedName)
     * @param fieldName
     * @return
     */
    public abstract String tDB_NotZero(String fieldName);
    
    /**
     * 计算字符串长度
     *
     * @param value
     * @return
     */
    public abstract String tDB_Length(String value);
    
    /**
     * 去掉字符串的前空格和后空格
     *
     * @param value
     * @return
     */
    public abstract String tDB_Trim(String value);
    
    /**
     * 比较大小写等情况的处理
     * 
     * <br>ret UPPER(field1)
     * @param fieldName
     * @return String
     */
    public abstract String tDB_toUpper(String fieldName);
    
    /**
     *
     * @param alias
     * @param field
     * @return
     */
    public abstract String tDB_LeftJoinOnConstant(String alias, Object field);
    
    /**
     * 处理各种系统字段和全角引号
     *
     * @param statement
     * @return
     */
    public abstract String tDB_TranslateStatement(String statement);
    
    /**
     * 返回字符串连接，不支持连接数字
     * 
     * @return
     */
    public abstract String tDB_Concat(Object... objects);
    
    /**
     * MOD数字算法
     * @param field
     * @param src
     * @return
     */
    public abstract String tDB_Mod(String field, Integer src);
    
    /**
     * 将varchar | text field 转换为 number 型
     * 
     * @param field
     * @return
     */
    public abstract String tDB_Int2String(String field);
    
    /**
     * 将number型 转换为 字符串型 
     * 
     * @param field
     * @return
     */
    public abstract String tDB_String2Int(String field);

    /**
     * 创建合法日期字段
     * @param year 年
     * @param month 月
     * @param day 日
     * @return
     */
    public abstract String tDB_MakeDateField(Integer year, Integer month, Integer day);
    
    /**
     * 判断是否是合法日期
     *    
     *	<br>  ret (fieldName is not null and fieldName <> '')
     * 
     *	<br>  ret LENGTH(RTRIM(fieldName::varchar)) >= 8
     * 
     * @param fieldName
     * @return
     */
    public abstract String isValidMergeDate(String fieldName);

    /**
     * 创建SQL Server 合法日期字段
     * 
     * 	<br>  ret CONVERT(date,CASE WHEN field2 is null OR field2 = 0 THEN CASE WHEN field1 is null OR field1 = 0 THEN '1970-01-01' WHEN field3 is null OR field3 = 0 THEN field1 +'-01-01' ELSE field1 + '-' + field3 + '-01' END  when try_convert(date,field1+FORMAT(field2,'00')+FORMAT(field3,'00')) is not null then field1+FORMAT(field2,'00')+FORMAT(field3,'00') ELSE field1 + '-01-01' END )
     * @param field1 
     * @param field2
     * @param field3
     * @return
     */
	public abstract String tDB_ToDateByField(Integer field1, Integer field2, Integer field3);

	/**
	 * 将数字型字段合并成文本型
	 * 
	 * ret NVL(CAST(field1 AS VARCHAR),'')||separator||NVL(CAST(field2 AS VARCHAR),'')
	 * @param fields
	 * @param fixedStringField
	 * @param fixedString
	 * @return
	 */
	public abstract String tDB_CombindFieldByNumberField(String fixedStringField, List<String> fields,
			String fixedString);
	
	
	/**
	 * 显示年月日
	 * @param dbfield
	 * @param format
	 * @return
	 */
	public abstract String tDB_DisplayYearField(String dbfield,
			String format);

	
	/**
	 * 显示年月
	 * @param dbfield
	 * @param format
	 * @return
	 */
	public abstract String tDB_DisplayYearMonthField(String dbfield,
			String format);
	
	/**
	 * 获取日期差值
	 * @param leaveyear 出生年
	 * @param leavemonth 
	 * @param leaveday
	 * @param sysyear
	 * @param sysmonth
	 * @param sysday
	 * @return
	 */
	public abstract String tDB_CreateDateDiffStr(Integer leaveyear, Integer leavemonth,
			Integer leaveday, Integer sysyear, Integer sysmonth,
			Integer sysday);
	
	
	/**
	 * 合并日期字段
	 * @param fieldName
	 * @param format1
	 * @param format2
	 * @param format3
	 * @return
	 */
	public abstract String TtDB_CombindDateFieldStr(String fieldName,
			Integer format1, Integer format2, Integer format3);
	
	/**
	 * 获取日期差值
	 * @param fieldname1
	 * @param fieldname2
	 * @return
	 */
	public abstract String tDB_DateDiff(String fieldname1, String fieldname2);
	
	
	 /**
     * 某个日期加几天
     * @param fieldName ：字段名
     * @param num 要添加的天数
     * @return
     */
    public abstract String tDB_DateAddDay(String fieldName,String num);
    
    /**
     * tDB_GetYearFromDateField
     * @param fieldName 字段名
     * @param length 获取从0~n 字符
     * @return
     */
    public abstract String tDB_GetYearFromDateField(String fieldName,
			Integer length);
    
	/**
     * tDB_GetQuarterFromDateField
     * @param fieldName 字段名
     * @param length 获取从0~n 字符
     * @return
     */
    public abstract String tDB_GetQuarterFromDateField(String fieldName,
			Integer length);
    
    /**
     * tDB_GetWeekFromDateField
     * @param fieldName 字段名
     * @param length 获取从0~n 字符
     * @return
     */
	public abstract String tDB_GetWeekFromDateField(String fieldName,
			Integer length);
	
	/**
     * tDB_GetMonthFromDateField
     * @param fieldName 字段名
     * @param length 获取从0~n 字符
     * @return
     */
	public abstract String tDB_GetMonthFromDateField(String fieldName,
			Integer length);
	 /**
     * tDB_GetDayFromDateField
     * @param fieldName 字段名
     * @param length 获取从0~n 字符
     * @return
     */
	public abstract String tDB_GetDayFromDateField(String fieldName,
			Integer length);
	
	 /**
     * 获取两个日期的天数差
     * @param fieldname1
     * @param fieldname2
     * @return
     */
    public abstract String tDB_DateDiffByDay(String fieldname1,String fieldname2);
    
    /**
     * 获取两个日期的秒数差
     * @param fieldname1
     * @param fieldname2
     * @return
     */
    public abstract String tDB_DateDiffBySecond(String fieldname1,String fieldname2);
    
    
    /**
     * 将常规SQL转换为特定数据库用的分页SQL
     * @param strSQL
     * @param nPageSize
     * @param nPageIndex
     * @return
     */
	public abstract String tDB_GetPageSql(String strSQL,int nPageSize, int nPageIndex);
	
	
	/**
	 * 日期标准化输出
	 * 	oracle 参考格式 : yyyy-mm-dd / yyyy-mm-dd hh24:mi:ss
	 *  mysql 参考格式 :  %Y-%m-%d / %Y-%m-%d %H:%i:%s
	 * @param fieldname dbfield
	 * @param format format type 
	 * @return
	 */
	public abstract String tDB_GetDateFormatSql(String fieldname, String format);
	
	/**
	 * Overload with an extra int type. What the value selects is decided by each subclass.
	 */
	public abstract String tDB_GetDateFormatSql(String fieldname, String format, int type);
	
	/**
	 * 获取日期标准化输出参数 年 oracle
	 * @return
	 */
	public abstract String tDB_GetDateFormatYear();

	/**
	 * 获取日期标准化输出参数 月 oracle
	 * @return
	 */
	public abstract String tDB_GetDateFormatMonth();
	
	/**
	 * 获取日期标准化输出参数 日 oracle
	 * @return
	 */
	public abstract String tDB_GetDateFormatDay();
	
	/**
	 * 获取日期标准化输出参数 时 oracle
	 * @return String
	 */
	public abstract String tDB_GetDateFormatHour();
	
	/**
	 * 获取日期标准化输出参数 分 oracle
	 * @return
	 */
	public abstract String tDB_GetDateFormatMinute();
	
	/**
	 * 获取日期标准化输出参数 秒 oracle
	 * @return
	 */
	public abstract String tDB_GetDateFormatSecond();
	   
	/**
	 * 数据库关键字处理 (传入字段名，不带数据库表名标识符)
	 * @param field
	 * @param tableName
	 * @param aliasName
	 * @return
	 */
	public abstract String tDB_GetKeywordField(String field,String tableName, String aliasName);
	
	/**
	 * Shorter overloads of the three-argument form. Each subclass decides how a missing table name
	 * or alias is handled.
	 */
	public abstract String tDB_GetKeywordField(String field,String tableName);
	
	public abstract String tDB_GetKeywordField(String field);
	
	/**
	 * 分组 拼接字段自定义分隔符标志 （例：groupConcat(",",field) as alias）
	 * @param field 字段名
	 * @param str 自定义分隔符
	 * @return
	 */
	public abstract String tDB_GetGroupConcatSql(String field,String str);
	
	/**
	 * Overload that takes a vtable and alias in place of a separator. Subclasses must implement
	 * both forms.
	 */
	public abstract String tDB_GetGroupConcatSql(String field,String vtable,String alias);
	/**
	 * 数据库时间标识符
	 * @return
	 */
	public abstract String tDB_GetNow();

	/**
	 * 数据库生成int类型（或其他数字类型）主键语句
	 * @return
	 */
	public abstract String tDB_GetNumbericType();

	/**
	 * 数据库 字段强制转换标识符
	 * @param field 字段名
	 * @param lengthScale 类型
	 * @return
	 */
	public abstract String tDB_GetCastsql(String field, int lengthScale);

	/**
	 * 数据库关键字处理
	 * @param keyword 关键字
	 * @return
	 */
	public abstract String tDB_GetDBKeyword(String keyword);


	/**
	 * Implemented per database. The return value is SQL text for the caller to embed.
	 */
	public abstract String tDB_GetOrderSql(String field);
	
	/**
	 * Days are passed as a String, so a field name or expression can be used as well as a number.
	 */
	public abstract String tDB_DateDaySub(String fieldName, String days);
}
