/*
 * Runs annotated SQL over t_sys_user, t_sys_user_role, t_sys_role and t_sys_menu to list, search,
 * log in, register, edit, hide, show and delete users, and to read their roles and menu rights.
 * Users reach roles only through t_sys_user_role rows, and several reads keep only rows whose
 * state is '1'. Registration takes two calls in order. userRegist inserts the user with an id from
 * UUID_SHORT(). addUserRoleRelation then finds that user by user_name and code and links it to
 * each t_sys_role row whose code equals the user's. Login compares the stored password with
 * password() of the given text.
 */
package com.norlevio.bi.analysisreports.mappers;

import com.norlevio.bi.analysisreports.models.SysUser;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface SysUserMapper {
    //查询系统用户
    @Select("SELECT user_id,`code`,`user_name`,`nick_name`,description,date_format(login_date,'%y-%m-%d %H:%i:%s') AS login_date FROM t_sys_user u WHERE u.state = '1'")
    public List<Map> getUser();

    //根据用户姓名、角色名模糊查询
    @Select("SELECT u.user_id,u.nick_name,u.user_name,r.role_name FROM t_sys_user u LEFT JOIN t_sys_user_role ur ON u.user_id = ur.user_id LEFT JOIN t_sys_role r ON ur.role_id = r.role_id where u.nick_name LIKE concat('%',#{nick_name},'%') and r.role_name LIKE concat('%',#{role_name},'%') and u.state = '1'")
    public List<Map> getURname(@Param("nick_name") String nick_name,@Param("role_name") String role_name);

    //用户登陆
    @Select("select user_id,`user_name`,nick_name from t_sys_user where `user_name`=#{user_name} and `password`=password(#{password}) and state = '1'")
    public SysUser userLogin(@Param("user_name") String user_name,@Param("password") String password);

    //用户登陆更新时间
    @Select("update t_sys_user set login_date=current_timestamp where user_id=#{user_id}")
    public void userLoginTime(String user_id);

    //注册用户
    @Select("INSERT INTO t_sys_user (user_id,user_name,nick_name,`password`,create_date,CODE,state) VALUES (UUID_SHORT(),#{user_name},#{nick_name},password(#{password}),current_timestamp,#{code},#{state})")
    public Boolean userRegist(@Param("user_name")String user_name,@Param("nick_name")String nick_name,@Param("password")String password,@Param("code")String code,@Param("state")int state);

    //编辑用户资料
    @Select("UPDATE t_sys_user SET user_name=#{user_name},`password`=password(#{password}),nick_name=#{nick_name}, mobile=#{mobile}, description=#{description},modify_date=current_timestamp WHERE user_id=#{user_id}")
    public void updateUser(@Param("user_id") String user_id, @Param("user_name") String user_name,@Param("nick_name")String nick_name,@Param("password") String password,@Param("mobile") String mobile,@Param("description") String description);

    //根据user_id删除user
    @Select("delete from t_sys_user where user_id=#{user_id}")
    public void deleteSysUserById(String user_id);

    //查询所有用户及角色
    @Select("SELECT u.user_id,u.nick_name,r.code,u.password,u.mobile,u.user_name,r.role_name,u.state,u.description,date_format(u.login_date,'%y-%m-%d %H:%i:%s') AS login_date FROM t_sys_user u LEFT JOIN t_sys_user_role ur ON u.user_id = ur.user_id LEFT JOIN t_sys_role r ON ur.role_id = r.role_id")
    public List<Map> getRoleUser();

    //模糊查询
    @Select("SELECT u.user_id,u.nick_name,u. PASSWORD,u.mobile,u.user_name,r.role_name,u.state,u.description,date_format(u.login_date,'%y-%m-%d %H:%i:%s') AS login_date FROM t_sys_user u LEFT JOIN t_sys_user_role ur ON u.user_id = ur.user_id LEFT JOIN t_sys_role r ON ur.role_id = r.role_id WHERE u.nick_name LIKE concat('%',#{nick_name},'%') and r.role_name like CONCAT('%',#{role_name},'%')")
    public List<Map> searchUser(@Param("nick_name") String nick_name,@Param("role_name") String role_name);

    //获取user_id
    @Select("SELECT user_id from t_sys_user WHERE user_name=#{user_name}")
    public List<Map> getUserId(String user_name);

    //获取role_id
    @Select("SELECT r.role_id from t_sys_role r LEFT JOIN t_sys_user_role ur ON (r.role_id=ur.role_id) LEFT JOIN t_sys_user u ON (ur.user_id=u.user_id) WHERE u.user_id = #{user_id} and u.state='1'")
    public String getRoleId(String user_id);

    //根据user_name获取用户姓名、电话、状态等信息
    @Select("SELECT user_id,nick_name name,mobile,state,code,home_url FROM t_sys_user WHERE user_name = #{username};")
    public List<Map> getUserInfo(String username);

    //根据用户id获取角色信息
    @Select("SELECT ur.role_id,r.role_name,r.code,u.`user_name` AS username,u.`nick_name` AS power_name,r.create_date FROM t_sys_role r LEFT JOIN t_sys_user_role ur ON (r.role_id = ur.role_id) LEFT JOIN t_sys_user u ON (ur.user_id = u.user_id) WHERE u.user_id = #{user_id} and u.state='1'")
    public List<Map> getRoleInfo(String user_id);

    //根据角色id获取权限（菜单）信息
    @Select("select m.menu_id,r.role_name,m.menu_name,M.is_leaf,m.priority,m.create_date,m.description from t_sys_menu m LEFT JOIN t_sys_role_menu rm ON m.menu_id=rm.menu_id LEFT JOIN t_sys_role r ON rm.role_id=r.role_id WHERE r.role_id=#{role_id} and r.state='1'")
    public List<Map> getMenuInfo(String role_id);

    //添加用户信息时添加user_role的关系
    @Select("INSERT INTO t_sys_user_role (user_id,role_id,create_date) SELECT u.user_id,r.role_id,u.create_date FROM t_sys_user u LEFT JOIN t_sys_role r ON u.`code` = r.`code` WHERE u.user_name = #{user_name} and u.`code` = #{code}")
    public void addUserRoleRelation(@Param("user_name") String user_name,@Param("code") String code);

    //修改用户状态state=0 隐藏用户
    @Select("update t_sys_user set state=#{state} where user_id=#{user_id}")
    public void hideSysUser(@Param("state") int state,@Param("user_id") String user_id);

    //修改用户状态state=1 显示用户
    @Select("update t_sys_user set state=#{state} where user_id=#{user_id}")
    public void showSysUser(@Param("state") int state,@Param("user_id") String user_id);

    //根据用户id删除user_role关系
    @Select("delete from t_sys_user_role where user_id=#{user_id}")
    public void deleteUserRoleById(String user_id);
}
