/*
 * Stores the column metadata of BI views through example-based mappers. save inserts or updates
 * one row depending on whether a row with the same view id and id already exists. executeViewMeta
 * turns a JSON array of edited columns into metadata rows and passes each one through save inside
 * one transaction. For new rows, the table name comes from the table mapper, or from the
 * referenced view when no table id is given. The remaining methods pass straight through to the
 * metadata mapper.
 */
package com.norlevio.bi.dm.services.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.mappers.TableMapper;
import com.norlevio.bi.dm.mappers.ViewMapper;
import com.norlevio.bi.dm.mappers.ViewMetaDataMapper;
import com.norlevio.bi.dm.models.View;
import com.norlevio.bi.dm.models.ViewMetaData;
import com.norlevio.bi.dm.models.ViewMetaDataExample;
import com.norlevio.bi.dm.services.ViewMetaDataService;
import com.norlevio.bi.dm.utils.DateUtil;
import com.x3platform.data.DataSourceName;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 视图元数据服务实现
 */
@Service
public class ViewMetaDataServiceImpl implements ViewMetaDataService {
	
	@Autowired
	private ViewMetaDataMapper viewMetaDataMapper;
	
	@Autowired
	private TableMapper tableMapper;
	
	@Autowired
	private ViewMapper viewMapper;
	
	@Override
	@DataSourceName("ami-bi")
	public int save(ViewMetaData entity) {
		// One timestamp is taken per call and used as either the creation date or the modification
		// date, never both.
		Date nowTime = DateUtil.getDate();
		ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
		ViewMetaDataExample.Criteria viewMetaDataExampleCriteria = viewMetaDataExample.createCriteria();
		viewMetaDataExampleCriteria.andViewIdEqualTo(entity.getViewId());
		//如果没有记录则插入新记录
		viewMetaDataExampleCriteria.andIdEqualTo(entity.getId());
		if (viewMetaDataMapper.selectByExample(viewMetaDataExample).size() == 0) {
			// New rows start with locking "1" and status 1. Updates keep whatever the entity
			// carries, because the selective update writes only its non-null fields.
			entity.setLocking("1");
			entity.setStatus(1);
			entity.setCreatedDate(nowTime);
			viewMetaDataMapper.insert(entity);
		} else {
			entity.setModifiedDate(nowTime);
			viewMetaDataMapper.updateByPrimaryKeySelective(entity);
		}
		
		// The result is 0 on both paths, so callers cannot tell an insert from an update.
		return 0;
	}
	
	@Override
	@DataSourceName("ami-bi")
	public int delete(String id) {
		return viewMetaDataMapper.deleteByPrimaryKey(id);
	}
	
	@Override
	@DataSourceName("ami-bi")
	public int deleteByViewId(String id) {
		return viewMetaDataMapper.deleteByViewId(id);
	}

	@Override
	@DataSourceName("ami-bi")
	public ViewMetaData findOne(String id) {
		return null;
	}

	@Override
	@DataSourceName("ami-bi")
	public List<ViewMetaData> findAll(ViewMetaDataExample viewMetaDataExample) {
		return viewMetaDataMapper.selectByExample(viewMetaDataExample);
	}


	@Override
	@DataSourceName("ami-bi")
	@Transactional
	public String executeViewMeta(String operType, JSONArray editMeta, View view) throws Exception {
		// Order ids start at 1000 and advance only after a successful save, so three entries get
		// 1000, 1001 and 1002 in array order.
		int orderId = 1000;
		ViewMetaData viewMetaData = null;
		
		JSONObject editJson = null;
		
		if ("add".equals(operType)) {	 
			for (int i = 0; i < editMeta.size(); i++) {
				viewMetaData = JSON.parseObject(editMeta.get(i).toString(), ViewMetaData.class);
				// Each array element must be a JSONObject; it is read both as the bean above and
				// as raw JSON for the fields set below.
				editJson = (JSONObject) (editMeta.get(i));
				String tableId = editJson.getString("tableId");
				// With no table id, the column comes from another view: the viewId field is used
				// as the key, and that view's name becomes the table name.
				if (StringUtils.isBlank(tableId)) {
					tableId = editJson.getString("viewId");
					viewMetaData.setTableName(viewMapper.selectByPrimaryKey(tableId).getName());
				} else {
					viewMetaData.setTableName(tableMapper.selectByPrimaryKey(tableId).getDataTableName());
				}

				// Field name and data column name both come from fieldName, and the parsed view id
				// is replaced by the target view's id.
				viewMetaData.setFieldName(editJson.getString("fieldName"));
				viewMetaData.setDataColumnName(editJson.getString("fieldName"));
				viewMetaData.setDescription(editJson.getString("description"));
				viewMetaData.setFieldType(editJson.getString("fieldType"));
				viewMetaData.setIsShow(editJson.getString("isShow"));
				viewMetaData.setViewId(view.getId());
				viewMetaData.setOrderId(String.valueOf(orderId));
				
				try {
					save(viewMetaData);
					orderId++;
				} catch (Exception e) {
					// Marks the surrounding transaction for rollback so that rows saved for
					// earlier elements are undone, then rethrows as a generic checked exception.
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();//回滚
					throw new Exception("操作异常");
				}
					
			}
			
		} else {
			// Non-add operations fill the same fields but keep the table name as parsed from the
			// JSON.
			for (int i = 0; i < editMeta.size(); i++) {
				viewMetaData = JSON.parseObject(editMeta.get(i).toString(), ViewMetaData.class);
				viewMetaData.setOrderId(String.valueOf(orderId));
				editJson = (JSONObject) (editMeta.get(i));
				String tableId = editJson.getString("tableId");
				viewMetaData.setFieldName(editJson.getString("fieldName"));
				viewMetaData.setDataColumnName(editJson.getString("fieldName"));
				viewMetaData.setDescription(editJson.getString("description"));
				viewMetaData.setFieldType(editJson.getString("fieldType"));
				viewMetaData.setIsShow(editJson.getString("isShow"));
				viewMetaData.setViewId(view.getId());
				try {
					save(viewMetaData);
					orderId++;
				} catch (Exception e) {
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();//回滚
					throw new Exception("操作异常");
				}
					
			}
		}
		
		
		return null;
		
	}
}
