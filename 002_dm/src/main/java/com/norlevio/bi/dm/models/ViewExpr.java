/*
 * Carries one join condition of a view as plain string properties with getters and setters. viewId
 * ties it to its view, joinObjectType and joinObjectId name the joined object, joinType holds the
 * kind of join, and the expression is kept in two forms, joinExprValue and joinExprText.
 */
package com.norlevio.bi.dm.models;

/**
 * 视图 表达式信息: one join condition of a view
 */
public class ViewExpr {
    private String id;

    /**
     * Matched against the view_id column by ViewExprExample.andViewIdEqualTo.
     */
    private String viewId;

    private String joinObjectType;

    private String joinObjectId;

    private String joinType;

    private String joinExprValue;

    private String joinExprText;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getJoinObjectType() {
        return joinObjectType;
    }

    public void setJoinObjectType(String joinObjectType) {
        this.joinObjectType = joinObjectType;
    }

    public String getJoinObjectId() {
        return joinObjectId;
    }

    public void setJoinObjectId(String joinObjectId) {
        this.joinObjectId = joinObjectId;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public String getJoinExprValue() {
        return joinExprValue;
    }

    public void setJoinExprValue(String joinExprValue) {
        this.joinExprValue = joinExprValue;
    }

    public String getJoinExprText() {
        return joinExprText;
    }

    public void setJoinExprText(String joinExprText) {
        this.joinExprText = joinExprText;
    }
}
