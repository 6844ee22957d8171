/*
 * Starts the whole application on a random port and drives /demo over HTTP, covering add, ping and
 * routing by the method parameter.
 */
package com.example.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExampleApplicationTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void addStoresTheRowStampedWithTheCaller() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The session travels as a JSON query parameter filled in through the URI template. Its
        // user_code "alice" is expected as the creator stamp.
        String body = rest.postForObject("/demo/add?session={session}",
                new HttpEntity<>("{\"model\":{\"name\":\"apple\",\"amount\":3}}", headers), String.class,
                "{\"ent_id\":1,\"user_id\":7,\"user_code\":\"alice\"}");
        // The stored row comes back as the first element of data.demos.
        JSONObject row = JSON.parseObject(body).getJSONObject("data").getJSONArray("demos").getJSONObject(0);
        assertEquals("apple", row.getString("name"));
        assertEquals("alice", row.getString("creator"));
        assertEquals("pong", rest.getForObject("/demo/ping", String.class));
        HttpEntity<String> empty = new HttpEntity<>("{}", headers);
        // The method parameter reroutes this call to demoService.list, which is expected to report
        // returncode "0".
        assertEquals("0", JSON.parseObject(rest.postForObject("/demo/add?method=demoService.list", empty, String.class)).getString("returncode"));
        // Handler methods are not exported, so this method name gets the plain not-found message.
        assertEquals("未找到请求的服务", rest.postForObject("/demo/add?method=demoHandler.getCollectionName", empty, String.class));
    }
}
