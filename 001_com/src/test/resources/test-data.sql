CREATE TABLE item (id BIGINT PRIMARY KEY, code VARCHAR(32), name VARCHAR(64), amount INT, remark VARCHAR(64));
INSERT INTO item VALUES (1, 'a1', 'Apple', 10, NULL), (2, 'a2', 'Apricot', 20, 'x'), (3, 'b1', 'Banana', 30, ''),
    (4, 'c1', 'O''Hara', 40, 'y');
INSERT INTO reportdefine VALUES (100, 0, 'items', 'SELECT id, name FROM item WHERE 1=1 ${name} ${amount} ORDER BY id');
INSERT INTO reportconds VALUES (1, 100, 0, 1, 'name', 'string', ' AND name LIKE ${value}'), (2, 100, 0, 2, 'amount', 'int', NULL);
