/*
 * Contract for a multi-tenant connection pool registry. initialPool builds the pools from a
 * ZooKeeper path and destoryPool closes them. The DataSource, jdbc template and transaction
 * template getters take a company code, or read it from the calling thread when none is given.
 */
package com.gardatia.framework.database.pools;

import com.gardatia.platform.utils.exception.EmptyThreadParamException;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

public interface IDbPool {
    /**
     * 初始化连接池：
     * 1. 获取zookeeper链接参数
     * 2. 读取配置参数
     * 3. 初始化连接池
     *
     * @param zkPath
     */
    public void initialPool(String zkPath);

    /**
     * 销毁连接池
     */
    public void destoryPool();

    /**
     * 获取DataSource对象
     *
     * @param companyCode
     * @return
     */
    public DataSource getDsPool(String companyCode);

    /**
     * 获取DataSource对象
     *
     * @return
     */
    public DataSource getDsPool() throws EmptyThreadParamException;

    /**
     * 获取以NamedParameter查询方式的Spring jdbc模板对象
     *
     * @param companyCode
     * @return
     */
    public NamedParameterJdbcTemplate getJdbcTemplate(String companyCode);

    public NamedParameterJdbcTemplate getJdbcTemplate() throws EmptyThreadParamException;

    /**
     * Builds one tenant's pool and templates from the supplied config and stores them under that
     * company code.
     */
    public void loadDsPoolAndJdbcTemplate(String companyCode, JSONObject confObj);

    /**
     * Takes the tenant from the calling thread; throws when that code is empty.
     */
    public TransactionTemplate getTransactionTemplate() throws EmptyThreadParamException;

    public TransactionTemplate getTransactionTemplate(String companyCode);
}
