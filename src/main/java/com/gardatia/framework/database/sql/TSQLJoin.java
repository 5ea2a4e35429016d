/*
 * Holds one join condition: a field and value on the master side (pfld, pval), a field and value
 * on the joined side (fld, val), an operator string, and a flag marking the value as a string,
 * kept through plain accessors and filled once per TSQLTable.addJoin call.
 */
package com.gardatia.framework.database.sql;

import java.io.Serializable;

/**
 * JOIN子句实体类
 *
 */
public class TSQLJoin implements Serializable {

    /**  主表字段名称  **/
    private String pfld;
    /**  主表字段值  **/
    private Object pval;
    /**  关联表字段名称   **/
    private String fld;
    /** 关联表字段值 **/
    private Object val;
    /**  值是否是字符串  **/
    private boolean isStrVal;
    /**  操作符  **/
    private String opr;

    public String getPfld() {
        return pfld;
    }

    public void setPfld(String pfld) {
        this.pfld = pfld;
    }

    public Object getPval() {
        return pval;
    }

    public void setPval(Object pval) {
        this.pval = pval;
    }

    public String getFld() {
        return fld;
    }

    public void setFld(String fld) {
        this.fld = fld;
    }

    public Object getVal() {
        return val;
    }

    public void setVal(Object val) {
        this.val = val;
    }

    public boolean isStrVal() {
        return isStrVal;
    }

    /**
     * The boolean field isStrVal is exposed as the bean property strVal, hence the accessor names
     * isStrVal and setStrVal.
     */
    public void setStrVal(boolean isStrVal) {
        this.isStrVal = isStrVal;
    }

    public String getOpr() {
        return opr;
    }

    public void setOpr(String opr) {
        this.opr = opr;
    }


}
