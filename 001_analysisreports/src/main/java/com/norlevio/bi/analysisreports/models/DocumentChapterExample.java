/*
 * Builds query criteria that pick report chapters by report id and by parent chapter id.
 */
package com.norlevio.bi.analysisreports.models;

import com.norlevio.bi.dm.models.BaseExample;

/**
 * MyBatis-Generator 风格的报告章节查询条件
 */
public class DocumentChapterExample extends BaseExample<DocumentChapterExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        public Criteria andDocumentIdEqualTo(String value) {
            return addCriterion("document_id =", value, "documentId");
        }

        /**
         * Pairing andDocumentIdEqualTo(d) with andParentIdEqualTo("0-0-0-0") on one Criteria
         * selects the top-level chapters of report d.
         */
        public Criteria andParentIdEqualTo(String value) {
            return addCriterion("parent_id =", value, "parentId");
        }
    }
}
