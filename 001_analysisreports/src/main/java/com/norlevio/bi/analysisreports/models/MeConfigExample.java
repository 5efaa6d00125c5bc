/*
 * Builds query criteria for configuration rows. Its Criteria adds no tests beyond those of
 * BaseCriteria.
 */
package com.norlevio.bi.analysisreports.models;

import com.norlevio.bi.dm.models.BaseExample;

/**
 * MyBatis-Generator 风格的配置表查询条件
 */
public class MeConfigExample extends BaseExample<MeConfigExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {
    }
}
