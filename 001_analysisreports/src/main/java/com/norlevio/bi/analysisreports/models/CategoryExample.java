/*
 * Builds query criteria for report categories, and the only test it adds is a like on
 * category_index.
 */
package com.norlevio.bi.analysisreports.models;

import com.norlevio.bi.dm.models.BaseExample;

/**
 * MyBatis-Generator 风格的类别查询条件
 */
public class CategoryExample extends BaseExample<CategoryExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        /**
         * The value goes on unchanged, so the caller adds its own wildcards. A prefix pattern
         * ending in % matches a category and everything under its path.
         */
        public Criteria andCategoryIndexLike(String value) {
            return addCriterion("category_index like", value, "categoryIndex");
        }
    }
}
