/*
 * A mutable key-value pair. TableQueryModel.onValueConvert uses it to return a flag for split
 * values together with the joined literal text.
 */
package com.dorritor.core.sensor.query.builder;

import java.util.Map;

/**
 * 可设置键与值的 Map.Entry 实现
 */
public class EntryImpl<K, V> implements Map.Entry<K, V> {

    private K key;

    private V value;

    public EntryImpl() {
    }

    public EntryImpl(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        // Hands back the previous value, as Map.Entry requires.
        V old = this.value;
        this.value = value;
        return old;
    }
}
