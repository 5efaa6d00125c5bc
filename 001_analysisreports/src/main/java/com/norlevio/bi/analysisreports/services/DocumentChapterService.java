/*
 * Declares storage and lookup of document chapters: save and delete by key, queries by DataQuery
 * or example, a count per document, and a plain insert beside save.
 */
package com.norlevio.bi.analysisreports.services;

import com.norlevio.bi.analysisreports.models.DocumentChapter;
import com.norlevio.bi.analysisreports.models.DocumentChapterExample;
import com.x3platform.data.DataQuery;

import java.util.List;

public interface DocumentChapterService {
    int save(DocumentChapter entity);

    int delete(String primaryKey);

    DocumentChapter findOne(String primaryKey);

    List<DocumentChapter> findAll(DataQuery query);

    List<DocumentChapter> find(DocumentChapterExample example);

    /**
     * Takes a document id and returns a number, not the chapters themselves.
     */
    int getCount(String documentId);

    List<DocumentChapter> findByExample(DocumentChapterExample example);

    /**
     * Inserts the chapter as given, without the existence check or order numbering of save.
     */
    int insert(DocumentChapter entity);
}
