/*
 * Holds one Qingtui user row as twelve String fields with plain getters and setters, including the
 * openid that lookups match on.
 */
package com.norlevio.bi.analysisreports.models;

/**
 * 轻推用户与系统用户的对应关系, 主键为 uid, userid 为系统用户标识
 */
public class TSysUserQingtui {
    /**
     * The mapper's deleteByPrimaryKey and selectByPrimaryKey take this uid as their String id.
     */
    private String uid;

    /**
     * userid holds the linked system user's id as text, and nothing here checks that such a user
     * exists.
     */
    private String userid;

    /**
     * TSysUserQingtuiExample.andOpenidEqualTo matches this value, so lookups by openid go through
     * this field.
     */
    private String openid;

    private String name;

    private String avatar;

    private String comment;

    /**
     * guest, role and status are Strings, so any test on them compares text, and null is a
     * separate case from every value.
     */
    private String guest;

    private String mail;

    private String mobile;

    private String orgid;

    private String role;

    private String status;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
