CREATE TABLE IF NOT EXISTS user (
    guid            VARCHAR(32)  NOT NULL PRIMARY KEY,
    email           VARCHAR(128) NOT NULL,
    nickname        VARCHAR(64),
    password        VARCHAR(128),
    salt            VARCHAR(32),
    ip              VARCHAR(64),
    created_date    DATETIME,
    modify_date     DATETIME,
    last_login_date DATETIME,
    status          INT          NOT NULL DEFAULT 1,
    deleted_flag    INT          NOT NULL DEFAULT 0,
    gender          INT,
    mobile          VARCHAR(32),
    avatar          VARCHAR(255),
    profile         VARCHAR(255),
    web_site        VARCHAR(255),
    KEY idx_user_email (email)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS favorite_log (
    guid          VARCHAR(32)  NOT NULL PRIMARY KEY,
    user_id       VARCHAR(32)  NOT NULL,
    business_type INT          NOT NULL,
    place_id      VARCHAR(255) NOT NULL,
    place_name    VARCHAR(255),
    lat           DOUBLE,
    lng           DOUBLE,
    postal_code   VARCHAR(16),
    status        INT          NOT NULL,
    favorite_date DATETIME(3),
    modify_date   DATETIME(3),
    distance      INT,
    KEY idx_favorite_user (user_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS message (
    guid         VARCHAR(32) NOT NULL PRIMARY KEY,
    `from`       VARCHAR(32) NOT NULL,
    `to`         VARCHAR(32) NOT NULL,
    message_type INT         NOT NULL,
    message      TEXT,
    status       INT         NOT NULL DEFAULT 0,
    created_date DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
    KEY idx_message_to (`to`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS category (
    id      INT         NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name    VARCHAR(64) NOT NULL,
    name_en VARCHAR(64) NOT NULL,
    type_id VARCHAR(64),
    sort    INT         NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS app_version (
    id           INT         NOT NULL AUTO_INCREMENT PRIMARY KEY,
    platform     INT         NOT NULL,
    version      VARCHAR(32) NOT NULL,
    created_date DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
) DEFAULT CHARSET = utf8mb4;
