/*
 * Boots the Spring application, whose component scan from this package finds the interceptor and
 * service beans.
 */
package com.talvitix.backend;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class TalvitixBackendApplication {

    public static void main(String[] args) {
        SpringApplication.run(TalvitixBackendApplication.class, args);
    }

}
