/*
 * Holds the report plugin's single shared context, which fetches the category and document
 * services from the Spring container and exposes them through getters. The first getInstance call
 * builds the object, and its constructor runs restart. restart calls reload, which logs a loading
 * or a reloading message depending on restartCount. On reloads it also resets the configuration
 * view, and it then fetches both services by bean name.
 */
package com.norlevio.bi.analysisreports;

import com.norlevio.bi.analysisreports.configuration.AnalysisReportsConfiguration;
import com.norlevio.bi.analysisreports.configuration.AnalysisReportsConfigurationView;
import com.norlevio.bi.analysisreports.services.CategoryService;
import com.norlevio.bi.analysisreports.services.DocumentService;
import com.x3platform.KernelContext;
import com.x3platform.SpringContext;
import com.x3platform.globalization.I18n;
import com.x3platform.plugins.CustomPlugin;

public class AnalysisReportsContext extends CustomPlugin {
    @Override
    public String getName() {
        return "报表管理";
    }


    /**
     * 定义唯一的实例
     */
    private static volatile AnalysisReportsContext instance = null;

    /**
     * 获取对象时使用的同步对象
     */
    private static Object lockObject = new Object();

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one. volatile on the
     * field makes the finished object visible to other threads.
     */
    public static AnalysisReportsContext getInstance() {
        if (instance == null) {
            synchronized (lockObject) {
                if (instance == null) {
                    instance = new AnalysisReportsContext();
                }
            }
        }

        return instance;
    }

    /// <summary>
    /// 文档表服务层
    /// </summary>
    private DocumentService mDocumentService;

    /**
     * 文档表服务层
     */
    public DocumentService getDocumentService() {
        return mDocumentService;
    }

    /// <summary>
    /// 分类表服务层
    /// </summary>
    private CategoryService mCategoryService;

    /**
     * 分类表服务层
     */
    public CategoryService getCategoryService() {
        return mCategoryService;
    }

    /// <summary>
    /// 初始化管理上下文
    /// </summary>
    private AnalysisReportsContext() {
        restart();
    }

    private int restartCount = 0;

    /// <summary>
    /// 重新启动上下文
    /// </summary>
    public int restart() {
        try {
            reload();

            // restartCount rises only after reload returns without throwing, so a failed first
            // load keeps the next call on the loading path rather than the reloading one.
            restartCount++;

            return 0;
        } catch (RuntimeException ex) {
            // The error is logged and rethrown, so a failure inside the constructor leaves
            // instance null and the next getInstance call tries again.
            KernelContext.getLog().error(ex.toString());
            throw ex;
        }
    }

    /// <summary>
    /// 重新加载
    /// </summary>
    private void reload() {
        // 如果已经启动过，则为重新加载的状态
        if (restartCount > 0) {
            // This branch runs only after at least one successful restart, and the configuration
            // view is reset before the services are fetched again.
            KernelContext.getLog().info(
                    String.format(I18n.getStrings().text("application_is_reloading"),
                            AnalysisReportsConfiguration.ApplicationName));

            // 刷新配置
            AnalysisReportsConfigurationView.getInstance().reload();
        } else {
            KernelContext.getLog().info(
                    String.format(I18n.getStrings().text("application_is_loading"),
                            AnalysisReportsConfiguration.ApplicationName));
        }

        // 获取分类表接口服务
        mCategoryService = SpringContext.getBean(
                "com.norlevio.bi.analysisreports.services.CategoryService", CategoryService.class);

        // 获取文档表接口服务
        mDocumentService = SpringContext.getBean(
                "com.norlevio.bi.analysisreports.services.DocumentService", DocumentService.class);

        KernelContext.getLog().info(
                String.format(I18n.getStrings().text("application_is_successfully_loaded"),
                        AnalysisReportsConfiguration.ApplicationName));
    }
}
