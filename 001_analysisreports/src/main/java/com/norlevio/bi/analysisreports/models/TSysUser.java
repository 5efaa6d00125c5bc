/*
 * Holds one t_sys_user row with a field per column: login name, nickname, password, role code,
 * state, mobile, description, home URL and three timestamps.
 */
package com.norlevio.bi.analysisreports.models;

import java.util.Date;

/**
 * 系统用户 (t_sys_user), 主键为 userId, state 1 为有效用户
 */
public class TSysUser {
    private String userId;

    private String userName;

    private String nickName;

    /**
     * SysUserMapper writes this column as password() of the given text, so the field holds that
     * stored form, not the typed password.
     */
    private String password;

    /**
     * code ties a user to a role at registration: addUserRoleRelation links the user to each
     * t_sys_role row with the same code.
     */
    private String code;

    /**
     * Integer, so an unset state is null. Several SysUserMapper reads keep only state 1, and
     * hideSysUser and showSysUser rewrite it.
     */
    private Integer state;

    private String mobile;

    private String description;

    private String homeUrl;

    /**
     * Each Date is passed by reference, so changing a returned Date changes this record.
     */
    private Date createDate;

    private Date modifyDate;

    /**
     * SysUserMapper.userLoginTime sets this column to the database's current time.
     */
    private Date loginDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Date getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(Date loginDate) {
        this.loginDate = loginDate;
    }
}
