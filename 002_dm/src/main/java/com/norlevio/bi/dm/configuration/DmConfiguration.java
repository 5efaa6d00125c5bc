package com.norlevio.bi.dm.configuration;

import org.springframework.stereotype.Component;

/// <summary>
/// dm 应用程序配置类
/// </summary>
@Component("com.norlevio.bi.dm.DmConfiguration")
public class DmConfiguration {

    /// <summary>
    /// 应用程序名称
    /// </summary>
    public static final String ApplicationName = "Dm";

    /// <summary>
    /// 配置文件节点
    /// </summary>
    public static final String SectionName = "bi.dm";

}
