-- 中心库：租户编码与其数据库连接配置
-- db_config 为 JSON：db.url, db.driverClass, db.username, db.password, db.initialSize, db.minIdle, db.maxActive, db.maxWait
CREATE TABLE IF NOT EXISTS saas_company (
    company_code VARCHAR(64) NOT NULL PRIMARY KEY,
    db_config    TEXT        NOT NULL
);
