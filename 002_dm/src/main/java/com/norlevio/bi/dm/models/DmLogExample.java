/*
 * Query conditions for operation log entries; every method adds a SQL like test on one text
 * column.
 */
package com.norlevio.bi.dm.models;

/**
 * MyBatis-Generator style query conditions for DmLog.
 */
public class DmLogExample extends BaseExample<DmLogExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        /**
         * The value goes into the condition unchanged, so any % wildcards must be in it. "orders"
         * alone matches only "orders" exactly, while "%orders%" matches any name containing it.
         */
        public Criteria andTableNameLike(String value) {
            return addCriterion("table_name like", value, "tableName");
        }

        public Criteria andTableMetaNameLike(String value) {
            return addCriterion("table_meta_name like", value, "tableMetaName");
        }

        public Criteria andOperateTypeLike(String value) {
            return addCriterion("operate_type like", value, "operateType");
        }

        public Criteria andOperatorLike(String value) {
            return addCriterion("operator like", value, "operator");
        }
    }
}
