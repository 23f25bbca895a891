package com.talvitix.backend.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.talvitix.backend.model.Message;

/**
 * Adds one custom statement to BaseMapper; MessageServiceImpl delegates batchSetRead here.
 */
public interface MessageMapper extends BaseMapper<Message> {

    /**
      * 批量设置消息已读
      * @param guid  guid
      * @return boolean
      */
    boolean batchSetRead(String guid);
}
