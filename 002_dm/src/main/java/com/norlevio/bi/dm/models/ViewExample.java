/*
 * Builds query conditions on the view table: each Criteria method adds one condition and returns a
 * Criteria, so calls can be chained. Every condition gives the SQL column text, then any values,
 * then the Java property name.
 */
package com.norlevio.bi.dm.models;

import java.util.Date;

/**
 * MyBatis-Generator style query conditions for View.
 */
public class ViewExample extends BaseExample<ViewExample.Criteria> {

    /**
     * Supplies this file's Criteria type, so condition groups built through BaseExample carry the
     * view-specific methods below.
     */
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        public Criteria andNameEqualTo(String value) {
            return addCriterion("name =", value, "name");
        }

        /**
         * The value is passed on unchanged, so callers must add their own % wildcards for a
         * partial match.
         */
        public Criteria andNameLike(String value) {
            return addCriterion("name like", value, "name");
        }

        public Criteria andDescriptionLike(String value) {
            return addCriterion("description like", value, "description");
        }

        public Criteria andDatasourceIdEqualTo(String value) {
            return addCriterion("datasource_id =", value, "datasourceId");
        }

        /**
         * Null checks take no value, so only the SQL text is passed.
         */
        public Criteria andPrimaryObjectIdIsNull() {
            return addCriterion("primary_object_id is null");
        }

        public Criteria andPrimaryObjectIdIsNotNull() {
            return addCriterion("primary_object_id is not null");
        }

        public Criteria andPrimaryObjectIdEqualTo(String value) {
            return addCriterion("primary_object_id =", value, "primaryObjectId");
        }

        public Criteria andCreatedByLike(String value) {
            return addCriterion("created_by like", value, "createdBy");
        }

        /**
         * SQL between includes both ends; value1 is the lower bound and value2 the upper.
         */
        public Criteria andCreatedDateBetween(Date value1, Date value2) {
            return addCriterion("created_date between", value1, value2, "createdDate");
        }
    }
}
