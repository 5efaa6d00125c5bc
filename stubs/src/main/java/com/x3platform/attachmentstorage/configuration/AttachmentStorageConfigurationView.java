// Stand-in for the x3platform host API (AttachmentStorageConfigurationView), written from this project's callers.
package com.x3platform.attachmentstorage.configuration;

import com.x3platform.SpringContext;

import org.springframework.context.ApplicationContext;

import java.io.File;

/**
 * 附件存储配置。上传目录取自配置 x3platform.attachment-storage.upload-folder，
 * 默认为 ${java.io.tmpdir}/bi-uploads。
 */
public final class AttachmentStorageConfigurationView {

    private static final String UPLOAD_FOLDER_KEY = "x3platform.attachment-storage.upload-folder";

    private static final AttachmentStorageConfigurationView INSTANCE = new AttachmentStorageConfigurationView();

    private AttachmentStorageConfigurationView() {
    }

    public static AttachmentStorageConfigurationView getInstance() {
        return INSTANCE;
    }

    /**
     * 上传文件夹的物理路径，以 "/" 结尾；文件夹不存在时创建
     */
    public String getPhysicalUploadFolder() {
        String folder = new File(System.getProperty("java.io.tmpdir"), "bi-uploads").getPath();
        ApplicationContext context = SpringContext.getApplicationContext();
        if (context != null) {
            folder = context.getEnvironment().getProperty(UPLOAD_FOLDER_KEY, folder);
        }
        new File(folder).mkdirs();
        return folder.endsWith("/") || folder.endsWith(File.separator) ? folder : folder + "/";
    }
}
