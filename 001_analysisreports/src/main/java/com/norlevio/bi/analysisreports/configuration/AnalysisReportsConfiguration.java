/*
 * Spring configuration bean that carries the plugin's fixed application and section names and one
 * injected property value.
 */
package com.norlevio.bi.analysisreports.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Configuration
@Component("com.norlevio.bi.analysisreports.configuration.AnalysisReportsConfiguration")
public class AnalysisReportsConfiguration {
    /**
     * 应用名称
     */
    public static final String ApplicationName = "AnalysisReports";

    /**
     * 配置节名称
     */
    public static final String SectionName = "ai.analysisreports";

    /**
     * Filled from norlevio.ai.analysisreports.default, falling back to the string "1" when the
     * property is absent; the value is kept as a String and is not parsed.
     */
    @Value("${norlevio.ai.analysisreports.default:1}")

    private String mJokeEnable;

    public String getJokeEnable() {
        return mJokeEnable;
    }


}
