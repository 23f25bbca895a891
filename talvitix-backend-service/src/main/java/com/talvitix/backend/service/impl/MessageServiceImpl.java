package com.talvitix.backend.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.talvitix.backend.mapper.MessageMapper;
import com.talvitix.backend.model.Message;
import com.talvitix.backend.model.User;
import com.talvitix.backend.service.MessageService;
import com.talvitix.backend.service.UserService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Transactional(rollbackFor = Exception.class)
public class MessageServiceImpl extends ServiceImpl<MessageMapper, Message> implements MessageService {

    @Resource
    private UserService userService;

    @Override
    public void batchSendMessage(String content) {
        // Only users with status 1 and deleted flag 0 receive the message.
        List<User> users = userService.lambdaQuery()
                .eq(User::getStatus, 1)
                .eq(User::getDeletedFlag, 0)
                .list();

        // Sized to the user count, since each user gets exactly one message.
        List<Message> messages = new ArrayList<>(users.size());
        for (User user: users) {
            Message message = new Message();
            message.setFrom("system");
            message.setTo(user.getGuid());
            message.setMessageType(1);
            message.setMessage(content);
            // Status 0 marks the message unread, which getUnReadCount relies on.
            message.setStatus(0);
            messages.add(message);
        }

        // Inserts 15 rows per batch, so 40 users give batches of 15, 15 and 10.
        boolean flag = this.saveBatch(messages, 15);
        log.info("批量插入消息结果：{}", flag);
    }

    @Override
    public boolean batchSetRead(String guid) {
        return getBaseMapper().batchSetRead(guid);
    }

    @Override
    public Integer getUnReadCount(String guid) {
        // Counts only unread type 1 messages addressed to guid, the kind batchSendMessage creates.
        return this.lambdaQuery()
                .eq(Message::getStatus, 0)
                .eq(Message::getMessageType, 1)
                .eq(Message::getTo, guid)
                .count();
    }
}
