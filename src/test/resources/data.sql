DELETE FROM merchant;
DELETE FROM merchant_config;
DELETE FROM scenic_store;
DELETE FROM store_user;
DELETE FROM scenic_store_config;
DELETE FROM scenic_goods;
DELETE FROM scenic_goods_period;
DELETE FROM scenic_store_goods;
DELETE FROM scenic_order;
DELETE FROM scenic_order_goods;

INSERT INTO merchant (id, merchant_name) VALUES (1, '山水租赁'), (2, '湖畔租赁');
INSERT INTO merchant_config VALUES (1, 1, 0, 1, 1);
INSERT INTO scenic_store (id, merchant_id, store_name, address) VALUES
    (1, 1, '东门租赁点', '景区东门'), (2, 1, '西门租赁点', '景区西门'), (3, 2, '湖畔租赁点', '湖边');
INSERT INTO store_user (id, merchant_user_id, merchant_id, store_id, user_name) VALUES
    (1, 1001, 1, 1, '张三'), (2, 2001, 2, 3, '李四');
INSERT INTO scenic_store_config (store_id, confirm_password, contact_phone) VALUES (1, '123456', '13800000000'),
    (3, '654321', '13800000003');

-- goods 1: 10.00 an hour; goods 2: by period; goods 3: not yet in store 1; goods 4: merchant 2's
INSERT INTO scenic_goods VALUES
    (1, 1, '双人自行车', 'pic/bike.png', '两人骑行', 10.00, 100.00, 1, 2, 1, 1, 4, '18:30:00'),
    (2, 1, '遮阳伞', 'pic/umbrella.png', '大号遮阳伞', 15.00, 50.00, 1, 3, 2, NULL, NULL, NULL),
    (3, 1, '电动车', 'pic/ebike.png', '电动代步', 30.00, 300.00, 30, 1, 1, NULL, NULL, NULL),
    (4, 2, '皮划艇', 'pic/kayak.png', '单人皮划艇', 50.00, 500.00, 1, 2, 1, NULL, NULL, NULL);
INSERT INTO scenic_goods_period VALUES
    (1, 2, '00:00:00', '11:59:59', 4, 1, 15.00),
    (2, 2, '12:00:00', '23:59:59', 4, 1, 20.00);
INSERT INTO scenic_store_goods VALUES (1, 1, 1, 1), (1, 2, 0, 1), (3, 4, 1, 2);

-- 1 to rent, 2 renting for 90 minutes, 3 renting with a confirmed amount, 4 mailed back, 5 without trade no,
-- 6 merchant 2's, 7 renting by period since yesterday 13:00
INSERT INTO scenic_order (id, order_num, merchant_id, store_id, ali_user_id, status, trade_no, deposit_amount,
                          rent_amount, tag_lists, remark, store_user_id, create_time, loan_time,
                          express_company, express_no, mail_time) VALUES
    (1, 'SO001', 1, 1, 'ali-u1', 1, 'T001', 150.00, NULL, NULL, NULL, NULL, '2026-12-01 09:00:00', NULL, NULL, NULL, NULL),
    (2, 'SO002', 1, 1, 'ali-u2', 2, 'T002', 250.00, NULL, '车筐,车铃', '押身份证', 1, '2026-12-02 09:00:00',
     NOW() - INTERVAL 90 MINUTE, NULL, NULL, NULL),
    (3, 'SO003', 1, 1, 'ali-u3', 2, 'T003', 100.00, 30.00, NULL, NULL, 1, '2026-12-03 09:00:00', NOW(), NULL, NULL, NULL),
    (4, 'SO004', 1, 1, NULL, 2, 'T004', 100.00, NULL, NULL, NULL, 1, '2026-12-04 09:00:00',
     NOW() - INTERVAL 30 MINUTE, '顺丰', 'SF123', '2026-12-05 10:00:00'),
    (5, 'SO005', 1, 1, 'ali-u5', 2, NULL, 100.00, NULL, NULL, NULL, 1, '2026-12-05 09:00:00', NOW(), NULL, NULL, NULL),
    (6, 'SO006', 2, 3, 'ali-u6', 1, 'T006', 500.00, NULL, NULL, NULL, NULL, '2026-12-06 09:00:00', NULL, NULL, NULL, NULL),
    (7, 'SO007', 1, 1, 'ali-u7', 2, 'T007', 100.00, NULL, NULL, NULL, 1, '2026-12-07 09:00:00',
     TIMESTAMP(CURDATE() - INTERVAL 1 DAY, '13:00:00'), NULL, NULL, NULL);
INSERT INTO scenic_order_goods (id, order_id, goods_id, goods_name, goods_pic, goods_num, rent_status, unit, unit_type,
                                compute_rule, rent_amount, guarantee_amount) VALUES
    (1, 1, 1, '双人自行车', 'pic/bike.png', 1, 1, 1, 2, 1, 10.00, 100.00),
    (2, 1, 2, '遮阳伞', 'pic/umbrella.png', 1, 1, 1, 3, 2, 15.00, 50.00),
    (3, 2, 1, '双人自行车', 'pic/bike.png', 2, 2, 1, 2, 1, 10.00, 200.00),
    (5, 3, 1, '双人自行车', 'pic/bike.png', 1, 2, 1, 2, 1, 10.00, 100.00),
    (6, 4, 1, '双人自行车', 'pic/bike.png', 1, 2, 1, 2, 1, 10.00, 100.00),
    (7, 5, 1, '双人自行车', 'pic/bike.png', 1, 2, 1, 2, 1, 10.00, 100.00),
    (8, 6, 4, '皮划艇', 'pic/kayak.png', 1, 1, 1, 2, 1, 50.00, 500.00),
    (9, 7, 2, '遮阳伞', 'pic/umbrella.png', 2, 2, 1, 3, 2, 15.00, 100.00);
