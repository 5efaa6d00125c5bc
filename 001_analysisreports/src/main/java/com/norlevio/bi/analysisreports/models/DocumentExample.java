/*
 * Builds query criteria for reports by category, status, title, workflow state, account, reviewer
 * and modified-date range. Each method passes a column test, its value and the property name to
 * addCriterion.
 */
package com.norlevio.bi.analysisreports.models;

import com.norlevio.bi.dm.models.BaseExample;

import java.util.Date;

/**
 * MyBatis-Generator 风格的报告查询条件
 */
public class DocumentExample extends BaseExample<DocumentExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        public Criteria andCategoryIdEqualTo(String value) {
            return addCriterion("category_id =", value, "categoryId");
        }

        public Criteria andStatusEqualTo(Integer value) {
            return addCriterion("status =", value, "status");
        }

        /**
         * The like methods pass the value on unchanged, so callers supply the wildcards:
         * andTitleLike("%sales%") finds any title containing sales, while andTitleLike("sales")
         * needs an exact match.
         */
        public Criteria andTitleLike(String value) {
            return addCriterion("title like", value, "title");
        }

        public Criteria andObjectStatusLike(String value) {
            return addCriterion("object_status like", value, "objectStatus");
        }

        /**
         * In SQL a <> test is never true for NULL, so rows with no object_status are dropped too.
         */
        public Criteria andObjectStatusNotEqualTo(String value) {
            return addCriterion("object_status <>", value, "objectStatus");
        }

        public Criteria andAccountNameLike(String value) {
            return addCriterion("account_name like", value, "accountName");
        }

        public Criteria andReviewerLike(String value) {
            return addCriterion("reviewer like", value, "reviewer");
        }

        /**
         * between includes both ends, and value1 must be the earlier date, because reversed bounds
         * match nothing.
         */
        public Criteria andModifiedDateBetween(Date value1, Date value2) {
            return addCriterion("modified_date between", value1, value2, "modifiedDate");
        }
    }
}
