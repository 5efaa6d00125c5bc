/*
 * Manages local user accounts by delegating to SysUserMapper, with every method routed to the
 * "dappDataSource" data source by @DataSourceName. Login and registration also touch a second
 * table: the login time and the user-role relation.
 */
package com.norlevio.bi.analysisreports.services.impl;

import com.norlevio.bi.analysisreports.mappers.SysUserMapper;
import com.norlevio.bi.analysisreports.models.SysUser;
import com.x3platform.data.DataSourceName;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysUserServiceImpl{

	@Autowired
    private SysUserMapper sysUserMapper;

	@DataSourceName( "dappDataSource" )
	public List<Map> getUser() {
		List<Map> result = sysUserMapper.getUser();
		return result;
	}
	
	@DataSourceName( "dappDataSource" )
	public List<Map> getURname(String nick_name, String role_name) {
		List<Map> result = sysUserMapper.getURname(nick_name, role_name);
		return result;
	}
	
	@DataSourceName( "dappDataSource" )
	public List<Map> getRoleUser() {
		List<Map> result = sysUserMapper.getRoleUser();
		return result;
	}
	
	@DataSourceName( "dappDataSource" )
	public List<Map> searchUser(String nick_name,String role_name) {
		List<Map> result = sysUserMapper.searchUser(nick_name, role_name);
		return result;
	}
	
	@DataSourceName( "dappDataSource" )
	public List<Map> getUserId(String username) {
		return sysUserMapper.getUserId(username);
	}
	
	@DataSourceName( "dappDataSource" )
	public List<Map> getUserInfo(String username) {
		return sysUserMapper.getUserInfo(username);
	}
	
	/**
	 * Returns true only when a user matches the name and password pair, after recording that
	 * user's login time; no match gives false.
	 */
	@DataSourceName( "dappDataSource" )
	public boolean userLogin(String username, String password) {
		try{
		SysUser result = sysUserMapper.userLogin(username, password);
		
		if(result==null)
		{
				return false;
		}else{
		String userid = result.getUser_id();
		sysUserMapper.userLoginTime(userid);
		return true;}
		}catch(NullPointerException e) {
			return false;
		}
	}
	
	/**
	 * Registers without a user id, unlike the staff-based registration, and links the role by user
	 * name.
	 */
	@DataSourceName( "dappDataSource" )
	public Boolean userRegist(String user_name,
			String nick_name,
			String password,
			String code,
			int state) {
		Boolean result = false;
		try {
		// The mapper's return value is overwritten with true, so it reports false only when a
		// NullPointerException is thrown.
		result = sysUserMapper.userRegist(user_name, nick_name, password, code, state);
		sysUserMapper.addUserRoleRelation(user_name, code);
		result = true;
		}catch(NullPointerException e) {
			result = false;
		}
	    return result;
	}
	
	@DataSourceName( "dappDataSource" )
	public void updateUser(String user_id,
			String user_name,
			String nick_name,
			String password,
			String mobile,
			String description) {
		sysUserMapper.updateUser(user_id, user_name, nick_name, password, mobile, description);
	}
	
	@DataSourceName( "dappDataSource" )
	public void deleteSysUser(String user_id) {
		sysUserMapper.deleteSysUserById(user_id);
		sysUserMapper.deleteUserRoleById(user_id);
	}
	
	@DataSourceName( "dappDataSource" )
	public void hideSysUser(int state, String user_id) {
		sysUserMapper.hideSysUser(state, user_id);
	}
	
	@DataSourceName( "dappDataSource" )
	public void showSysUser(int state, String user_id) {
		sysUserMapper.showSysUser(state, user_id);
	}
	
	@DataSourceName( "dappDataSource" )
	public List<Map> getRoleInfo(String user_id) {
		return sysUserMapper.getRoleInfo(user_id);
	}
}
