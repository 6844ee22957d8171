/*
 * A cursor over a list that also keeps a rollback position, so a caller can record where it stands
 * with mark, read ahead with next, and return with reset when the look-ahead fails. The cursor
 * starts before the first element at -1. The first call to first or next moves it to 0, and
 * hasNext compares the cursor with the last index.
 */
package com.dorritor.core.sensor.dissect;

import java.util.List;

/**
 * 查询条件元素访问器
 *
 * @param <T> 数据类型
 */
public class NodeIterator<T> {

    /**
     * 集合数据
     */
    private List<T> dataList;

    /**
     * 当前访问下标索引
     */
    private int currentIndex;

    /**
     * 事务开始时下标索引
     */
    private int rollbackIndex;

    /**
     * 获取第一个之后设置为true;
     */
    private boolean started;

    /**
     * 默认构造函数
     *
     * @param dataList
     */
    public NodeIterator(List<T> dataList) {
        this.dataList = dataList;
        this.currentIndex = -1;
        this.rollbackIndex = -1;
        this.started = false;
    }

    /**
     * 取第一个元素后返回
     *
     * @return
     */
    public T first() {
        if (dataList.size() < 1) {
            return null;
        }
        started = true;
        currentIndex = 0;
        return dataList.get(0);
    }

    /**
     * 当前访问索引进行自动递减减1
     */
    public void back() {
        // The cursor never drops below 0 here, so back cannot return to the not-started position.
        if (currentIndex > 0) {
            --currentIndex;
        }
    }

    /**
     * 获取第一个元素后向后访问相应元素，到达最后一个元素后返回null
     *
     * @return
     */
    public T next() {
        if (!started) {
            return first();
        }
        // Returns null once the cursor is on the last index; for a list of 2 at index 1, 1 + 2 > 2
        // stops it.
        if ((currentIndex + 2) > dataList.size()) {
            return null;
        }
        return dataList.get(++currentIndex);
    }

    /**
     * 判断当前下标是否为最后一个
     *
     * @return 当前下标不是最后一个时返回true, 否则为false
     */
    public boolean hasNext() {
        if (currentIndex < (dataList.size() - 1)) {
            return true;
        }

        return false;
    }

    /**
     * 手动设定事务开始 下标索引
     *
     * @param markIndex 待设定的索引
     */
    public void mark(int markIndex) {
        rollbackIndex = markIndex;
    }

    /**
     * 访问下标索引进行自动置为事务开始 下标索引
     */
    public void mark() {
        rollbackIndex = currentIndex;
    }

    /**
     * 重置事务，即将当前访问下标索引置为事务开始 下标索引
     */
    public void reset() {
        // Reset does not clear started, so after resetting to -1 on a non-empty list, the next
        // call reads index 0 through the bounds check rather than through first.
        currentIndex = rollbackIndex;
    }

    /**
     * 获取当前访问下标索引
     *
     * @return 当前访问下标索引
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 获取事务开始 下标索引
     *
     * @return 事务开始 下标索引
     */
    public int getMarkIndex() {
        return rollbackIndex;
    }
}
