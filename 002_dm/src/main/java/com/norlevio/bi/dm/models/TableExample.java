/*
 * Query conditions for tables: equality tests on name, data table name, data source id and status.
 */
package com.norlevio.bi.dm.models;

/**
 * MyBatis-Generator style query conditions for Table.
 */
public class TableExample extends BaseExample<TableExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        public Criteria andNameEqualTo(String value) {
            return addCriterion("name =", value, "name");
        }

        public Criteria andDataTableNameEqualTo(String value) {
            return addCriterion("data_table_name =", value, "dataTableName");
        }

        public Criteria andDatasourceIdEqualTo(String value) {
            return addCriterion("datasource_id =", value, "datasourceId");
        }

        /**
         * Takes an Integer, so a null status throws "Value for status cannot be null" rather than
         * adding a condition.
         */
        public Criteria andStatusEqualTo(Integer value) {
            return addCriterion("status =", value, "status");
        }
    }
}
