// Stand-in for the x3platform host API (SpringContext), written from this project's callers.
package com.x3platform;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 应用上下文，供非 Spring 管理的对象取得 Bean。
 */
@Component("com.x3platform.SpringContext")
public class SpringContext implements ApplicationContextAware {

    private static volatile ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    /**
     * 获取应用上下文 (尚未启动时为 null)
     */
    public static ApplicationContext getApplicationContext() {
        return context;
    }

    /**
     * 根据名称和类型获取 Bean
     */
    public static <T> T getBean(String name, Class<T> requiredType) {
        return requireContext().getBean(name, requiredType);
    }

    /**
     * 根据类型获取 Bean
     */
    public static <T> T getBean(Class<T> requiredType) {
        return requireContext().getBean(requiredType);
    }

    private static ApplicationContext requireContext() {
        if (context == null) {
            throw new IllegalStateException("Spring application context is not set yet.");
        }
        return context;
    }
}
