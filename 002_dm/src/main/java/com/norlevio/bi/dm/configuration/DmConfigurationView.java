/*
 * Exposes the Spring-managed configuration view through a static accessor that caches the bean on
 * first use. reload clears the cache, so the next getInstance call fetches the bean from the
 * context again.
 */
package com.norlevio.bi.dm.configuration;

import com.x3platform.SpringContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

/// <summary>
/// dm 应用程序配置视图类
/// </summary>
@Configuration
public class DmConfigurationView {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /// <summary>
    /// 定义配置实例对象
    /// </summary>
    private static volatile DmConfigurationView instance = null;

    /// <summary>
    /// 创建配置实例时使用的锁对象
    /// </summary>
    private static Object lockObject = new Object();

    /// <summary>
    /// 获取配置实例
    /// </summary>
    public static DmConfigurationView getInstance() {
        if (instance == null) {
            synchronized (lockObject) {
                if (instance == null) {
                    // The instance is taken from the Spring context rather than constructed, so
                    // the autowired configuration field is populated by Spring.
                    instance = SpringContext.getBean(DmConfigurationView.class);
                }
            }
        }

        return instance;
    }

    @Autowired
    @Qualifier("com.norlevio.bi.dm.DmConfiguration")
    DmConfiguration configuration;

    /// <summary>
    /// 重置配置实例
    /// </summary>
    public void reload() {
        // Only the static cache is cleared; objects already handed out keep their injected
        // configuration.
        instance = null;
    }

}
