/*
 * Service contract for User entities with only IService's inherited generic operations.
 */
package com.talvitix.backend.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.talvitix.backend.model.User;

public interface UserService extends IService<User> {
}
