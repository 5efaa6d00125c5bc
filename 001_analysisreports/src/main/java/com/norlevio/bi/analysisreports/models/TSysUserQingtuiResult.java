/*
 * Exposes a TSysUserQingtui's twelve string user fields through a BaseResult subtype, forwarding
 * every accessor, equality, hash code and text form to one inner object. Nothing is stored on this
 * class beyond that object, so the wrapper's state is exactly the inner object's state.
 */
package com.norlevio.bi.analysisreports.models;

import com.cisdi.nudgeplus.tmsbeans.beans.BaseResult;

/**
 * Wraps a TSysUserQingtui so its user fields can travel as a BaseResult. Every getter and setter
 * below reads or writes this single inner instance.
 */
public class TSysUserQingtuiResult extends BaseResult {
    /**
     * Created eagerly, so the accessors never meet a null holder. Before any setter runs, getters
     * return whatever a new TSysUserQingtui starts with.
     */
    TSysUserQingtui tSysUserQingtui1 = new TSysUserQingtui();

    /**
     * Two results are equal only when the other object is a TSysUserQingtuiResult whose inner
     * TSysUserQingtui equals this one's. Anything held in BaseResult plays no part, and a null
     * argument fails the instanceof test and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof TSysUserQingtuiResult && tSysUserQingtui1.equals(((TSysUserQingtuiResult) obj).tSysUserQingtui1);
    }

    /**
     * Each getter returns the inner object's value as it is, with no defaulting or trimming here.
     */
    public String getAvatar() {
        return tSysUserQingtui1.getAvatar();
    }

    public String getComment() {
        return tSysUserQingtui1.getComment();
    }

    public String getGuest() {
        return tSysUserQingtui1.getGuest();
    }

    public String getMail() {
        return tSysUserQingtui1.getMail();
    }

    public String getMobile() {
        return tSysUserQingtui1.getMobile();
    }

    public String getName() {
        return tSysUserQingtui1.getName();
    }

    public String getOpenid() {
        return tSysUserQingtui1.getOpenid();
    }

    public String getOrgid() {
        return tSysUserQingtui1.getOrgid();
    }

    public String getRole() {
        return tSysUserQingtui1.getRole();
    }

    public String getStatus() {
        return tSysUserQingtui1.getStatus();
    }

    public String getUid() {
        return tSysUserQingtui1.getUid();
    }

    public String getUserid() {
        return tSysUserQingtui1.getUserid();
    }

    @Override
    public int hashCode() {
        // Uses the inner object's hash, matching equals, which also compares only that object, so
        // equal results give equal hashes.
        return tSysUserQingtui1.hashCode();
    }

    /**
     * Each setter writes straight through to the inner object, so the matching getter, equals,
     * hashCode and toString all see the new value at once.
     */
    public void setAvatar(String avatar) {
        tSysUserQingtui1.setAvatar(avatar);
    }

    public void setComment(String comment) {
        tSysUserQingtui1.setComment(comment);
    }

    public void setGuest(String guest) {
        tSysUserQingtui1.setGuest(guest);
    }

    public void setMail(String mail) {
        tSysUserQingtui1.setMail(mail);
    }

    public void setMobile(String mobile) {
        tSysUserQingtui1.setMobile(mobile);
    }

    public void setName(String name) {
        tSysUserQingtui1.setName(name);
    }

    public void setOpenid(String openid) {
        tSysUserQingtui1.setOpenid(openid);
    }

    public void setOrgid(String orgid) {
        tSysUserQingtui1.setOrgid(orgid);
    }

    public void setRole(String role) {
        tSysUserQingtui1.setRole(role);
    }

    public void setStatus(String status) {
        tSysUserQingtui1.setStatus(status);
    }

    public void setUid(String uid) {
        tSysUserQingtui1.setUid(uid);
    }

    public void setUserid(String userid) {
        tSysUserQingtui1.setUserid(userid);
    }

    @Override
    public String toString() {
        // The text form is the inner object's, with nothing from BaseResult added.
        return tSysUserQingtui1.toString();
    }
}
