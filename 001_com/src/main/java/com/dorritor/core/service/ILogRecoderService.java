/*
 * Declares a single callback that receives an OpLogModel to record a log entry.
 */
package com.dorritor.core.service;

import com.dorritor.core.model.OpLogModel;

public interface ILogRecoderService {
    /**
     * 自定义实现日志记录；
     * @param opLogModel
     */
    void onRecoder(OpLogModel opLogModel);
}
