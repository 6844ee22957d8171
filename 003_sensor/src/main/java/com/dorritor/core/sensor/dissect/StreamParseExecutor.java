/*
 * Matches a source text against a pattern compiled by the parent class and returns, for each
 * marked section, the source tokens that fall under it. matcher tokenizes the source into a token
 * list kept on the instance. It then walks the pattern entries with one cursor while a second
 * cursor walks the source tokens. Data entries consume their literal tokens, and mark entries
 * collect tokens up to the following data entry. compile must run first, since an empty pattern
 * gives an empty result.
 */
package com.dorritor.core.sensor.dissect;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 文本流解析器
 * 用来实现数据格式的匹配
 */
public class StreamParseExecutor extends StreamPatternExecutor {

    /**
     * 待匹配数据 列表
     */
    private List<String> targetTokenList;

    /**
     * 解析器匹配数据 映射表
     */
    private Map<Integer, List<Integer>> targetTokenMap;

    /**
     * 初始化匹配器
     */
    private void initMatcher() {
        targetTokenList = new ArrayList<>();
        targetTokenMap = new HashMap<>();
    }

    /**
     * 默认构造函数
     */
    public StreamParseExecutor() {
        initMatcher();
    }

    /**
     * 将分词结果保存到待匹配数据列表
     *
     * @param token      分词结果
     * @param successful 分词可否成功
     */
    private void matcherCallback(String token, boolean successful) {
        // 待匹配内容
        targetTokenList.add(token);
    }

    /**
     * 标题匹配器
     *
     * @param entry
     * @param pIterator 配置表达式访问器
     * @param sIterator 待匹配数据访问器
     * @return
     */
    private Map<String, List<String>> onMarkMatcher(Map.Entry<NodeType, List<String>> entry, 
            NodeIterator<Map.Entry<NodeType, List<String>>> pIterator, NodeIterator<String> sIterator) {
        Map<String, List<String>> responseMap = new LinkedHashMap<>();
        // The key is the mark's tokens joined with spaces, so a mark written as {first name} is
        // keyed as "first name".
        String identifyKey = Joiner.on(' ').join(entry.getValue());
        // Consuming the following data entry here means matcher never passes it to onDataMatcher;
        // the loop below consumes its tokens instead.
        if (pIterator.hasNext()) {
            //获取下一存在的类型标识
            entry = pIterator.next();
            // Consecutive marks are skipped without entries of their own, so in {a}{b} x only a is
            // keyed, and its tokens run up to x.
            while (entry != null && entry.getKey() == NodeType.MARK && pIterator.hasNext()) {
                entry = pIterator.next();
            }
            // Reached when only marks remain after this one, since nothing follows to bound them.
            if (entry == null || entry.getKey() == NodeType.MARK) {
                throw new RuntimeException("1、尾部重复Mark无法实现匹配");
            }
        } else {
            //当前为最后一个标识
            List<String> tokenList = new ArrayList<>();
            // With no pattern entry after this mark, it takes every remaining source token,
            // possibly none.
            responseMap.put(identifyKey, tokenList);
            while (sIterator.hasNext()) {
                String token = sIterator.next();
                tokenList.add(token);
            }
            return responseMap;
        }

        //获取下一标识flag索引
        List<String> tokenList = entry.getValue();
        // For pattern name {user} age and source name bob smith age, the mark tries bob and smith
        // as start positions and adds each, then matches age and stops, giving user=[bob, smith].
        List<String> markList = new ArrayList<>();
        responseMap.put(identifyKey, markList);
        // The mark takes source tokens until the next data node's tokens match from there; the
        // data node's tokens are then taken too.
        while (sIterator.hasNext()) {
            //标记起始访问索引位置
            sIterator.mark();
            // A fresh cursor for each start position retries the data tokens from their first
            // element.
            NodeIterator<String> tIterator = new NodeIterator<>(tokenList);
            boolean matched = true;
            while (matched && tIterator.hasNext()) {
                // A source that runs out before the data tokens end counts as a mismatch.
                matched = sIterator.hasNext() && sIterator.next().equals(tIterator.next());
            }
            if (matched) {
                // On a match the source cursor rests on the last data token, so the next pattern
                // entry starts right after it.
                break;
            }
            // Otherwise rewind to the start position and move one token into the mark; if the data
            // tokens never match, the mark ends up holding all remaining tokens.
            sIterator.reset();
            markList.add(sIterator.next());
        }

        return responseMap;
    }

    private Map<String, List<String>> onDataMatcher(Map.Entry<NodeType, List<String>> entry, 
            NodeIterator<Map.Entry<NodeType, List<String>>> pIterator, NodeIterator<String> sIterator) {
        Map<String, List<String>> responseMap = new LinkedHashMap<>();
        // A data node takes its own tokens from the source and adds no entry.
        NodeIterator<String> tIterator = new NodeIterator<>(entry.getValue());
        String sToken;
        String tToken;
        // Compares the tokens pairwise and stops at the first difference without error; the
        // differing source token has already been consumed by then. A pattern longer than the
        // remaining source simply ends the loop.
        while (sIterator.hasNext() && tIterator.hasNext()) {
            sToken = sIterator.next();
            tToken = tIterator.next();
            if (!sToken.equals(tToken)) {
                break;
            }
        }
        return responseMap;
    }

    /**
     * 匹配执行
     * 将匹配结果优先填充{skip}内容进行匹配
     *
     * @param source 待匹配文本
     */
    public Map<String, List<String>> matcher(String source) {
        // The token list is kept on the instance, so clearing it lets one instance match several
        // sources against the same compiled pattern.
        targetTokenList.clear();
        runStreamTokenizer(source, this::matcherCallback);
        NodeIterator<String> sIterator = new NodeIterator<>(targetTokenList);
        NodeIterator<Map.Entry<NodeType, List<String>>> pIterator = new NodeIterator<>(patternTokenList);
        // Results are merged with putAll into a HashMap, so a mark key that appears twice keeps
        // its last tokens, and key order is not kept.
        Map<String, List<String>> responseMap = new HashMap<>();
        //解析器匹配
        while (pIterator.hasNext()) {
            Map.Entry<NodeType, List<String>> entry = pIterator.next();
            if (entry.getKey() == NodeType.MARK) {
                Map<String, List<String>> dataMap = onMarkMatcher(entry, pIterator, sIterator);
                responseMap.putAll(dataMap);
            } else {
                Map<String, List<String>> dataMap = onDataMatcher(entry, pIterator, sIterator);
                responseMap.putAll(dataMap);
            }
        }
        return responseMap;
    }

    /**
     * 按两个起始位置比较后续内容的回调
     */
    @FunctionalInterface
    interface EqualChecker {

        /**
         * @param fStart
         * @param sStart
         * @return
         */
        boolean nextEqual(int fStart, int sStart);
    }
}
