/*
 * Compiles a pattern text into an ordered list of entries, each pairing a node type with its
 * tokens: text inside braces becomes MARK entries and text outside becomes DATA entries. compile
 * tokenizes the pattern with the parent's tokenizer. compileCallback sends braces to begBracket or
 * endBracket and other tokens to action, which gathers them in dataList until build closes the
 * group. Subclasses match against the resulting patternTokenList.
 */
package com.dorritor.core.sensor.dissect;

import com.dorritor.core.sensor.query.builder.EntryImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * 表达配置解析器
 */
public abstract class StreamPatternExecutor extends StreamParseHandler{

    /**
     * 分词到处理函数的映射：
     *     "{" 开始标题
     *     "}" 结束标题
     */
    private Map<String,Function<String,NodeType>> functionMap;

    /**
     * 格式匹配 数据 列表
     */
    private List<String> dataList;

    /**
     * 当前内容的node类型
     */
    private NodeType nodeType;

    /**
     * 解析器匹配 数据 列表
     */
    protected List<Map.Entry<NodeType,List<String>>> patternTokenList;

    /**
     * 初始化表达式
     */
    private void initPattern(){
        // Text before any brace is DATA.
        nodeType = NodeType.DATA;
        functionMap = new HashMap<String,Function<String, NodeType>>();
        functionMap.put("{", this::begBracket);
        functionMap.put("}", this::endBracket);

        //结果集列表存储
        dataList = new ArrayList<String>();
        patternTokenList = new ArrayList<Map.Entry<NodeType,List<String>>>();
    }

    /**
     * 默认构造函数
     */
    public StreamPatternExecutor(){
        initPattern();
    }

    private <T> List<T> clone(List<T> dataList){
        List<T> response = new ArrayList<T>();
        response.addAll(dataList);
        return response;
    }

    /**
     * 创建实体到解析器中
     */
    private void build(){
        // Empty groups, such as the gap between }{, add no entry.
        if(dataList.size() > 0){
            // A copy is stored because callers clear dataList right after build, which would
            // otherwise empty the stored entry.
            List<String> token = clone(dataList);
            EntryImpl<NodeType,List<String>> entry = new EntryImpl<NodeType,List<String>>();
            entry.setKey(nodeType);
            entry.setValue(token);
            patternTokenList.add(entry);
        }
    }

    /**************解析匹配函数定义开始****************/
    /**
     * 开始标题匹配
     * @param token 匹配内容
     * @return
     */
    private NodeType begBracket(String token){
        build();
        dataList.clear();
        nodeType = NodeType.MARK;
        return NodeType.MARK;
    }

    /**
     * 结尾标题匹配
     * @param token 匹配内容
     * @return
     */
    private NodeType endBracket(String token){
        build();
        dataList.clear();
        nodeType = NodeType.DATA;
        // compileCallback ignores the returned type; only nodeType decides the kind of the next
        // group.
        return NodeType.MARK;
    }

    /**
     * 将分词加入当前数据列表并返回当前节点类型
     * @param token
     * @return
     */
    private NodeType action(String token){
        dataList.add(token);
        return nodeType;
    }
    /**************解析匹配函数定义结束****************/

    /**
     * 将分词结果保存到配置表达式
     *
     * @param token 分词结果
     * @param successful 分词可否成功
     */
    private void compileCallback(String token, boolean successful) {
        if (functionMap.containsKey(token)) {
            Function<String,NodeType> function = functionMap.get(token);
            function.apply(token);
        } else {
            // The EOL token reaches action before the line-end check below, so a group closed by a
            // line end keeps EOL as its last token: a line x y gives DATA[x, y, EOL]. nodeType
            // survives the line end, so {a on one line and b} on the next give two MARK entries.
            action(token);
        }

        // 行尾时创建当前分组
        if (successful) {
            build();
            dataList.clear();
        }
    }

    /**
     * 编译表达式
     * @param source
     * @throws IOException
     */
    public void compile(String source) throws IOException{
        // Resetting all three lets one instance be compiled again.
        patternTokenList.clear();
        dataList.clear();
        nodeType = NodeType.DATA;
        // For name {user} age the entries are DATA[name], MARK[user] and DATA[age]; the final
        // build keeps the last group, which has no line end to close it.
        runStreamTokenizer(source, this::compileCallback);
        build();
    }

    /**
     * 获取匹配解析器数据列表
     * @return
     */
    public List<Map.Entry<NodeType,List<String>>> getPatternTokenList(){
        // Returns the same list that compile clears and refills, not a copy.
        return this.patternTokenList;
    }

    /**
     * 获取匹配处index的内容
     * @param index
     * @return
     */
    public Map.Entry<NodeType,List<String>> getPatternTokenAt(int index){
        // An out-of-range index gives null rather than an exception.
        if(index < 0 || index >= patternTokenList.size()){
            return null;
        }
        return patternTokenList.get(index);
    }
}
