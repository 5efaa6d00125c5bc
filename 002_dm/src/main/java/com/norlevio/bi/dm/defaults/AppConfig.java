/*
 * Registers CategoryServiceImpl, built with new, as the Spring bean for CategoryService.
 */
package com.norlevio.bi.dm.defaults;

import com.norlevio.bi.dm.services.CategoryService;
import com.norlevio.bi.dm.services.impl.CategoryServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration("com.norlevio.bi.dm.defaults.AppConfig")
public class AppConfig {

    /**
     * The bean name is the interface's full name, not the method name.
     */
    @Bean("com.norlevio.bi.dm.services.CategoryService")
    public CategoryService categoryService(){
        return new CategoryServiceImpl();
    }

}
