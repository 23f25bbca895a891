/*
 * Hashes passwords with SHA-512 crypt and a random salt, and checks a login by re-hashing the
 * supplied password with the stored salt and comparing the result with the stored hash.
 */
package com.talvitix.common.core.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.Sha2Crypt;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

import com.talvitix.common.core.constants.AppConstants;

/**
 * 密码生成及验证工具类
 */
public final class PasswordUtils {

    /**
     * 获取指定长度的随机盐值
     */
    public static String getRandomSalt(int length) {
        // Salt uses letters and digits only.
        return RandomStringUtils.random(length, true, true);
    }

    /**
     * 生成盐值加密后的密码
     */
    public static String generatorPassword(String randomSalt, String password) {
        // The same salt and password always give the same string, which verify depends on.
        return Sha2Crypt.sha512Crypt(password.getBytes(StandardCharsets.UTF_8), AppConstants.PASSWORD_SALT_PREFIX + randomSalt);
    }

    /**
     * 根据用户传入的密码和数据库数据比较
     *
     * @param rawCrypt    数据库保存的加密后的密码
     * @param randomSalt  数据库保存的盐值
     * @param rawPassword 用户登录时传入的密码
     */
    public static boolean verify(String rawCrypt, String randomSalt, String rawPassword) {
        String cryptStr = generatorPassword(randomSalt, rawPassword);
        // Null-tolerant comparison: false unless both match or both are null.
        return StringUtils.equals(rawCrypt, cryptStr);
    }

    private PasswordUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
