/*
 * Query conditions for intelligent data: exact and like tests on text columns, plus a date range
 * on creation time. Each method adds one condition and returns the group for chaining.
 */
package com.norlevio.bi.dm.models;

import java.util.Date;

/**
 * MyBatis-Generator style query conditions for IntelligentData.
 */
public class IntelligentDataExample extends BaseExample<IntelligentDataExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        public Criteria andNameEqualTo(String value) {
            return addCriterion("name =", value, "name");
        }

        /**
         * like takes the value as written, so the caller adds any % wildcards. Without them it
         * behaves as an equality test.
         */
        public Criteria andNameLike(String value) {
            return addCriterion("name like", value, "name");
        }

        public Criteria andDataTypeEqualTo(String value) {
            return addCriterion("data_type =", value, "dataType");
        }

        public Criteria andCategoryIdEqualTo(String value) {
            return addCriterion("category_id =", value, "categoryId");
        }

        public Criteria andCategoryNameLike(String value) {
            return addCriterion("category_name like", value, "categoryName");
        }

        public Criteria andCreatedByLike(String value) {
            return addCriterion("created_by like", value, "createdBy");
        }

        /**
         * SQL between includes both ends. A null bound throws "Between values for createdDate
         * cannot be null".
         */
        public Criteria andCreatedDateBetween(Date value1, Date value2) {
            return addCriterion("created_date between", value1, value2, "createdDate");
        }
    }
}
