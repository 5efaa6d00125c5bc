/*
 * Query conditions for table fields: equality tests on table id, the two key flags and status.
 */
package com.norlevio.bi.dm.models;

/**
 * MyBatis-Generator style query conditions for TableMetaData.
 */
public class TableMetaDataExample extends BaseExample<TableMetaDataExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        public Criteria andTableIdEqualTo(String value) {
            return addCriterion("table_id =", value, "tableId");
        }

        /**
         * The flag is compared as text with =, so the value given must equal the stored string.
         */
        public Criteria andIsPrimarykeyEqualTo(String value) {
            return addCriterion("is_primarykey =", value, "isPrimarykey");
        }

        public Criteria andIsKeyFieldEqualTo(String value) {
            return addCriterion("is_key_field =", value, "isKeyField");
        }

        /**
         * A null status throws before the condition is added.
         */
        public Criteria andStatusEqualTo(Integer value) {
            return addCriterion("status =", value, "status");
        }
    }
}
