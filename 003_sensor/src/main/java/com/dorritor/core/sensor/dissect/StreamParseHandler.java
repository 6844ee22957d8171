/*
 * Tokenizes text with a configured java.io.StreamTokenizer and passes each token as a string to a
 * callback, flagging line ends. getStreamTokenizer sets the character classes. runStreamTokenizer
 * then reads tokens until end of input, turning each one into a string before calling the
 * callback.
 */
package com.dorritor.core.sensor.dissect;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

/**
 * 分词解析抽象类
 */
public abstract class StreamParseHandler {

    /**
     * 获取分词器
     *
     * @param source
     * @return
     */
    protected StreamTokenizer getStreamTokenizer(String source) {
        StringReader reader = new StringReader(source);
        StreamTokenizer tokenizer = new StreamTokenizer(reader);
        tokenizer.lowerCaseMode(false);
        tokenizer.ordinaryChar('.');// 将.作为普通字符
        tokenizer.ordinaryChar('-');// 将负号作为普通字符
        // Clearing the numeric class on digits, dot and minus stops number parsing; with digits
        // then made word characters, 12 or abc1 arrive as words, and a dot or minus arrives as its
        // own token.
        tokenizer.ordinaryChars('0', '9');// 将数字作为普通字符
        // Quoted text comes back as one token without its quotes, so spaces inside the quotes do
        // not split it.
        tokenizer.quoteChar('"');// 双引号
        tokenizer.quoteChar('\'');// 单引号
        tokenizer.commentChar('\\');// 注释符号
        tokenizer.commentChar('#');// 注释符号
        // Line ends become TT_EOL tokens, which runStreamTokenizer reports as the string EOL.
        tokenizer.eolIsSignificant(true);// 行尾作为分词返回
        tokenizer.wordChars('\\', '\\');
        tokenizer.wordChars('0', '9');
        // A vertical bar separates tokens like a space and is never reported.
        tokenizer.whitespaceChars('|', '|');
        tokenizer.slashStarComments(true);
        tokenizer.slashSlashComments(true);
        return tokenizer;
    }

    /**
     * 分词回调
     */
    @FunctionalInterface
    interface TokenizerCallback {

        /**
         * 分词回调函数
         * @param token 分词结果
         * @param successful 分词是否成功
         */
        void execute(String token, boolean successful);
    }

    /**
     * 文本流分词
     *
     * @param source
     */
    protected void runStreamTokenizer(String source, TokenizerCallback callback) {
        StreamTokenizer tokenizer = getStreamTokenizer(source);
        try {
            String data;
            while (tokenizer.nextToken() != StreamTokenizer.TT_EOF) {
                boolean successful = false;
                switch (tokenizer.ttype) {
                    // Only line ends set successful to true; StreamPatternExecutor uses this flag
                    // to close its current group.
                    case StreamTokenizer.TT_EOL:
                        // 当设置eolIsSignificant为true时 为行尾时进入该分支
                        data = "EOL";
                        successful = true;
                        break;

                    case StreamTokenizer.TT_NUMBER:
                        // 数字类型
                        data = Double.toString(tokenizer.nval);
                        break;

                    case StreamTokenizer.TT_WORD:
                    case '"':
                    case '\'':
                        // 字符类型
                        data = tokenizer.sval;
                        break;

                    // Ordinary characters such as { or } come back as their single character,
                    // which is how the pattern compiler sees braces.
                    default:
                        data = String.valueOf((char) tokenizer.ttype);
                        break;
                }
                // With a null callback the whole text is still read, but nothing is reported.
                if (callback != null) {
                    callback.execute(data, successful);
                }
            }
        } catch (IOException cause) {
            // Read errors surface as an unchecked RuntimeException after the stack trace is
            // printed.
            cause.printStackTrace();
            throw new RuntimeException();
        }
    }
}
