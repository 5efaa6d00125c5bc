/*
 * Holds the conditions for one generated query: a list of criteria groups that are or-ed together,
 * each holding Criterion entries, plus ORDER BY text and a DISTINCT flag. Subclasses add only
 * createCriteriaInternal and typed condition methods, which all funnel into addCriterion. Each
 * Criterion has exactly one of its four shape flags set, telling whoever reads it how its values
 * are laid out.
 */
package com.norlevio.bi.dm.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared part of the MyBatis-Generator style *Example classes: the or-ed criteria, the order by
 * clause and distinct, as a generator-style Example_Where_Clause reads them.
 */
public abstract class BaseExample<C extends BaseExample.BaseCriteria<C>> {
    protected String orderByClause;

    protected boolean distinct;

    /**
     * Starts empty. or(), or(criteria) and only the first createCriteria() add to it, and clear()
     * empties it.
     */
    protected List<C> oredCriteria = new ArrayList<C>();

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public List<C> getOredCriteria() {
        return oredCriteria;
    }

    /**
     * Adds the group as given, even if it is already listed or has no conditions.
     */
    public void or(C criteria) {
        oredCriteria.add(criteria);
    }

    public C or() {
        C criteria = createCriteriaInternal();
        oredCriteria.add(criteria);
        return criteria;
    }

    /**
     * Only the first criteria created is added to the or-ed list; add later ones with or(criteria).
     */
    public C createCriteria() {
        // Example: on an empty list, a first call returns group A and adds it. A second call
        // returns a new group B that is not added, so B's conditions are left out unless B is
        // passed to or(B).
        C criteria = createCriteriaInternal();
        if (oredCriteria.size() == 0) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    protected abstract C createCriteriaInternal();

    /**
     * Resets all three fields to their starting values so the object can be reused for another
     * query.
     */
    public void clear() {
        oredCriteria.clear();
        orderByClause = null;
        distinct = false;
    }

    public abstract static class BaseCriteria<C extends BaseCriteria<C>> {
        protected List<Criterion> criteria = new ArrayList<Criterion>();

        /**
         * An empty group reports false, so callers can tell it apart from one that holds
         * conditions.
         */
        public boolean isValid() {
            return criteria.size() > 0;
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        @SuppressWarnings("unchecked")
        protected C addCriterion(String condition) {
            if (condition == null) {
                throw new RuntimeException("Value for condition cannot be null");
            }
            criteria.add(new Criterion(condition));
            return (C) this;
        }

        /**
         * Returns this as the concrete Criteria so calls chain, e.g.
         * andNameEqualTo("a").andStatusEqualTo(1). A null value throws "Value for name cannot be
         * null" and adds nothing.
         */
        @SuppressWarnings("unchecked")
        protected C addCriterion(String condition, Object value, String property) {
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, value));
            return (C) this;
        }

        /**
         * Either bound being null throws before anything is added, leaving the group unchanged.
         */
        @SuppressWarnings("unchecked")
        protected C addCriterion(String condition, Object value1, Object value2, String property) {
            if (value1 == null || value2 == null) {
                throw new RuntimeException("Between values for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, value1, value2));
            return (C) this;
        }
    }

    public static class Criterion {
        private String condition;

        private Object value;

        private Object secondValue;

        private boolean noValue;

        private boolean singleValue;

        private boolean betweenValue;

        private boolean listValue;

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }

        public Object getSecondValue() {
            return secondValue;
        }

        public boolean isNoValue() {
            return noValue;
        }

        public boolean isSingleValue() {
            return singleValue;
        }

        public boolean isBetweenValue() {
            return betweenValue;
        }

        public boolean isListValue() {
            return listValue;
        }

        protected Criterion(String condition) {
            this.condition = condition;
            this.noValue = true;
        }

        protected Criterion(String condition, Object value) {
            this.condition = condition;
            this.value = value;
            // A List value sets listValue and any other value sets singleValue, so this one
            // constructor serves both.
            if (value instanceof List<?>) {
                this.listValue = true;
            } else {
                this.singleValue = true;
            }
        }

        protected Criterion(String condition, Object value, Object secondValue) {
            this.condition = condition;
            this.value = value;
            this.secondValue = secondValue;
            this.betweenValue = true;
        }
    }
}
