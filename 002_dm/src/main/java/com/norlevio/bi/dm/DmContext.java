/*
 * Holds one lazily created plugin context whose construction runs the first load, and whose
 * restart() can run later loads. getInstance creates the context, the constructor calls restart,
 * and restart calls reload, which fetches the category service bean from the Spring context and
 * logs localized progress messages. restartCount is the state shared between restart and reload:
 * it tells the first load apart from later ones. Load failures are logged and rethrown.
 */
package com.norlevio.bi.dm;

import com.norlevio.bi.dm.configuration.DmConfiguration;
import com.norlevio.bi.dm.configuration.DmConfigurationView;
import com.norlevio.bi.dm.services.CategoryService;
import com.x3platform.KernelContext;
import com.x3platform.SpringContext;
import com.x3platform.globalization.I18n;
import com.x3platform.plugins.CustomPlugin;

public class DmContext extends CustomPlugin {

    /// <summary>
    /// 获取当前插件的名称
    /// </summary>
    @Override
    public String getName() {
        return "基础数据管理";
    }

    /// <summary>
    /// 唯一实例
    /// </summary>
    private static volatile DmContext sInstance = null;

    /// <summary>
    /// 创建唯一实例时使用的锁对象
    /// </summary>
    private static Object lockObject = new Object();

    /**
     * Double-checked locking: the volatile field plus the second null check under the lock ensure
     * that threads racing past the first check still create only one context.
     */
    public static DmContext getInstance() {
        if (sInstance == null) {
            synchronized (lockObject) {
                if (sInstance == null) {
                    sInstance = new DmContext();
                }
            }
        }

        return sInstance;
    }

    /// <summary>
    /// 分类服务
    /// </summary>
    private CategoryService mCategoryService = null;

    /// <summary>
    /// 获取分类服务
    /// </summary>
    public final CategoryService getCategoryService() {
        return mCategoryService;
    }

    /// <summary>
    /// 初始化上下文
    /// </summary>
    private DmContext() {
        // Field initializers run before this body, so restart sees restartCount as 0 and takes the
        // first-load branch.
        restart();
    }

    /// <summary>
    /// 当前应用程序重启次数
    /// </summary>
    private int restartCount = 0;

    /// <summary>
    /// 重新启动
    /// </summary>
    public int restart() {
        try {
            reload();

            // Incremented only after reload succeeds, so a failed load leaves the count unchanged.
            restartCount++;

            return 0;
        } catch (RuntimeException ex) {
            KernelContext.getLog().error(ex.toString());

            // Rethrowing means a failure during construction leaves sInstance null, so the next
            // getInstance call tries again.
            throw ex;
        }
    }

    /// <summary>
    /// 重新加载
    /// </summary>
    private void reload() {
        // 首次启动与重新加载输出不同的日志
        if (restartCount > 0) {
            // A count above 0 means an earlier load succeeded. For example, the constructor loads
            // with count 0 and then sets it to 1, so a later restart() logs "reloading" and also
            // clears the configuration view's cache.
            KernelContext.getLog().info(String.format(I18n.getStrings().text("application_is_reloading"), DmConfiguration.ApplicationName));

            // [初始化应用程序配置数据]            
            DmConfigurationView.getInstance().reload();
        } else {
            KernelContext.getLog().info(String.format(I18n.getStrings().text("application_is_loading"), DmConfiguration.ApplicationName));
        }

        // [初始化应用程序基础数据]
        mCategoryService = SpringContext.getBean("com.norlevio.bi.dm.services.CategoryService", CategoryService.class);

        KernelContext.getLog().info(String.format(I18n.getStrings().text("application_is_successfully_loaded"), DmConfiguration.ApplicationName));
    }

}
