/*
 * Declares storage and lookup of report documents. The caller tells save through isNew whether the
 * entity is new, and updateCategory rewrites the category path of a category's documents.
 */
package com.norlevio.bi.analysisreports.services;

import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentExample;
import com.x3platform.data.DataQuery;

import java.util.List;

public interface DocumentService {
    int save(Document entity, boolean isNew);

    int delete(String primaryKey);

    Document findOne(String primaryKey);

    List<Document> findAll(DataQuery query);

    List<Document> find(DocumentExample example);

    /**
     * Gives every document of the category the category's new path.
     */
    int updateCategory(String categoryId, String categoryIndex);
}
