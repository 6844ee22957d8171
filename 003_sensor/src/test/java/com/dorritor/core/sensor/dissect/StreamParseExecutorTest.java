package com.dorritor.core.sensor.dissect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StreamParseExecutorTest {

    private static String nodes(StreamParseExecutor executor) {
        return executor.getPatternTokenList().stream().map(e -> e.getKey() + e.getValue().toString())
                .collect(Collectors.joining(" "));
    }

    @Test
    void compileSplitsMarksAndData() throws Exception {
        StreamParseExecutor executor = new StreamParseExecutor();
        executor.compile("order {id} = {value}");
        assertEquals("DATA[order] MARK[id] DATA[=] MARK[value]", nodes(executor));
        assertEquals(null, executor.getPatternTokenAt(4));
    }

    @Test
    void matcherGivesRemainingTokensToLastMarkOnEveryCall() throws Exception {
        StreamParseExecutor executor = new StreamParseExecutor();
        executor.compile("order {id} = {value}");
        Map<String, List<String>> first = executor.matcher("order 42 = abc");
        assertEquals(Map.of("value", Arrays.asList("42", "=", "abc")), first);
        assertEquals(first, executor.matcher("order 42 = abc"));
    }

    @Test
    void markWithoutFollowingDataIsRejected() throws Exception {
        StreamParseExecutor executor = new StreamParseExecutor();
        executor.compile("order {id}");
        assertThrows(RuntimeException.class, () -> executor.matcher("order 42"));
    }
}
