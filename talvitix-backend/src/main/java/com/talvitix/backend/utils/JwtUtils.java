/*
 * Verifies a JWT string against an HMAC-SHA512 key from AppConstants and returns its decoded form.
 */
package com.talvitix.backend.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.JWTVerifier;
import com.talvitix.common.core.constants.AppConstants;

public final class JwtUtils {

    public static DecodedJWT verify(String token) {
        JWTVerifier verifier = JWT.require(Algorithm.HMAC512(AppConstants.JWT_SECRET)).build();
        // The Auth0 verifier throws rather than returning null when the signature or claims fail.
        return verifier.verify(token);
    }

    private JwtUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
