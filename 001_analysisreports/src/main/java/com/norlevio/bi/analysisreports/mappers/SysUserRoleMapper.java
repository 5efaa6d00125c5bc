/*
 * Lookups of user records and of a user's name or nickname by id, bound to MyBatis statements.
 */
package com.norlevio.bi.analysisreports.mappers;

import java.util.List;
import java.util.Map;

public interface SysUserRoleMapper {

    List<Map> findAllUser(Map condition);

    //根据用户id查询用户名
    String findUser(String userId);

    //根据用户id查询用户昵称
    String findNickName(String userId);
}
