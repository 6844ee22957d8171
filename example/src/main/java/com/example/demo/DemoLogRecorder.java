/*
 * Receives each operation log record and writes it as one JSON line at info level; nothing is
 * stored.
 */
package com.example.demo;

import com.alibaba.fastjson.JSON;
import com.dorritor.core.model.OpLogModel;
import com.dorritor.core.service.ILogRecoderService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DemoLogRecorder implements ILogRecoderService {
    private static final Logger log = LoggerFactory.getLogger(DemoLogRecorder.class);

    public void onRecoder(OpLogModel opLogModel) {
        // The whole record is serialised, so every field of it appears in the line.
        log.info("operation log: {}", JSON.toJSONString(opLogModel));
    }
}
