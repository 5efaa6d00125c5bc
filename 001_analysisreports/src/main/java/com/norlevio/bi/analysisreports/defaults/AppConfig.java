/*
 * Registers the default category and document service implementations as Spring beans, each named
 * after the fully qualified name of its interface, so lookups by that name get these classes.
 */
package com.norlevio.bi.analysisreports.defaults;

import com.norlevio.bi.analysisreports.services.CategoryService;
import com.norlevio.bi.analysisreports.services.DocumentService;
import com.norlevio.bi.analysisreports.services.impl.CategoryServiceImpl;
import com.norlevio.bi.analysisreports.services.impl.DocumentServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 应用程序默认配置
 */
@Configuration("com.norlevio.bi.analysisreports.defaults.AppConfig")
public class AppConfig {
    /**
     * 获取分类服务
     */
    @Bean("com.norlevio.bi.analysisreports.services.CategoryService")
    public CategoryService categoryService() {
        // Built with the no-argument constructor; in a @Configuration class Spring keeps one
        // singleton per bean by default.
        return new CategoryServiceImpl();
    }

    /**
     * 获取文档服务
     */
    @Bean("com.norlevio.bi.analysisreports.services.DocumentService")
    public DocumentService documentService() {
        return new DocumentServiceImpl();
    }
}
