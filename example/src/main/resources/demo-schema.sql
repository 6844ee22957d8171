CREATE TABLE IF NOT EXISTS demo (
    id BIGINT PRIMARY KEY,
    name VARCHAR(64),
    amount INT,
    remark VARCHAR(256),
    creator VARCHAR(64),
    createtime TIMESTAMP,
    modifier VARCHAR(64),
    modifytime TIMESTAMP
);
