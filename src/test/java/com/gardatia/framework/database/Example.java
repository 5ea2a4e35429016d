/*
 * Runs the tenant flow end to end. The environment is built first. Then, for tenant codes a and b,
 * the thread parameter is set, a JdbcTemplate is taken from the shared pool, and one transaction
 * inserts, updates, reads and deletes row id 1 of table t. The row is deleted before the
 * transaction ends, so each tenant's table is left empty.
 */
package com.gardatia.framework.database;

import com.gardatia.framework.database.pools.DbEnv;
import com.gardatia.framework.database.pools.DbPoolDruid;
import com.gardatia.framework.database.sql.TSQLStmt;
import com.gardatia.framework.database.util.TSQLConstants;
import com.gardatia.platform.utils.ThreadParams;

import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/** 示例：按当前线程的租户取连接池，在租户事务中用 TSQLStmt 增、改、查、删 */
public class Example {
	public static void main(String[] args) throws Exception {
		// 准备 ZooKeeper、中心库与两个租户库，并写入连接池节点
		DbEnv.startZk();
		DbEnv.tenantDb("example_tenant_a");
		DbEnv.tenantDb("example_tenant_b");
		// Registers codes a and b in the central database against the two tenant databases.
		DbEnv.centralDb("example_central", "a", "example_tenant_a", "b", "example_tenant_b");
		DbEnv.writeNode("example_central");

		DbPoolDruid pool = DbPoolDruid.getInstance("/gardatia/platform/mysql");
		Map<String, Object> none = new HashMap<>();
		for (String code : new String[] {"a", "b"}) {
			// Must be set before getJdbcTemplate so the pool resolves this tenant.
			ThreadParams.put("COMPANY_CODE", code);
			NamedParameterJdbcTemplate jt = pool.getJdbcTemplate();
			String read = pool.getTransactionTemplate().execute(s -> {
				TSQLStmt ins = new TSQLStmt(TSQLConstants.TSQL_INSERT);
				ins.table("t", "t");
				ins.insertNum("id", 1);
				ins.insertStr("name", "new " + code);
				jt.update(ins.insertSQLGen(), none);
				TSQLStmt upd = new TSQLStmt(TSQLConstants.TSQL_UPDATE);
				upd.table("t", "t");
				upd.updateStr("name", "tenant " + code + " updated");
				upd.cond("t", "id", 1, TSQLConstants.EQ);
				jt.update(upd.updateSQLGen(), none);
				TSQLStmt sel = new TSQLStmt(TSQLConstants.TSQL_SELECT);
				sel.table("t", "t");
				sel.select("t", "name", "name");
				sel.cond("t", "id", 1, TSQLConstants.EQ);
				String name = jt.queryForObject(sel.sqlGen(), none, String.class);
				TSQLStmt del = new TSQLStmt(TSQLConstants.TSQL_DELETE);
				del.table("t", "t");
				del.cond("t", "id", 1, TSQLConstants.EQ);
				jt.update(del.deleteSQLGen(), none);
				return name;
			});
			System.out.println("tenant " + code + " read: " + read);
		}
		System.exit(0); // zkclient 线程不会自行结束
	}
}
