/*
 * Reads user and role data by passing each call straight to SysUserRoleMapper. @DataSourceName
 * routes every method to the data source named "dapp".
 */
package com.norlevio.bi.analysisreports.services.impl;

import com.norlevio.bi.analysisreports.mappers.SysUserRoleMapper;
import com.norlevio.bi.analysisreports.services.SysUserRoleService;
import com.x3platform.data.DataSourceName;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysUserRoleServiceImpl implements SysUserRoleService {

	@Autowired
	private SysUserRoleMapper sysUserRoleMapper;
	
	/**
	 * The filter map is passed unchanged to findAllUser.
	 */
	@Override
	@DataSourceName( "dapp" )
	public List getUserRole(Map map) {
		return sysUserRoleMapper.findAllUser(map);
	}
	
	@Override
	@DataSourceName( "dapp" )
	public String getUserName(String id) {
		return sysUserRoleMapper.findUser(id);
	}
	
	@Override
	@DataSourceName( "dapp" )
	public String getNickName(String userName) {
		return sysUserRoleMapper.findNickName(userName);
	}
	
}
