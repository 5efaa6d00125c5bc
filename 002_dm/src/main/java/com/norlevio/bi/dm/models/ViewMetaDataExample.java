/*
 * Query conditions for view fields: equality on id, view_id, the is_key_field and is_show flags,
 * and status, each added as one condition that returns a Criteria for chaining.
 */
package com.norlevio.bi.dm.models;

/**
 * MyBatis-Generator style query conditions for ViewMetaData.
 */
public class ViewMetaDataExample extends BaseExample<ViewMetaDataExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        public Criteria andIdEqualTo(String value) {
            return addCriterion("id =", value, "id");
        }

        public Criteria andViewIdEqualTo(String value) {
            return addCriterion("view_id =", value, "viewId");
        }

        public Criteria andIsKeyFieldEqualTo(String value) {
            return addCriterion("is_key_field =", value, "isKeyField");
        }

        public Criteria andIsShowEqualTo(String value) {
            return addCriterion("is_show =", value, "isShow");
        }

        /**
         * This is the only non-String condition here; it matches ViewMetaData.status, which is an
         * Integer.
         */
        public Criteria andStatusEqualTo(Integer value) {
            return addCriterion("status =", value, "status");
        }
    }
}
