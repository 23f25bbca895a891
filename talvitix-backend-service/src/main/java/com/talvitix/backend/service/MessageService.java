package com.talvitix.backend.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.talvitix.backend.model.Message;

/**
 * New messages are stored with status 0, and getUnReadCount counts exactly those, so both must
 * agree.
 */
public interface MessageService extends IService<Message> {

    /**
      * 批量插入消息
      * @param  content  消息内容
      */
    void batchSendMessage(String content);

    /**
      * 设置消息已读
      * @param guid  用户guid
      * @return boolean
      */
    boolean batchSetRead(String guid);

    /**
      * 获取所有未读信息数量
      * @param guid  用户guid
      * @return java.lang.Integer
      */
    Integer getUnReadCount(String guid);
}
