/*
 * Exposes the current user's messages over REST: paging type-1 messages addressed to the user,
 * marking them all as read, counting unread ones, and handing a text to the service's batch send.
 * Each per-user endpoint first resolves the caller from the request through BaseController's
 * getCurrentUser and passes that user's guid to the service.
 */
package com.talvitix.backend.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.talvitix.backend.dto.BatchSendMessageDto;
import com.talvitix.backend.model.Message;
import com.talvitix.backend.model.User;
import com.talvitix.backend.service.MessageService;
import com.talvitix.common.core.result.Result;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 消息接口
 */
@RestController
@RequestMapping("/messages")
public class MessageController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(MessageController.class);

    @Resource
    private MessageService messageService;

    /**
     * 获取消息列表
     */
    @GetMapping("/list")
    public Result<Page<Message>> findMessageList(Page<Message> page, HttpServletRequest request) {
        User user = getCurrentUser(request);
        // Filters to messageType 1 sent to this user, newest first; MyBatis-Plus fills the page's
        // records and total using the current and size values bound from query parameters.
        Page<Message> messages = messageService.lambdaQuery()
                .eq(Message::getMessageType, 1)
                .eq(Message::getTo, user.getGuid())
                .orderByDesc(Message::getCreatedDate)
                .page(page);

        return ok(messages);
    }

    /**
     * 将所有的消息设置为已读
     */
    @PutMapping("/batchSetRead")
    public Result<?> batchSetRead(HttpServletRequest request) {
        User user = getCurrentUser(request);
        // The service's boolean decides between ok and failure; false is reported as a generic
        // failure with no detail.
        boolean flag = messageService.batchSetRead(user.getGuid());
        if (flag) {
            return ok();
        }
        return failure();
    }

    /**
     * 批量进行消息推送
     */
    @PostMapping("/batchSend")
    public Result<?> batchSendMessage(@RequestBody BatchSendMessageDto batchSendMessageDto, HttpServletRequest request) {
        String content = batchSendMessageDto.getContent();
        // Only the content field of the body is used, and the call's outcome is not checked, so
        // this answers ok whenever it returns.
        messageService.batchSendMessage(content);
        return ok();
    }

    /**
     * 获取消息未读数量
     */
    @GetMapping("/getUnReadMessageCount")
    public Result<?> getUnReadMessageCount(HttpServletRequest request) {
        User currentUser = getCurrentUser(request);
        Integer count = messageService.getUnReadCount(currentUser.getGuid());
        return ok(count);
    }
}
