/*
 * Generates 64-bit IDs that rise per instance: time since a fixed epoch shifted left 22,
 * datacenter id shifted left 17, worker id shifted left 12, and a 12-bit per-millisecond counter.
 * nextId is synchronized because sequence and lastTimestamp persist between calls.
 */
package com.dorritor.core.util;

/**
 * 雪花算法 ID：41 位时间戳、5 位数据中心、5 位机器、12 位序列
 */
public class SnowFlakeID {
    private static final long EPOCH = 1577836800000L;
    private static final long SEQUENCE_BITS = 12L;
    private static final long WORKER_BITS = 5L;
    private static final long DATACENTER_BITS = 5L;
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private final long workerId;
    private final long datacenterId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    public SnowFlakeID(long workerId, long datacenterId) {
        if (workerId < 0 || workerId > ~(-1L << WORKER_BITS) || datacenterId < 0 || datacenterId > ~(-1L << DATACENTER_BITS)) {
            throw new IllegalArgumentException("workerId and datacenterId must be between 0 and 31");
        }
        this.workerId = workerId;
        this.datacenterId = datacenterId;
    }

    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        // A clock that moved back counts as still at lastTimestamp, so IDs keep rising through
        // sequence rather than repeating.
        if (timestamp < lastTimestamp) {
            timestamp = lastTimestamp;
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // After sequence 4095, the next call in the same millisecond wraps it to 0, so the
            // loop spins until the clock passes lastTimestamp.
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << (SEQUENCE_BITS + WORKER_BITS + DATACENTER_BITS))
                | (datacenterId << (SEQUENCE_BITS + WORKER_BITS))
                | (workerId << SEQUENCE_BITS)
                | sequence;
    }
}
