package com.gardatia.framework.database.pools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.stat.DruidDataSourceStatManager;
import com.gardatia.framework.database.util.Constants;
import com.gardatia.framework.database.util.TSQLConstants;
import com.gardatia.platform.configcenter.ZkHelp;
import com.gardatia.platform.utils.ThreadParams;
import com.gardatia.platform.utils.exception.EmptyThreadParamException;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.I0Itec.zkclient.IZkDataListener;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/** 连接池共享静态状态：e_ 重建并销毁全部连接池，须最后运行 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DbPoolDruidTest {
    private static DbPoolDruid pool;

    @BeforeClass
    public static void setUp() throws Exception {
        DbEnv.startZk();
        for (String db : new String[] {"pool_tenant_a", "pool_tenant_b", "pool_tenant_c"}) {
            DbEnv.tenantDb(db);
        }
        DbEnv.centralDb("pool_central", "a", "pool_tenant_a", "b", "pool_tenant_b");
        DbEnv.centralDb("pool_central2", "c", "pool_tenant_c");
        DbEnv.writeNode("pool_central");
        // Clearing DbType first means the "3" asserted in a_ can only have been set by getInstance
        // itself.
        System.clearProperty("DbType");
        pool = DbPoolDruid.getInstance(DbEnv.PATH);
    }

    /**
     * Returns the database a pooled connection is attached to, so a test can tell which tenant
     * pool it got; try-with-resources hands the connection back to the pool.
     */
    private static String db(DataSource ds) throws Exception {
        try (Connection c = ds.getConnection()) {
            return c.getCatalog();
        }
    }

    /**
     * Runs a query with no parameters and one result cell; with Object.class a MySQL COUNT(*)
     * comes back as a Long, hence the 0L and 1L expected values.
     */
    private static Object q(NamedParameterJdbcTemplate jt, String sql) {
        return jt.queryForObject(sql, new HashMap<>(), Object.class);
    }

    @Test
    public void a_nodeBuildsCentralAndTenantPools() throws Exception {
        assertEquals("3", System.getProperty("DbType"));
        // 中心库连接池可用；删去登记行后租户池仍在，说明启动时已按行建好
        assertEquals(2, pool.getJdbcTemplate("DB_TENANCY_INFO").update(
                "DELETE FROM saas_company WHERE company_code IN ('a', 'b')", new HashMap<>()));
        // Rows a and b were just deleted from the central database, so these pools can only come
        // from what the pool loaded at startup.
        for (String c : new String[] {"a", "b"}) {
            assertEquals("pool_tenant_" + c, db(pool.getDsPool(c)));
            assertEquals("pool_tenant_" + c, q(pool.getJdbcTemplate(c), "SELECT DATABASE()"));
        }
        NamedParameterJdbcTemplate a = pool.getJdbcTemplate("a");
        a.update("INSERT INTO t VALUES (1, 'x')", new HashMap<>());
        // The row written through tenant a must not be visible in tenant b's table t.
        assertEquals(0L, q(pool.getJdbcTemplate("b"), "SELECT COUNT(*) FROM t"));
        // The update inside the callback goes through jdbc template a, not through the
        // transaction, so the count staying at 1 proves that both templates of tenant a share one
        // data source and the thrown exception rolled that insert back.
        assertThrows(IllegalStateException.class, () -> pool.getTransactionTemplate("a").execute(s -> {
            a.update("INSERT INTO t VALUES (2, 'y')", new HashMap<>());
            throw new IllegalStateException("rollback");
        }));
        assertEquals(1L, q(a, "SELECT COUNT(*) FROM t"));
    }

    @Test
    public void b_threadTenantPicksPool() throws Exception {
        for (String c : new String[] {"a", "b"}) {
            // The no-argument getters read COMPANY_CODE from the current thread, so each pass must
            // return the same cached objects as the explicit getters for that code. The value b
            // stays on the test thread after this loop.
            ThreadParams.put("COMPANY_CODE", c);
            assertEquals("pool_tenant_" + c, q(pool.getJdbcTemplate(), "SELECT DATABASE()"));
            assertSame(pool.getDsPool(c), pool.getDsPool());
            assertSame(pool.getTransactionTemplate(c), pool.getTransactionTemplate());
        }
        // A new thread has no COMPANY_CODE, so each no-argument getter must throw. Returning the
        // last result makes the lambda a Callable, and get() rethrows any assertion failure from
        // that thread wrapped in ExecutionException, so it fails this test.
        Executors.newSingleThreadExecutor().submit(() -> {
            assertThrows(EmptyThreadParamException.class, pool::getJdbcTemplate);
            assertThrows(EmptyThreadParamException.class, pool::getDsPool);
            return assertThrows(EmptyThreadParamException.class, pool::getTransactionTemplate);
        }).get();
    }

    @Test
    public void c_tenantAddedLaterLoadsOnFirstUse() throws Exception {
        // The tenant is registered only after startup, so this first request must look it up and
        // build its pool on demand.
        DbEnv.addTenant("pool_central", "late", "pool_tenant_c");
        assertEquals("pool_tenant_c", db(pool.getDsPool("late")));
        assertEquals("pool_tenant_c", q(pool.getJdbcTemplate("late"), "SELECT DATABASE()"));
        assertNotNull(pool.getTransactionTemplate("late"));
        // 多个线程同时首次取用同一新租户，只建一个连接池
        DbEnv.addTenant("pool_central", "many", "pool_tenant_c");
        Callable<DataSource> get = () -> pool.getDsPool("many");
        // invokeAll waits for all four threads; each must receive the very instance a later call
        // returns, so only one pool was kept for the tenant.
        for (Future<DataSource> f : Executors.newFixedThreadPool(4).invokeAll(Collections.nCopies(4, get))) {
            assertSame(pool.getDsPool("many"), f.get());
        }
        // 租户库连不上时，建池失败不留下未关闭的连接池
        DbEnv.addTenant("pool_central", "gone", "pool_tenant_gone");
        // Comparing the Druid instance count before and after the failed lookup shows that the
        // attempt left no extra pool registered, while getDsPool returns null.
        int open = DruidDataSourceStatManager.getDruidDataSourceInstances().size();
        assertNull(pool.getDsPool("gone"));
        assertEquals(open, DruidDataSourceStatManager.getDruidDataSourceInstances().size());
    }

    @Test
    public void d_loadRegistersTenantDirectly() {
        // Registers a pool under an arbitrary key straight from a tenant configuration, bypassing
        // the central database lookup.
        pool.loadDsPoolAndJdbcTemplate("direct", DbEnv.tenantConf("pool_tenant_c"));
        assertEquals("pool_tenant_c", q(pool.getJdbcTemplate("direct"), "SELECT DATABASE()"));
        assertNotNull(pool.getTransactionTemplate("direct"));
        // SQL Server 等类型的租户池同样可建
        Constants.DB_TYPE = TSQLConstants.DB_MSSQL;
        try {
            pool.loadDsPoolAndJdbcTemplate("mssql", DbEnv.tenantConf("pool_tenant_c"));
        } finally {
            Constants.DB_TYPE = TSQLConstants.DB_MYSQL;
        }
        assertNotNull(pool.getTransactionTemplate("mssql"));
    }

    @Test
    public void e_nodeChangeRebuildsAndDestroyCloses() throws Exception {
        // The old pool for tenant a is kept so the test can check that the rebuild closed it.
        DruidDataSource oldA = (DruidDataSource) pool.getDsPool("a");
        Semaphore rebuilt = new Semaphore(0);
        // zkclient 按订阅顺序在同一事件线程回调：此处被调用时 DbPoolDruid 的重建已完成
        ZkHelp.getInstance().subscribeDataChanges(DbEnv.PATH, new IZkDataListener() {
            @Override
            public void handleDataChange(String path, Object data) {
                rebuilt.release();
            }

            @Override
            public void handleDataDeleted(String path) {
            }
        });
        // pool_central2 maps only company c, so after the rebuild tenant a must be gone and its
        // old pool closed.
        DbEnv.writeNode("pool_central2");
        // Each node change releases one permit, so every write needs its own tryAcquire; the
        // 5-second limit keeps a missing event from hanging the test.
        assertTrue(rebuilt.tryAcquire(5, TimeUnit.SECONDS));
        assertTrue(oldA.isClosed());
        assertNull(pool.getDsPool("a"));
        DruidDataSource c = (DruidDataSource) pool.getDsPool("c");
        assertEquals("pool_tenant_c", db(c));
        pool.destoryPool();
        assertTrue(c.isClosed());
        // 中心库连不上时，重建失败不留下未关闭的连接池
        int open = DruidDataSourceStatManager.getDruidDataSourceInstances().size();
        // Points the node at a central database that cannot be reached, so the rebuild fails. The
        // listener still fires, c is no longer known, and the Druid instance count is unchanged.
        DbEnv.writeNode("pool_missing");
        assertTrue(rebuilt.tryAcquire(5, TimeUnit.SECONDS));
        assertNull(pool.getDsPool("c"));
        assertEquals(open, DruidDataSourceStatManager.getDruidDataSourceInstances().size());
    }
}
