/*
 * Builds query criteria for t_sys_user rows. Its Criteria adds no tests beyond BaseCriteria.
 */
package com.norlevio.bi.analysisreports.models;

import com.norlevio.bi.dm.models.BaseExample;

/**
 * MyBatis-Generator 风格的系统用户查询条件
 */
public class TSysUserExample extends BaseExample<TSysUserExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {
    }
}
