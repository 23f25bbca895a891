/*
 * Registers the authentication interceptor for every request path except a fixed list of public
 * ones, and supplies a default RestTemplate bean.
 */
package com.talvitix.backend.config;

import com.talvitix.backend.Interceptor.AuthInterceptor;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * app内 URL拦截拦截器设置
 */
@Configuration
public class AppConfig implements WebMvcConfigurer {

    @Resource
    private AuthInterceptor authInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(authInterceptor)
                .excludePathPatterns(
                        "/users/register",
                        "/users/login",
                        "/users/verifyValidCode",
                        "/version/**",
                        "/users/settingNewPassword",
                        "/sendEmail",
                        "/demo",
                        "/error",
                        "/favicon.ico",
                        "/css/**",
                        "/js/**"
                ).addPathPatterns("/**");
    }

    /**
     * 注入 rest template
     *
     * @return rest template
     */
    @Bean
    @ConditionalOnMissingBean
    public RestTemplate restTemplate() {
        // Because of @ConditionalOnMissingBean, this plain instance is used only when no other
        // RestTemplate bean is defined in the context.
        return new RestTemplate();
    }
}
