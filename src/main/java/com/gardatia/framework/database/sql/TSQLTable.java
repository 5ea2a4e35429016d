/*
 * Describes one table of a generated statement: its name and alias, whether it is left joined, its
 * master table's alias, and an ordered list of TSQLJoin conditions. Callers construct it, then
 * call addJoin once per condition; each call appends one new TSQLJoin in call order, with no check
 * for duplicates or null arguments.
 */
package com.gardatia.framework.database.sql;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Table子句实体类 ( 主表/关联表 )
 */
public class TSQLTable implements Serializable{

    /** 表名称   **/
    private String name;
    /** 表别名   **/
    private String alias;
    /** 是否是LEFT JOIN **/
    private boolean joinLeft;
    /** 主表别名  **/
    private String tblMaster;

    /**  表的JOIN子句  **/
    private List<TSQLJoin> joins = new ArrayList<TSQLJoin>();

    /**
     * Table name comes first, then alias; joinLeft starts false and tblMaster null until set.
     */
    public TSQLTable(String tblname , String alias)
    {
        this.alias = alias;
        this.name = tblname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isJoinLeft() {
        return joinLeft;
    }

    public void setJoinLeft(boolean joinLeft) {
        this.joinLeft = joinLeft;
    }

    public String getTblMaster() {
        return tblMaster;
    }

    public void setTblMaster(String tblMaster) {
        this.tblMaster = tblMaster;
    }

    public List<TSQLJoin> getJoins()
    {
        return joins;
    }

    /**
     * Replaces the list outright, so later addJoin calls append to the caller's list, and a null
     * list makes addJoin throw NullPointerException.
     */
    public void setJoins(List<TSQLJoin> joins)
    {
        this.joins = joins;
    }

    public void addJoin(String pfld , Object pval, String fld,
        Object val,boolean isStrVal,String opr)
    {
        TSQLJoin join = new TSQLJoin();
        join.setPfld(pfld);
        join.setPval(pval);
        join.setFld(fld);
        join.setVal(val);
        join.setStrVal(isStrVal);
        join.setOpr(opr);
        this.joins.add(join);
    }
}
