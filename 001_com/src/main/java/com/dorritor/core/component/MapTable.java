/*
 * Holds rows of values under keys of type K. Each row is a list whose positions line up with the
 * column names given to the constructor, so a cell can be read by key and either column name or
 * index. Rows keep the order they were put in.
 */
package com.dorritor.core.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.util.StringUtils;

public class MapTable<K,V> {
	private Map<K,List<V>> tableMap = new LinkedHashMap<K,List<V>>();
	private List<String> columnList = new ArrayList<String>();
	
	public MapTable(String ... columnNames){
		for (int i = 0; i < columnNames.length; i++) {
			String columnName = columnNames[i];
			columnList.add(columnName);
		}
	}
	
	public void put(K key,V ... value){
		List<V> dataList = Arrays.asList(value);
		// Putting an existing key replaces its whole row.
		tableMap.put(key, dataList);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T get(K key,String columnName){
		if(StringUtils.isEmpty(columnName)) return null;
		columnName = columnName.toLowerCase();
		for (int i = 0; i < columnList.size(); i++) {
			String currentName = columnList.get(i);
			// Names match ignoring case, and the first match wins. For example, with columns
			// ("id","Name"), get(k,"NAME") reads index 1.
			if(columnName.equalsIgnoreCase(currentName)) return (T)get(key,i);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T get(K key,int index){
		List<V> dataList = get(key);
		// An unknown key or an out-of-range index gives null instead of throwing.
		if(dataList!=null && index>=0 && index<dataList.size()){
			return (T)dataList.get(index);
		}
		return null;
	}
	
	public List<V> get(K key){
		return tableMap.get(key);
	}
	
	public int size(){
		return tableMap.size();
	}
	
	public Set<K> keySet(){
		return tableMap.keySet();
	}
	
	public boolean containsKey(K key){
		return tableMap.containsKey(key);
	}

}
