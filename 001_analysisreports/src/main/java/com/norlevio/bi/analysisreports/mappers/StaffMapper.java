/*
 * Declares one MyBatis insert into t_sys_user that takes user_id from the caller, stores
 * password() of the given text and stamps create_date with current_timestamp.
 */
package com.norlevio.bi.analysisreports.mappers;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface StaffMapper {
    //注册用户
    @Select("INSERT INTO t_sys_user (user_id,user_name,nick_name,`password`,create_date,CODE,state) VALUES (#{userId},#{user_name},#{nick_name},password(#{password}),current_timestamp,#{code},#{state})")
    public Boolean userRegist(@Param("user_name") String user_name,@Param("nick_name") String nick_name,@Param("password") String password,@Param("code") String code,@Param("state") int state,@Param("userId") String userId);

}
