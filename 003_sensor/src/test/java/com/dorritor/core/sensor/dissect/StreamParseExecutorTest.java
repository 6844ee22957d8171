/*
 * Tests StreamParseExecutor. compile turns a pattern into tokens: each {name} becomes a MARK,
 * literal words become DATA, a line break becomes DATA EOL, and a single-quoted phrase becomes one
 * DATA token. matcher then assigns each mark the words found between the DATA tokens around it.
 * One executor is reused across compiles, so each compile must replace the earlier tokens.
 */
package com.dorritor.core.sensor.dissect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StreamParseExecutorTest {

    private static final String TWO_LINES = "a {x}\nb {y}";

    /**
     * Prints each token as its kind followed by its value's toString, for example DATA[order].
     */
    private static String nodes(StreamParseExecutor executor, String pattern) throws Exception {
        executor.compile(pattern);
        return executor.getPatternTokenList().stream().map(e -> e.getKey() + e.getValue().toString())
                .collect(Collectors.joining(" "));
    }

    /**
     * Matching twice and comparing the results checks that one compiled executor gives the same
     * map on each call.
     */
    private static Map<String, List<String>> match(String pattern, String text) throws Exception {
        StreamParseExecutor executor = new StreamParseExecutor();
        executor.compile(pattern);
        Map<String, List<String>> first = executor.matcher(text);
        assertEquals(first, executor.matcher(text));
        return first;
    }

    @Test
    void compileSplitsMarksDataLinesAndQuotes() throws Exception {
        StreamParseExecutor executor = new StreamParseExecutor();
        assertEquals("DATA[order] MARK[id] DATA[=] MARK[value]", nodes(executor, "order {id} = {value}"));
        // The pattern has four tokens, so index 4 is past the end and yields null rather than
        // throwing.
        assertEquals(null, executor.getPatternTokenAt(4));
        assertEquals("DATA[set] MARK[key] DATA[to] MARK[value] DATA[now]",
                nodes(executor, "set {key} to {value} now"));
        assertEquals("DATA[a] MARK[x] DATA[EOL] DATA[b] MARK[y]", nodes(executor, TWO_LINES));
        // Its result is ignored; the next line checks that "k {q}" replaces these tokens and none
        // are left over.
        nodes(executor, "x {p} y");
        assertEquals("DATA[k] MARK[q]", nodes(executor, "k {q}"));
        // The quotes are removed and the inner space is kept.
        assertEquals("DATA[say] MARK[who] DATA[hello there] MARK[rest]",
                nodes(executor, "say {who} 'hello there' {rest}"));
    }

    @Test
    void matcherGivesEachMarkItsTokens() throws Exception {
        assertEquals(Map.of("id", List.of("42"), "value", List.of("abc")), match("order {id} = {value}", "order 42 = abc"));
        // A mark takes every word up to the next DATA token, so key gets both a and b.
        assertEquals(Map.of("key", Arrays.asList("a", "b"), "value", List.of("5")),
                match("set {key} to {value} now", "set a b to 5 now"));
        // A final mark with no DATA after it takes the rest of the line.
        assertEquals(Map.of("who", List.of("ann"), "what", Arrays.asList("hi", "there")),
                match("{who} says {what}", "ann says hi there"));
        assertEquals(Map.of("id", List.of("42")), match("order {id}", "order 42"));
        // The EOL token lets marks on different lines be matched separately.
        assertEquals(Map.of("x", List.of("1"), "y", List.of("2")), match(TWO_LINES, "a 1\nb 2"));
        assertEquals(Map.of("who", List.of("ann"), "rest", Arrays.asList("and", "more")),
                match("say {who} 'hello there' {rest}", "say ann 'hello there' and more"));
    }

    @Test
    void marksWithoutFollowingDataAreRejected() throws Exception {
        StreamParseExecutor executor = new StreamParseExecutor();
        // Two marks with no DATA between them cannot be told apart, so matcher throws.
        executor.compile("{a} {b}");
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> executor.matcher("1 2"));
        assertTrue(thrown.getMessage().contains("尾部重复Mark无法实现匹配"));
    }
}
