package com.norlevio.bi.example;

import com.norlevio.bi.analysisreports.AnalysisReportsContext;
import com.norlevio.bi.analysisreports.controllers.DocumentController;
import com.norlevio.bi.dm.DmContext;

import javax.sql.DataSource;

import org.activiti.spring.ProcessEngineFactoryBean;
import org.activiti.spring.SpringProcessEngineConfiguration;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.context.event.EventListener;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The host's part: starts both plug-ins in one application.
 */
@SpringBootApplication(scanBasePackages = {"com.x3platform", "com.norlevio.bi"})
@MapperScan(basePackages = {"com.norlevio.bi.dm.mappers", "com.norlevio.bi.analysisreports.mappers"},
        nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * The one Activiti engine on the application database; it registers itself as the default
     * engine, so ProcessEngines.getDefaultProcessEngine() returns it too.
     */
    @Bean
    public ProcessEngineFactoryBean processEngine(DataSource dataSource, PlatformTransactionManager transactionManager) {
        SpringProcessEngineConfiguration configuration = new SpringProcessEngineConfiguration();
        configuration.setDataSource(dataSource);
        configuration.setTransactionManager(transactionManager);
        configuration.setDatabaseSchemaUpdate("true");
        ProcessEngineFactoryBean factory = new ProcessEngineFactoryBean();
        factory.setProcessEngineConfiguration(configuration);
        return factory;
    }

    /**
     * DocumentController takes the default engine while it is constructed: build the engine first.
     */
    @Bean
    public static BeanFactoryPostProcessor processEngineFirst() {
        return factory -> {
            for (String name : factory.getBeanNamesForType(DocumentController.class, true, false)) {
                factory.getBeanDefinition(name).setDependsOn("processEngine");
            }
        };
    }

    /**
     * Loads both plug-in contexts once the application has started.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void loadPlugins() {
        DmContext.getInstance();
        AnalysisReportsContext.getInstance();
    }
}
