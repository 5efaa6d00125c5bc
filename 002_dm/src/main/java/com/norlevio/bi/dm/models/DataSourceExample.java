/*
 * Query conditions for data sources, with equality tests on category id and name. Each method adds
 * one condition to the group and returns the group for chaining.
 */
package com.norlevio.bi.dm.models;

/**
 * MyBatis-Generator style query conditions for DataSource.
 */
public class DataSourceExample extends BaseExample<DataSourceExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        public Criteria andCategoryIdEqualTo(String value) {
            return addCriterion("category_id =", value, "categoryId");
        }

        public Criteria andNameEqualTo(String value) {
            return addCriterion("name =", value, "name");
        }
    }
}
