/*
 * Builds query criteria that pick report templates by category id.
 */
package com.norlevio.bi.analysisreports.models;

import com.norlevio.bi.dm.models.BaseExample;

/**
 * MyBatis-Generator 风格的报告模板查询条件
 */
public class DocumentTemplateExample extends BaseExample<DocumentTemplateExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        /**
         * Passes category_id = with the value unchanged, so andCategoryIdEqualTo(c) keeps only
         * templates whose category_id equals c.
         */
        public Criteria andCategoryIdEqualTo(String value) {
            return addCriterion("category_id =", value, "categoryId");
        }
    }
}
