/*
 * Declares user lookups: roles by a filter map, and user name and nick name by account.
 */
package com.norlevio.bi.analysisreports.services;

import java.util.List;
import java.util.Map;

public interface SysUserRoleService {
    public List getUserRole(Map map);

    public String getUserName(String account);

    public String getNickName(String account);
}
