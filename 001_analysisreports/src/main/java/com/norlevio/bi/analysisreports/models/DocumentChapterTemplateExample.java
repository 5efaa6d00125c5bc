/*
 * Builds query criteria that pick template chapters by template id and by parent chapter id.
 */
package com.norlevio.bi.analysisreports.models;

import com.norlevio.bi.dm.models.BaseExample;

/**
 * MyBatis-Generator 风格的报告模板章节查询条件
 */
public class DocumentChapterTemplateExample extends BaseExample<DocumentChapterTemplateExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        public Criteria andDocumentTemplateIdEqualTo(String value) {
            return addCriterion("document_template_id =", value, "documentTemplateId");
        }

        /**
         * With andDocumentTemplateIdEqualTo(t) and andParentIdEqualTo("0-0-0-0") on one Criteria,
         * the query keeps only the top-level chapters of template t.
         */
        public Criteria andParentIdEqualTo(String value) {
            return addCriterion("parent_id =", value, "parentId");
        }
    }
}
