/*
 * Caches one configuration view taken from the Spring container, which carries the injected
 * AnalysisReportsConfiguration. getInstance fetches the bean on first use. reload drops the cached
 * reference so that the next getInstance call fetches it again. AnalysisReportsContext calls
 * reload whenever it restarts after its first load.
 */
package com.norlevio.bi.analysisreports.configuration;

import com.x3platform.SpringContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AnalysisReportsConfigurationView {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * 实例对象
     */
    private static volatile AnalysisReportsConfigurationView instance = null;

    /**
     * 获取对象时使用的同步对象
     */
    private static Object lockObject = new Object();

    public static AnalysisReportsConfigurationView getInstance() {
        if (instance == null) {
            synchronized (lockObject) {
                if (instance == null) {
                    // The object comes from SpringContext rather than from new, so the container
                    // fills in the autowired configuration field.
                    instance = SpringContext.getBean(AnalysisReportsConfigurationView.class);
                }
            }
        }

        return instance;
    }

    @Autowired
    @Qualifier("com.norlevio.bi.analysisreports.configuration.AnalysisReportsConfiguration")
    AnalysisReportsConfiguration configuration;


    public void reload() {
        instance = null;
    }


}
