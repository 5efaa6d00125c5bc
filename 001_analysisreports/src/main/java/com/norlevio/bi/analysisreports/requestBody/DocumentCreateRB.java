/*
 * Holds one report submission, the report's own fields plus its chapters, as a plain bean with no
 * logic: each setter stores its argument and each getter returns it unchanged, with no defaults,
 * checks or conversion.
 */
package com.norlevio.bi.analysisreports.requestBody;

import com.norlevio.bi.analysisreports.models.DocumentChapter;
import java.util.List;

/**
 * 提交报告 (documentChapter/submitDoc) 的请求体: 报告信息及其全部章节
 */
public class DocumentCreateRB {
    /**
     * Every field starts as null and stays so until set; nothing here rejects a missing id or
     * title.
     */
    private String documentId;

    private String title;

    private String categoryId;

    private String categoryIndex;

    private String documentTemplateId;

    /**
     * objectStatus is a free string; no allowed set of values is enforced in this class.
     */
    private String objectStatus;

    private String accountName;

    /**
     * The chapter list is kept by reference, not copied, so changes a caller makes to the list
     * after setting it show through the getter.
     */
    private List<DocumentChapter> documentChapters;

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(String categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public String getDocumentTemplateId() {
        return documentTemplateId;
    }

    public void setDocumentTemplateId(String documentTemplateId) {
        this.documentTemplateId = documentTemplateId;
    }

    public String getObjectStatus() {
        return objectStatus;
    }

    public void setObjectStatus(String objectStatus) {
        this.objectStatus = objectStatus;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public List<DocumentChapter> getDocumentChapters() {
        return documentChapters;
    }

    public void setDocumentChapters(List<DocumentChapter> documentChapters) {
        this.documentChapters = documentChapters;
    }
}
