/*
 * Holds process-wide database settings: key names for tenancy routing and DB_TYPE, which defaults
 * to MySQL and is replaced at class load by the DbType system property.
 * DatabaseFunctions.getInstance reads DB_TYPE, so the property must be set before this class first
 * loads.
 */
package com.gardatia.framework.database.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 参数实体类
 *
 */
@SuppressWarnings("unused")
public class Constants {
	
	private static final Logger logger = LoggerFactory.getLogger(Constants.class);
	
	/** 初始化数据库路由参数 **/
	public static final String DB_KEY_INIT_ROUTE = "DB_TENANCY_INFO";
	/** 初始化数据库key前缀 **/
	public static final String DB_KEY_PRE_TENANCY = "DB_";
	/** 数据库类型 **/
    public static int DB_TYPE = TSQLConstants.DB_MYSQL;
    
    static{
    	if(System.getProperty("DbType") != null) {
		    // A non-numeric DbType makes parseInt throw, failing class initialization.
		    DB_TYPE = Integer.parseInt(System.getProperty("DbType"));
    	}
    	switch (DB_TYPE) {
		case TSQLConstants.DB_ORACLE:
			logger.info("Current Database type : Oracle");
			break;
		case TSQLConstants.DB_MSSQL:
			logger.info("Current Database type : MsSQL");
			break;
		case TSQLConstants.DB_MYSQL:
			logger.info("Current Database type : Mysql");
			break;
		case TSQLConstants.DB_KINGBASEES:
			logger.info("Current Database type : KinBases");
			break;

		default:
			break;
		}
    }
}
