/*
 * Builds query criteria for Qingtui user rows, and the only test it adds matches openid exactly.
 */
package com.norlevio.bi.analysisreports.models;

import com.norlevio.bi.dm.models.BaseExample;

/**
 * MyBatis-Generator 风格的轻推用户查询条件
 */
public class TSysUserQingtuiExample extends BaseExample<TSysUserQingtuiExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {

        /**
         * andOpenidEqualTo(o) passes openid = with o unchanged, so only rows whose openid equals o
         * are kept.
         */
        public Criteria andOpenidEqualTo(String value) {
            return addCriterion("openid =", value, "openid");
        }
    }
}
