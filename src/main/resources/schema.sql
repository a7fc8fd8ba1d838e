CREATE TABLE IF NOT EXISTS merchant (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    merchant_name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS merchant_config (
    merchant_id BIGINT PRIMARY KEY,
    buy_instead_return TINYINT,
    email_return TINYINT,
    cancel_order TINYINT,
    confirm_rent_amount TINYINT
);

CREATE TABLE IF NOT EXISTS scenic_store (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    merchant_id BIGINT NOT NULL,
    store_name VARCHAR(64),
    address VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS store_user (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    merchant_user_id BIGINT NOT NULL UNIQUE,
    merchant_id BIGINT NOT NULL,
    store_id BIGINT NOT NULL,
    user_name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS scenic_store_config (
    store_id BIGINT PRIMARY KEY,
    confirm_password VARCHAR(64),
    contact_phone VARCHAR(32),
    qrcode_url VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS scenic_goods (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    merchant_id BIGINT NOT NULL,
    goods_name VARCHAR(64),
    goods_pic VARCHAR(255),
    goods_desc VARCHAR(255),
    rent_amt DECIMAL(10, 2),
    deposit DECIMAL(10, 2),
    unit FLOAT,
    unit_type TINYINT,
    compute_rule TINYINT,
    limit_type TINYINT,
    limit_time INT,
    limit_time_point TIME
);

CREATE TABLE IF NOT EXISTS scenic_goods_period (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    goods_id BIGINT NOT NULL,
    start_time TIME,
    end_time TIME,
    period_time INT,
    period_rent_unit INT,
    rent_amount DECIMAL(10, 2)
);

CREATE TABLE IF NOT EXISTS scenic_store_goods (
    store_id BIGINT NOT NULL,
    goods_id BIGINT NOT NULL,
    status TINYINT NOT NULL DEFAULT 0,
    obtain_user_id BIGINT,
    PRIMARY KEY (store_id, goods_id)
);

CREATE TABLE IF NOT EXISTS scenic_order (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    order_num VARCHAR(64) NOT NULL UNIQUE,
    merchant_id BIGINT NOT NULL,
    store_id BIGINT NOT NULL,
    ali_user_id VARCHAR(64),
    status TINYINT NOT NULL,
    trade_no VARCHAR(64),
    deposit_amount DECIMAL(10, 2),
    rent_amount DECIMAL(10, 2),
    damage_amount DECIMAL(10, 2),
    pay_amount DECIMAL(10, 2),
    return_type VARCHAR(16),
    cancel_type VARCHAR(16),
    tag_lists VARCHAR(255),
    return_tag_lists VARCHAR(255),
    remark VARCHAR(255),
    store_user_id BIGINT,
    create_time DATETIME,
    loan_time DATETIME,
    return_time DATETIME,
    express_company VARCHAR(64),
    express_no VARCHAR(64),
    mail_time DATETIME
);

CREATE TABLE IF NOT EXISTS scenic_order_goods (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    order_id BIGINT NOT NULL,
    goods_id BIGINT NOT NULL,
    goods_name VARCHAR(64),
    goods_pic VARCHAR(255),
    goods_num INT,
    rent_status TINYINT,
    unit FLOAT,
    unit_type TINYINT,
    compute_rule TINYINT,
    rent_amount DECIMAL(10, 2),
    guarantee_amount DECIMAL(10, 2)
);
