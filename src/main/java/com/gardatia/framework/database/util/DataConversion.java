/*
 * Normalizes column-name case between SQL and result rows: toLowerDataKey copies each row with
 * lowercased keys, and toLowerSql gives every select-list column a double-quoted alias. toLowerSql
 * lowercases a few keywords outside string literals, then walks each select...from pair left to
 * right, splitting columns at commas and rejoining pieces inside parentheses.
 */
package com.gardatia.framework.database.util;

import com.gardatia.framework.database.sql.TSQLStmt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataConversion {
	
	/** 其后单引号成对，即不在字符串常量内 */
	private static final String OUTSIDE_QUOTES = "(?=([^']*'[^']*')*[^']*$)";
	
	/**
	 * 转换key为小写K-V
	 * @param data
	 * @return
	 */
	public static List<Map<String,Object>> toLowerDataKey(List<Map<String,Object>> data){
	       List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		   // Null or empty input yields a new empty list, never null.
		   if(data == null || data.size() == 0)
		    return list;
		   data.forEach(v ->{
			   Map<String,Object> map = new HashMap<String,Object>();
			   v.forEach( (k,kv) -> {
				   // Keys differing only in case collide; the one iterated last wins.
				   map.put(k.toLowerCase(),kv);
			   });
			   list.add(map);
		   });
		   return list;
	}
	
    /**
     * 在sql语句里大写转小写,如果查询其它用户表字段 需要自定义转换格式
     * @param str
     * @return
     */
    public static String toLowerSql(String str){
    	// The lookahead needs an even number of single quotes after the match, so keywords inside
    	// literals keep their case; \b skips words like ASSET.
    	str = str.replaceAll("\\bSELECT\\b" + OUTSIDE_QUOTES,"select");
    	str = str.replaceAll("\\bDISTINCT\\b" + OUTSIDE_QUOTES,"distinct");
    	str = str.replaceAll("\\bFROM\\b" + OUTSIDE_QUOTES,"from");
    	str = str.replaceAll("\\bAS\\b" + OUTSIDE_QUOTES,"as");
    	str = str.replaceAll("\\bROWNUM\\b" + OUTSIDE_QUOTES,"rownum");
    	// Newlines beside from become spaces so the search for " from " finds the clause boundary.
    	str = str.replaceAll("\nfrom "," from ");
    	str = str.replaceAll(" from\n"," from ");
    	String sql = "";
    	while(true) {
    	// Each pass rewrites the first select up to the next " from ", appends it to sql, then
    	// drops that prefix; once either is missing the rest is appended unchanged.
    	int starIndex = str.indexOf("select ");
    	int endIndex = str.indexOf(" from ", starIndex);
    	if(starIndex == -1 || endIndex == -1) {
    		sql +=str;
    		break;
    	}
    	String fields = "";
    	String[] fieldsArr = str.substring(starIndex+7,endIndex).split(",");
    	for(int i =0;i<fieldsArr.length;i++) {
    		String field = fieldsArr[i].trim();
    		// 函数参数中的逗号：并回到括号配平为止
    		while(field.split("\\(", -1).length > field.split("\\)", -1).length && i < fieldsArr.length - 1) {
    			field += "," + fieldsArr[++i];
    		}
    		// Stars other than (*), rownum and a lone quote stay unaliased.
    		if((field.indexOf("*")>-1&&field.indexOf("(*)")==-1)
    			||field.indexOf("rownum")>-1
    			||field.equals("'")) {
    			fields+=field+",";
    		}else if(field.indexOf("(")>-1&&fieldsArr[i].trim().indexOf(" as ")==-1){
    			fields+=field+",";
    		}else if(field.indexOf(" as ")>-1) {
    			// Example: "p.id as  id" is cut at the last " as ", giving p.id as "id".
    			int index = field.lastIndexOf(" as ");
    			fields+=field.substring(0,index+4).trim()+" \""+field.substring(index+4,field.length()).trim()+"\",";
    		}else if(field.indexOf(" ")>-1) {
    			// Example: "p.name n" becomes p.name "n"; the last space separates expression from
    			// alias.
    			int index = field.lastIndexOf(" ");
    			fields+=field.substring(0,index+1).trim()+" \""+field.substring(index+1,field.length()).trim()+"\",";
    		}else {
    			// Example: "p.descr" becomes p.descr "descr", taking the part after the first dot
    			// as alias.
    			String alias = field;
    			if(field.indexOf(".")>-1) {
    				alias = field.split("\\.")[1].trim();
    			}
    			fields+=field+" \""+alias+"\",";
    		}
    	}
    	if(fields.length()>0) {
    		// Removes the trailing comma; endIndex+6 reattaches " from ".
    		fields = " "+fields.substring(0,fields.length()-1)+" ";
            sql += str.substring(0,starIndex+7)+fields+str.substring(endIndex,endIndex+6);
        }
    	str = str.substring(endIndex+6,str.length());
    	}
    	return sql;
    }
	
	 /**
	  * Builds a sample grouped query using the dialect's cast and group-concat helpers and prints
	  * the rewritten SQL.
	  */
	 public static void main(String[] args) {
	 	StringBuffer sql = new StringBuffer();
		sql.append("SELECT " + TSQLStmt.dbbase.tDB_GetCastsql("p.id",22) + " as  id, p.name,p.descr,p.status,CASE p.id WHEN 1 THEN 0 ELSE 1 END as userType,");
		sql.append(" COUNT(DISTINCT(dv.id)) AS dvPolicyNum,");
		sql.append(TSQLStmt.dbbase.tDB_GetGroupConcatSql("dvp.policy_name","dvPolicyName")).append(",");
		sql.append(" COUNT(DISTINCT(a.id)) AS appPolicyNum,");
		sql.append(TSQLStmt.dbbase.tDB_GetGroupConcatSql("ap.policy_name","appPolicyName")).append(",");
		sql.append(" COUNT(DISTINCT(res.id)) AS resPolicyNum,");
		sql.append(TSQLStmt.dbbase.tDB_GetGroupConcatSql(" rp.name","resPolicyName"));
		sql.append(" FROM mos_gw_permission p");
		sql.append(" LEFT JOIN mos_gw_perm_dv_rel dv ON p.id = dv.permission_id");
		sql.append(" LEFT JOIN mos_gw_device_policy dvp ON dv.policy_id = dvp.id");
		sql.append(" LEFT JOIN mos_gw_perm_res_rel res ON p.id = res.permission_id");
		sql.append(" LEFT JOIN mos_gw_res_policy rp ON rp.id = res.res_id");
		sql.append(" LEFT JOIN mos_gw_perm_app_rel a ON p.id = a.permission_id");
		sql.append(" LEFT JOIN mos_gw_app_policy ap ON ap.id = a.app_policy_id");
		sql.append(" where 1=1 ");
		sql.append(" GROUP BY p.id ,p.name,p.descr,p.status,p.created_time order by p.created_time desc ");
		System.out.println(toLowerSql(sql.toString()));
	}
	
}
