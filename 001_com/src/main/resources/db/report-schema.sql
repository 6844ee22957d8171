CREATE TABLE IF NOT EXISTS reportdefine (
    dataId BIGINT PRIMARY KEY,
    entId BIGINT NOT NULL,
    reportCode VARCHAR(64) NOT NULL,
    querySQL VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS reportconds (
    dataId BIGINT PRIMARY KEY,
    reportId BIGINT NOT NULL,
    entId BIGINT NOT NULL,
    colIndex INT,
    colName VARCHAR(64),
    colType VARCHAR(32),
    colNormal VARCHAR(512)
);
