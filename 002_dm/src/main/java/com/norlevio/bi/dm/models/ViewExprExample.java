/*
 * Query conditions for view join conditions, limited to equality on view_id and join_object_id;
 * each method adds one condition and returns a Criteria for chaining.
 */
package com.norlevio.bi.dm.models;

/**
 * MyBatis-Generator style query conditions for ViewExpr.
 */
public class ViewExprExample extends BaseExample<ViewExprExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        public Criteria andViewIdEqualTo(String value) {
            return addCriterion("view_id =", value, "viewId");
        }

        public Criteria andJoinObjectIdEqualTo(String value) {
            return addCriterion("join_object_id =", value, "joinObjectId");
        }
    }
}
