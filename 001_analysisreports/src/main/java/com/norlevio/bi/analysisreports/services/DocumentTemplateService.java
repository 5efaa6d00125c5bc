/*
 * Declares storage and lookup of document templates in the same shape as the document service.
 * saveC is a second save that returns a String rather than an int, and updateCategory rewrites
 * category paths.
 */
package com.norlevio.bi.analysisreports.services;

import com.norlevio.bi.analysisreports.models.DocumentTemplate;
import com.norlevio.bi.analysisreports.models.DocumentTemplateExample;
import com.x3platform.data.DataQuery;

import java.util.List;

public interface DocumentTemplateService {
    int save(DocumentTemplate entity);

    String saveC(DocumentTemplate entity);

    int delete(String primaryKey);

    DocumentTemplate findOne(String primaryKey);

    List<DocumentTemplate> findAll(DataQuery query);

    List<DocumentTemplate> find(DocumentTemplateExample example);

    /**
     * Gives every template of the category the category's new path.
     */
    int updateCategory(String categoryId, String categoryIndex);
}
