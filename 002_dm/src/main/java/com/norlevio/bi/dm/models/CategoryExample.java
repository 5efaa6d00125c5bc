/*
 * Query conditions for categories. Its Criteria defines no condition methods, so a group built
 * here stays empty and isValid returns false.
 */
package com.norlevio.bi.dm.models;

/**
 * MyBatis-Generator style query conditions for Category.
 */
public class CategoryExample extends BaseExample<CategoryExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.BaseCriteria<Criteria> {
    }
}
