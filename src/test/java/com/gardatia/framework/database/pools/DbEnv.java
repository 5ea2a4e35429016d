/*
 * Sets up the shared test environment. It starts an in-process ZooKeeper on a free port and
 * builds, on a local server reached as root with an empty password, a central database holding the
 * saas_company table and one database per tenant. It also writes a node at PATH holding the
 * central connection and pool sizes as JSON. The ZkClient is kept in a static field, so startZk
 * must run before writeNode.
 */
package com.gardatia.framework.database.pools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Scanner;

import net.sf.json.JSONObject;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.serialize.BytesPushThroughSerializer;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/** 测试与示例共用：进程内 ZooKeeper、MariaDB 上的中心库与租户库 */
public final class DbEnv {
    public static final String PATH = "/gardatia/platform/mysql";
    private static final String DRIVER = "com.mysql.cj.jdbc.Driver";
    private static ZkClient zk;

    private DbEnv() {
    }

    static String url(String db) {
        return "jdbc:mysql://127.0.0.1:3306/" + db + "?useSSL=false&allowPublicKeyRetrieval=true";
    }

    /** 启动 ZooKeeper 并设置 zk.address，须在 DbPoolDruid 类加载之前 */
    public static synchronized void startZk() throws Exception {
        // Repeat calls keep the first server and client.
        if (zk != null) {
            return;
        }
        File dir = Files.createTempDirectory("zk").toFile();
        // Port 0 lets the system pick a free port, which is read back below; 60 is the client
        // connection limit.
        ServerCnxnFactory factory = ServerCnxnFactory.createFactory(0, 60);
        factory.startup(new ZooKeeperServer(dir, dir, 2000));
        int port = factory.getLocalPort();
        System.setProperty("zk.address", "127.0.0.1:" + port);
        // BytesPushThroughSerializer stores bytes as given, so the node holds the UTF-8 JSON text
        // written by writeNode.
        zk = new ZkClient("127.0.0.1:" + port, 30000, 30000, new BytesPushThroughSerializer());
    }

    /** 写节点 PATH：中心库为 centralDb */
    public static void writeNode(String centralDb) {
        JSONObject init = new JSONObject().element("db.type", "mysql").element("db.url", url(centralDb))
                .element("db.driverClass", DRIVER).element("db.username", "root").element("db.password", "");
        // The node has two parts: initDBInfo with type, URL, driver and credentials, and
        // poolCfgParam with the pool sizes.
        JSONObject node = new JSONObject().element("initDBInfo", init).element("poolCfgParam", sizes(new JSONObject()));
        if (!zk.exists(PATH)) {
            // true also creates any missing parent nodes.
            zk.createPersistent(PATH, true);
        }
        zk.writeData(PATH, node.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject sizes(JSONObject o) {
        return o.element("db.initialSize", 1).element("db.minIdle", 1).element("db.maxActive", 5)
                .element("db.maxWait", 10000);
    }

    /** 租户库配置，即 saas_company.db_config */
    public static JSONObject tenantConf(String db) {
        return sizes(new JSONObject().element("db.url", url(db)).element("db.driverClass", DRIVER)
                .element("db.username", "root").element("db.password", ""));
    }

    /** 重建租户库，含表 t(id, name) */
    public static void tenantDb(String db) throws Exception {
        // An empty name gives a URL with no default database, so databases can be dropped and
        // created.
        sql("", "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db);
        sql(db, "CREATE TABLE t (id INT PRIMARY KEY, name VARCHAR(64))");
    }

    /** 重建中心库（表取自 classpath 的 saas_company.sql）；codeDbs：租户编码, 库名, ... */
    public static void centralDb(String db, String... codeDbs) throws Exception {
        sql("", "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db);
        // The \A delimiter reads the whole resource as one token, which is then split on
        // semicolons. Statements must not contain a semicolon of their own, and blank pieces are
        // skipped by sql.
        sql(db, new Scanner(DbEnv.class.getResourceAsStream("/saas_company.sql"), "UTF-8")
                .useDelimiter("\\A").next().split(";"));
        // codeDbs holds pairs of tenant code and database name; an odd count throws
        // ArrayIndexOutOfBoundsException on the last item.
        for (int i = 0; i < codeDbs.length; i += 2) {
            addTenant(db, codeDbs[i], codeDbs[i + 1]);
        }
    }

    /** 在中心库 saas_company 登记租户 */
    public static void addTenant(String central, String code, String db) throws Exception {
        try (Connection c = DriverManager.getConnection(url(central), "root", "");
                PreparedStatement ps = c.prepareStatement(
                        "INSERT INTO saas_company (company_code, db_config) VALUES (?, ?)")) {
            ps.setString(1, code);
            ps.setString(2, tenantConf(db).toString());
            ps.executeUpdate();
        }
    }

    private static void sql(String db, String... stmts) throws Exception {
        try (Connection c = DriverManager.getConnection(url(db), "root", ""); Statement st = c.createStatement()) {
            for (String s : stmts) {
                if (!s.trim().isEmpty()) {
                    st.execute(s);
                }
            }
        }
    }
}
