/*
 * Holds the three columns userLogin reads: user id, login name and nickname.
 */
package com.norlevio.bi.analysisreports.models;

/**
 * 用户登录查询 (SysUserMapper.userLogin) 的结果, 属性名与查询列名相同
 */
public class SysUser {
    /**
     * All three are Strings, so a numeric user_id, such as one made by UUID_SHORT(), arrives as
     * text.
     */
    private String user_id;

    private String user_name;

    private String nick_name;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
}
