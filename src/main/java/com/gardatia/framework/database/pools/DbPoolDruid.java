/*
 * Keeps one Druid connection pool per tenant, plus a central pool whose saas_company table holds
 * each tenant's database config as JSON. getInstance builds a pool set from a ZooKeeper node and
 * subscribes to that node so any data change rebuilds everything through initialPool. The pools,
 * their NamedParameterJdbcTemplates and their TransactionTemplates live in static maps keyed "DB_"
 * plus the upper-cased company code, so every instance shares them. The getters look a tenant up
 * by an explicit code or by the COMPANY_CODE thread parameter. On a cache miss, getDsPool loads
 * that one tenant from saas_company and registers all three objects.
 */
package com.gardatia.framework.database.pools;

import com.alibaba.druid.pool.DruidDataSource;
import com.gardatia.framework.database.util.Constants;
import com.gardatia.framework.database.util.TSQLConstants;
import com.gardatia.platform.configcenter.ZkHelp;
import com.gardatia.platform.utils.StringUtils;
import com.gardatia.platform.utils.ThreadParams;
import com.gardatia.platform.utils.exception.EmptyThreadParamException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.I0Itec.zkclient.IZkDataListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

public class DbPoolDruid implements IDbPool {
    private static final Logger logger = LoggerFactory.getLogger(DbPoolDruid.class);
    private static ZkHelp zkHelp = ZkHelp.getInstance();
    /**
     * One instance per ZooKeeper path; the pool maps below are static and therefore shared by all
     * of these instances.
     */
    private static ConcurrentMap<String, DbPoolDruid> map = new ConcurrentHashMap<>();
    private static Map<String, DruidDataSource> dataSourceMap = new ConcurrentHashMap<>();
    private static Map<String, NamedParameterJdbcTemplate> jdbcTemplateMap = new ConcurrentHashMap<>();
    private static Map<String, TransactionTemplate> transactionTemplateMap = new ConcurrentHashMap<>();

    private DbPoolDruid() {

    }

    /**
     * Synchronized so two callers asking for the same new path cannot both subscribe and build
     * pools.
     */
    public static synchronized DbPoolDruid getInstance(String zkPath) {
        DbPoolDruid instance = map.get(zkPath);
        if (instance == null) {
            instance = new DbPoolDruid();
            final DbPoolDruid instance1 = instance;
            // On a data change the listener rebuilds from dataPath, which drops and recreates
            // every pool in the shared maps, including any tenants loaded lazily since.
            IZkDataListener listener = new IZkDataListener() {
                @Override
                public void handleDataDeleted(String dataPath) {
                    logger.info("Zookeeper Database node data has been deleted : " + dataPath);
                }

                @Override
                public void handleDataChange(String dataPath, Object data) {
                    logger.info("Zookeeper Database node data has been changed : " + dataPath);
                    String dbServerInf = data.toString();
                    instance1.initialPool(dataPath);
                    logger.info("Zookeeper node [" + dbServerInf + "] connection pool has been rebuild : " + dataPath);
                }
            };
            // The listener is subscribed before the first build, so an edit made during
            // initialPool still triggers a rebuild.
            zkHelp.subscribeDataChanges(zkPath, listener);
            instance.initialPool(zkPath);
            map.put(zkPath, instance);
        }
        return map.get(zkPath);
    }

    @Override
    public synchronized void initialPool(String zkPath) {
        logger.info("Start init database connection pools");
        // Any existing pools are closed first, so a rebuild never leaves old Druid pools open next
        // to the new ones.
        if (null != dataSourceMap && dataSourceMap.size() > 0) {
            destoryPool();
        }

        String jsonParamStr = new String(zkHelp.getValue(zkPath));
        // The node holds JSON with two sections: initDBInfo (central database connection) and
        // poolCfgParam (pool sizes for the central pool).
        JSONObject jsonParamObj = JSONObject.fromObject(jsonParamStr);
        JSONObject tenancyDBParamObj = jsonParamObj.getJSONObject("initDBInfo");
        JSONObject dbPoolParamObj = jsonParamObj.getJSONObject("poolCfgParam");

        String dbType = tenancyDBParamObj.getString("db.type");
        // Substring match, checked in order: "mysql8" sets the MySQL value, an "oracle" type sets
        // Oracle, and any unmatched text falls back to MySQL.
        if (dbType.indexOf("mysql") >= 0) {
            System.setProperty("DbType", String.valueOf(TSQLConstants.DB_MYSQL));
        } else if (dbType.indexOf("oracle") >= 0) {
            System.setProperty("DbType", String.valueOf(TSQLConstants.DB_ORACLE));
        } else if (dbType.indexOf("sqlserver") >= 0) {
            System.setProperty("DbType", String.valueOf(TSQLConstants.DB_MSSQL));
        } else {
            System.setProperty("DbType", String.valueOf(TSQLConstants.DB_MYSQL));
        }

        DruidDataSource dds = new DruidDataSource();
        dds.setUrl(tenancyDBParamObj.getString("db.url"));
        dds.setDriverClassName(tenancyDBParamObj.getString("db.driverClass"));
        dds.setUsername(tenancyDBParamObj.getString("db.username"));
        dds.setPassword(tenancyDBParamObj.getString("db.password"));
        dds.setInitialSize(dbPoolParamObj.getInt("db.initialSize"));
        dds.setMinIdle(dbPoolParamObj.getInt("db.minIdle"));
        dds.setMaxActive(dbPoolParamObj.getInt("db.maxActive"));
        dds.setMaxWait(dbPoolParamObj.getInt("db.maxWait"));
        // Oracle cannot run a SELECT with no table, so it gets the FROM DUAL form of the
        // validation query.
        if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE) {
            dds.setValidationQuery("SELECT 1 FROM DUAL");
        } else {
            dds.setValidationQuery("SELECT 1");
        }
        // Each borrowed connection is checked with the validation query, and connections held past
        // 180 seconds are reclaimed.
        dds.setTestOnBorrow(true);
        dds.setRemoveAbandoned(true);
        dds.setRemoveAbandonedTimeout(60 * 3);

        try {
            NamedParameterJdbcTemplate jdbcTemplate = new NamedParameterJdbcTemplate(dds);
            Map<String, JSONObject> tenancyDbCfgMap = new HashMap<>();
            // Reads every tenant row into code-to-config pairs; a row whose db_config fails to
            // parse is logged and left out. The row mapper returns null because only the side
            // effect on the map is used.
            jdbcTemplate.query("select * from saas_company", new HashMap<>(), (rs, idx) -> {
                String tenancyCode = rs.getString("company_code");
                String dbCfgStr = rs.getString("db_config");
                try {
                    tenancyDbCfgMap.put(tenancyCode, JSONObject.fromObject(dbCfgStr));
                } catch (Exception ex) {
                    logger.error("Phrase tenancy database config error");
                }
                return null;
            });
            // The central pool is registered only after its query succeeds, under the fixed key
            // DB_TENANCY_INFO with no transaction template.
            dataSourceMap.put("DB_TENANCY_INFO", dds);
            jdbcTemplateMap.put("DB_TENANCY_INFO", new NamedParameterJdbcTemplate(dds));
            logger.info("Create tenancy info database pool ok");

            for (Map.Entry<String, JSONObject> entry : tenancyDbCfgMap.entrySet()) {
                // Each tenant is built in its own try, so one bad config is logged and skipped
                // without stopping the rest.
                try {
                    dds = createDataSource(entry.getValue());
                    // The key is "DB_" plus the upper-cased code, for example "acme" gives
                    // "DB_ACME"; the getters must use the same rule.
                    dataSourceMap.put("DB_" + entry.getKey().toUpperCase(), dds);
                    jdbcTemplateMap.put("DB_" + entry.getKey().toUpperCase(),
                            new NamedParameterJdbcTemplate(dds));
                    DataSourceTransactionManager transactionManager = new DataSourceTransactionManager();
                    transactionManager.setDataSource(dds);
                    TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager);
                    // REQUIRES_NEW makes each execute run in a fresh transaction, suspending any
                    // transaction already open on the thread.
                    transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
                    transactionTemplate.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
                    transactionTemplateMap.put("DB_" + entry.getKey().toUpperCase(),
                            transactionTemplate);
                    logger.info("Create tenancy database [ " + entry.getKey() + "] config ok");
                } catch (Exception ex) {
                    logger.error("Init tenancy database connection pool error : " + entry.getKey());
                }

            }
            logger.info("End init database connection pools");
        } catch (Exception e) {
            // Reached when the central query or its registration fails; the central pool is closed
            // and the maps stay without a DB_TENANCY_INFO entry.
            dds.close();
            logger.error("Init tenancy info database connection pool error");
        }
    }

    @Override
    public void destoryPool() {
        // Templates are cleared before pools are closed, and the shared maps are emptied for every
        // ZooKeeper path, not just one.
        jdbcTemplateMap.clear();
        transactionTemplateMap.clear();
        for (Map.Entry<String, DruidDataSource> entry : dataSourceMap.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().close();
            }
        }
        dataSourceMap.clear();
        System.gc();
    }

    @Override
    public DataSource getDsPool() throws EmptyThreadParamException {
        // Reads the tenant from the COMPANY_CODE thread parameter; an empty value raises
        // EmptyThreadParamException instead of looking up a "DB_" key.
        String companyCode = ThreadParams.get("COMPANY_CODE").toString();
        if (StringUtils.isEmpty(companyCode)) {
            logger.error("Tenancy company code in thread param is empty");
            throw new EmptyThreadParamException("COMPANY_CODE");
        }
        return getDsPool(companyCode);
    }

    @Override
    public synchronized DataSource getDsPool(String companyCode) {
        String key;
        // DB_TENANCY_INFO is passed through unchanged so the central pool can be fetched by its
        // own key.
        if ("DB_TENANCY_INFO".equals(companyCode)) {
            key = "DB_TENANCY_INFO";
        } else {
            key = "DB_" + companyCode.toUpperCase();
        }
        DruidDataSource dds = dataSourceMap.get(key);
        if (dds == null) {
            logger.warn("Get data source error, Null tenancy ds data in map cache. CompanyCode=" + companyCode + ","
                    + " DsMap=" + dataSourceMap.toString());
            logger.info("Reload from center tenancy db, query by saas_company.");
            NamedParameterJdbcTemplate jdbcTemplate = jdbcTemplateMap.get("DB_TENANCY_INFO");
            // Without the central template no tenant config can be read, so the whole pool set is
            // rebuilt from the fixed path "/gardatia/platform/mysql" and the key is checked again.
            if (jdbcTemplate == null) {
                logger.warn("Get jdbc template of center tenancy db error, jdbc Template Map=" + jdbcTemplateMap
                        .toString());
                // reinitpool
                logger.info("ReInitial Pool. Call initPool function");
                initialPool("/gardatia/platform/mysql");
                logger.info("ReInitial Pool finished. Checking ...");
                dds = dataSourceMap.get(key);
                if (dds == null) {
                    logger.error("Can't load tenancy database conn pool. please restart");
                    return null;
                } else {
                    logger.info("ReInitial Pool OK, CompanyCode=" + companyCode);
                }
            } else {
                Map<String, Object> queryParams = new HashMap<>();
                queryParams.put("companyCode", companyCode);
                // Looks up the single tenant row. An unparsable config becomes a null element,
                // which makes createDataSource throw and lands in the catch below.
                List<JSONObject> dbCfgObjs = jdbcTemplate.query(
                        "select * from saas_company where company_code=:companyCode", queryParams, (rs, idx) -> {
                    String dbCfgStr = rs.getString("db_config");
                    try {
                        return JSONObject.fromObject(dbCfgStr);
                    } catch (Exception ex) {
                        logger.error("Phrase tenancy database config error : " + dbCfgStr, ex);
                    }
                    return null;
                });
                // No matching row, or a failed build, leaves dds null, and the caller receives
                // null.
                if (dbCfgObjs.size() > 0) {
                    try {
                        dds = createDataSource(dbCfgObjs.get(0));
                        dataSourceMap.put("DB_" + companyCode.toUpperCase(), dds);
                        jdbcTemplateMap.put("DB_" + companyCode.toUpperCase(),
                                new NamedParameterJdbcTemplate(dds));
                        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager();
                        transactionManager.setDataSource(dds);
                        TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager);
                        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
                        transactionTemplate.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
                        transactionTemplateMap.put("DB_" + companyCode.toUpperCase(),
                                transactionTemplate);
                        logger.info("Create tenancy database [ " + companyCode + "] config ok");
                    } catch (Exception ex) {
                        logger.error("Init tenancy database connection pool error : " + companyCode, ex);
                    }
                }
            }
        }
        return dds;
    }

    @Override
    public NamedParameterJdbcTemplate getJdbcTemplate() throws EmptyThreadParamException {
        String companyCode = ThreadParams.get("COMPANY_CODE").toString();
        if (StringUtils.isEmpty(companyCode)) {
            logger.error("Tenancy company code in thread param is empty");
            throw new EmptyThreadParamException("COMPANY_CODE");
        }
        return getJdbcTemplate(companyCode);
    }

    @Override
    public NamedParameterJdbcTemplate getJdbcTemplate(String companyCode) {
        String key;
        if ("DB_TENANCY_INFO".equals(companyCode)) {
            key = "DB_TENANCY_INFO";
        } else {
            key = "DB_" + companyCode.toUpperCase();
        }
        NamedParameterJdbcTemplate jdbcTemplate = jdbcTemplateMap.get(key);
        if (jdbcTemplate == null) {
            getDsPool(companyCode);
            jdbcTemplate = jdbcTemplateMap.get("DB_" + companyCode.toUpperCase());
        }
        return jdbcTemplate;
    }

    @Override
    public TransactionTemplate getTransactionTemplate() throws EmptyThreadParamException {
        String companyCode = ThreadParams.get("COMPANY_CODE").toString();
        if (StringUtils.isEmpty(companyCode)) {
            logger.error("Tenancy company code in thread param is empty");
            throw new EmptyThreadParamException("COMPANY_CODE");
        }
        return getTransactionTemplate(companyCode);
    }

    @Override
    public TransactionTemplate getTransactionTemplate(String companyCode) {
        String key;
        if ("DB_TENANCY_INFO".equals(companyCode)) {
            key = "DB_TENANCY_INFO";
        } else {
            key = "DB_" + companyCode.toUpperCase();
        }
        TransactionTemplate transactionTemplate = transactionTemplateMap.get(key);
        if (transactionTemplate == null) {
            getDsPool(companyCode);
            transactionTemplate = transactionTemplateMap.get("DB_" + companyCode.toUpperCase());
        }
        return transactionTemplate;
    }

    @Override
    public void loadDsPoolAndJdbcTemplate(String companyCode, JSONObject confObj) {
        try {
            DruidDataSource dds = createDataSource(confObj);
            dataSourceMap.put("DB_" + companyCode.toUpperCase(), dds);
            jdbcTemplateMap.put("DB_" + companyCode.toUpperCase(), new NamedParameterJdbcTemplate
                    (dds));
            DataSourceTransactionManager transactionManager = new DataSourceTransactionManager();
            transactionManager.setDataSource(dds);
            TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager);
            transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            transactionTemplate.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
            transactionTemplateMap.put("DB_" + companyCode.toUpperCase(), transactionTemplate);
            logger.info("Create tenancy database [ " + companyCode + "] config ok");
        } catch (Exception ex) {
            logger.error("Init tenancy database connection pool error : " + companyCode, ex);
        }
    }

    /**
     * Builds a tenant pool from db.* keys in the config, then proves it works by running the
     * validation query once before returning it.
     */
    private DruidDataSource createDataSource(JSONObject confObj) {
        String querySql = "";
        if (Constants.DB_TYPE == TSQLConstants.DB_ORACLE) {
            querySql = "SELECT 1 FROM DUAL";
        } else {
            querySql = "SELECT 1";
        }
        DruidDataSource dds = new DruidDataSource();
        String tmpDbUrl = confObj.getString("db.url");
        // Stored URLs may carry XML-escaped ampersands, for example "?a=1&amp;b=2" becomes
        // "?a=1&b=2" before reaching the driver.
        tmpDbUrl = tmpDbUrl.replace("&amp;", "&");
        dds.setUrl(tmpDbUrl);
        dds.setDriverClassName(confObj.getString("db.driverClass"));
        dds.setUsername(confObj.getString("db.username"));
        dds.setPassword(confObj.getString("db.password"));
        dds.setInitialSize(confObj.getInt("db.initialSize"));
        dds.setMinIdle(confObj.getInt("db.minIdle"));
        dds.setMaxActive(confObj.getInt("db.maxActive"));
        dds.setMaxWait(confObj.getInt("db.maxWait"));
        dds.setValidationQuery(querySql);
        dds.setTestOnBorrow(true);
        dds.setRemoveAbandoned(true);
        dds.setRemoveAbandonedTimeout(60 * 3);
        NamedParameterJdbcTemplate jdbcTemplate = new NamedParameterJdbcTemplate(dds);
        try {
            // A failed probe closes the new pool and rethrows, so callers register nothing for
            // that tenant and nothing is left open.
            jdbcTemplate.queryForObject(querySql, new HashMap<>(), Integer.class);
        } catch (RuntimeException e) {
            dds.close();
            throw e;
        }
        return dds;
    }
}
