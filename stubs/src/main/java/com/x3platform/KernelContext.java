// Stand-in for the x3platform host API (KernelContext), written from this project's callers.
package com.x3platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 内核上下文：提供宿主日志。
 */
public final class KernelContext {

    private static final Logger LOG = LoggerFactory.getLogger(KernelContext.class);

    private KernelContext() {
    }

    /**
     * 获取日志对象
     */
    public static Logger getLog() {
        return LOG;
    }
}
