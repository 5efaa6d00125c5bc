/*
 * Keeps the catalog records of data views in the metadata store and mirrors each view as a real
 * database view on the data source that holds its primary object. save writes the view record,
 * hands the join conditions and field list to ViewExprService and ViewMetaDataService, and then
 * calls createView. createView reads those same rows back by view id to assemble and run a CREATE
 * OR REPLACE VIEW statement. findViewData pages through a created view, and deleteViewForSource
 * drops it. saveExist records a view that already exists in the database without running any DDL.
 */
package com.norlevio.bi.dm.services.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.mappers.DataSourceMapper;
import com.norlevio.bi.dm.mappers.TableMapper;
import com.norlevio.bi.dm.mappers.ViewExprMapper;
import com.norlevio.bi.dm.mappers.ViewMapper;
import com.norlevio.bi.dm.mappers.ViewMetaDataMapper;
import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.Table;
import com.norlevio.bi.dm.models.View;
import com.norlevio.bi.dm.models.ViewExample;
import com.norlevio.bi.dm.models.ViewExpr;
import com.norlevio.bi.dm.models.ViewExprExample;
import com.norlevio.bi.dm.models.ViewMetaData;
import com.norlevio.bi.dm.models.ViewMetaDataExample;
import com.norlevio.bi.dm.services.ViewExprService;
import com.norlevio.bi.dm.services.ViewMetaDataService;
import com.norlevio.bi.dm.services.ViewService;
import com.norlevio.bi.dm.utils.DBUtils;
import com.norlevio.bi.dm.utils.DateUtil;
import com.x3platform.data.DataSourceName;
import com.x3platform.digitalnumber.DigitalNumberContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class ViewServiceImpl implements ViewService {
	@Autowired
	private ViewMapper viewMapper;

	@Autowired
	private TableMapper tableMapper;

	@Autowired
	private ViewExprMapper viewExprMapper;

	@Autowired
	private ViewMetaDataMapper viewMetaDataMapper;

	@Autowired
	private DataSourceMapper dataSourceMapper;

	@Autowired
	private ViewExprService viewExprService;

	@Autowired
	private ViewMetaDataService viewMetaDataService;

	/**
	 * Shared by every method to log the generated SQL and any connection or statement errors.
	 */
	Logger logger = LoggerFactory.getLogger(ViewServiceImpl.class);

	@Override
	@DataSourceName("ami-bi")
	@Transactional(rollbackFor = Exception.class)
	public int save(View entity, String operType, JSONArray editMeta, JSONArray condition, JSONObject viewData) throws Exception {
		// 获取当前时间
		Date nowTime = DateUtil.getDate();
		// Any failure below, including one raised inside createView, marks the transaction
		// rollback-only. The insert or update and the expression and metadata rows are then not
		// committed, even though the view may already have been created on the remote source.
		// Single quotes are stripped from the rethrown message.
		try {
			// A blank id means a new view. The key, the code, the lock and status flags (set to
			// 1), and the creation time are all filled in here. The order id is the current epoch
			// milliseconds as a string, so views created later sort after earlier ones.
			if (StringUtils.isBlank(entity.getId())) {
				//视图主键id
				entity.setId(DigitalNumberContext.generate("Key_Guid"));
				// 视图编码
				entity.setCode(DigitalNumberContext.generate("Table_Dm_View_Key_Code"));
				// 创建数据视图名称
				entity.setDataViewName(entity.getName());
				// 锁定状态
				entity.setLocking(1);
				// 状态
				entity.setStatus(1);
				// 顺序号
				entity.setOrderId(String.valueOf(System.currentTimeMillis()));
				// 创建时间
				entity.setCreatedDate(nowTime);
				//表类型
				entity.setTableType("view");

				// 插入记录
				viewMapper.insert(entity);
			} else {
				// 修改时间
				entity.setModifiedDate(nowTime);
				// Selective update: null properties of the entity leave the stored columns
				// unchanged.
				viewMapper.updateByPrimaryKeySelective(entity);
			}

			//处理viewExp数据
			viewExprService.executeViewExp(operType, condition, viewData, entity);
			//处理viewMetaData数据
			viewMetaDataService.executeViewMeta(operType, editMeta, entity);
			//创建视图
			createView(entity);
		} catch (Exception e) {
			//当前事务状态
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			//抛出异常信息
			throw new Exception("处理失败:" + e.getMessage().replaceAll("'", ""));
		}
		// Returns 0 on success; failures surface only as exceptions.
		return 0;
	}

	/**
	 * Builds and runs the DDL for one view. It must run after the ViewExpr and ViewMetaData rows
	 * for entity.getId() are written, because it reads them back from the store and has no other
	 * way to get them.
	 */
	@DataSourceName("ami-bi")
	private String createView(View entity) throws Exception {
		//获取主数据表,先根据tableId在table_dm_table表中查找
		//1.没有则在table_dm_view表中获取
		//2.有则在table_dm_table表中获取
		String tableId = entity.getPrimaryObjectId();
		// The primary object id may refer either to a table or to another view. The table lookup
		// is tried first, and the view lookup happens only when no table matches.
		Table primaryTable = tableMapper.selectByPrimaryKey(tableId);
		View primaryView = null;
		if(null == primaryTable){
			primaryView = viewMapper.selectByPrimaryKey(tableId);
		}
		//获取ViewExpr表中数据
		ViewExprExample viewExprExample = new ViewExprExample();
		viewExprExample.or().andViewIdEqualTo(entity.getId());
		List<ViewExpr> viewExprList = viewExprService.findAll(viewExprExample);
		// A view needs at least one join expression; with none, the statement could not be built,
		// so it fails early.
		if(null == viewExprList || viewExprList.size() == 0){
			throw new Exception("未获取到关联表数据!");
		}
		//获取关联表
		View joinView = null;
		Table joinTable = null;
		// Only the first expression decides the join object and whether it is a view or a table.
		// Every expression is treated as joining that same object.
		if("view".equals(viewExprList.get(0).getJoinObjectType())){
			joinView = viewMapper.selectByPrimaryKey(viewExprList.get(0).getJoinObjectId());
		}else{
			joinTable = tableMapper.selectByPrimaryKey(viewExprList.get(0).getJoinObjectId());
		}
		//获取数据源信息,通过数据源生成连接信息
		DataSource dataSource = dataSourceMapper.selectByPrimaryKey(null == primaryTable ? primaryView.getDatasourceId() : primaryTable.getDatasourceId());

		//根据数据源动态创建视图
		//初始化创建视图的基本信息
		StringBuilder jdbcUrl = new StringBuilder();
		// Only "oracle" and "mysql" get a host, port and service appended. Any other type leaves
		// the URL as "jdbc:" plus the type.
		jdbcUrl.append("jdbc:");
		jdbcUrl.append(dataSource.getType());
		//生成数据库连接地址
		if("oracle".equals(dataSource.getType())){  //oracle数据库
			jdbcUrl.append(":thin:@");
			jdbcUrl.append(dataSource.getServer());
			jdbcUrl.append(":");
			jdbcUrl.append(dataSource.getPort());
			jdbcUrl.append("/");
			jdbcUrl.append(dataSource.getService());

		}else if("mysql".equals(dataSource.getType())){
			jdbcUrl.append("://");
			jdbcUrl.append(dataSource.getServer());
			jdbcUrl.append(":");
			jdbcUrl.append(dataSource.getPort());
			jdbcUrl.append("/");
			jdbcUrl.append(dataSource.getService());
			jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
		}
		// Creates a Druid pool for this one call; DBUtils.closeConn in the finally block below is
		// given the pool so it can dispose of it with the connection.
		DruidDataSource druidDataSource = DBUtils.getDataSource(jdbcUrl.toString(), dataSource.getUsername(), dataSource.getPassword());
		DruidPooledConnection conn = null;
		PreparedStatement statement = null;
		//定义查询字段
		List queryParam = new ArrayList();
		//获取字段名称
		ViewMetaDataExample viewMetaDataExample = new ViewMetaDataExample();
		// Only fields flagged isShow "1" become select columns, in ascending order_id so the
		// view's column order follows the stored order.
		ViewMetaDataExample.Criteria criteria = viewMetaDataExample.createCriteria();
		criteria.andViewIdEqualTo(entity.getId());
		criteria.andIsShowEqualTo("1");
		viewMetaDataExample.setOrderByClause(" order_id asc");
		List<ViewMetaData> viewMetaDataList = viewMetaDataService.findAll(viewMetaDataExample);
		for (ViewMetaData viewMetaData : viewMetaDataList) {
			if(StringUtils.isNotBlank(viewMetaData.getTableName())){
				// Each part is checked by name() before it is concatenated, so an illegal table or
				// field name aborts the build with an exception instead of reaching the SQL.
				// Example: table "t_sales" and field "amount" give t_sales.amount.
				queryParam.add(name(viewMetaData.getTableName()).concat(".").concat(name(viewMetaData.getFieldName())));
			}else{
				queryParam.add(name(viewMetaData.getFieldName()));
			}
		}
		//多条件连接
		StringBuilder conditon = new StringBuilder();
		String primaryField = "";
		String joinField = "";
		//主表、关联表在数据库中的名称
		String primaryName = name(null==primaryTable?primaryView.getName():primaryTable.getDataTableName());
		String joinName = name(null==joinTable?joinView.getName():joinTable.getDataTableName());

		// Each expression is stored as left, operator, right, for example "cust_id=id". With
		// primary t_sales and join t_cust, this appends " t_sales.cust_id=t_cust.id and". Several
		// expressions are chained with "and".
		for (ViewExpr viewExpr : viewExprList) {
			String joinExprValue = viewExpr.getJoinExprValue();
			// The three operators are tested independently, so a single expression string can add
			// more than one condition if it contains more than one of these characters.
			if(joinExprValue.contains(">")){
				primaryField = name(StringUtils.substringBefore(joinExprValue, ">"));
				joinField = name(StringUtils.substringAfter(joinExprValue, ">"));
				conditon.append(" ").append(primaryName).append(".").append(primaryField).append(">").append(joinName).append(".").append(joinField).append(" and");
			}

			if(joinExprValue.contains("=")){
				primaryField = name(StringUtils.substringBefore(joinExprValue, "="));
				joinField = name(StringUtils.substringAfter(joinExprValue, "="));
				conditon.append(" ").append(primaryName).append(".").append(primaryField).append("=").append(joinName).append(".").append(joinField).append(" and");
			}

			if(joinExprValue.contains("<")){
				primaryField = name(StringUtils.substringBefore(joinExprValue, "<"));
				joinField = name(StringUtils.substringAfter(joinExprValue, "<"));
				conditon.append(" ").append(primaryName).append(".").append(primaryField).append("<").append(joinName).append(".").append(joinField).append(" and");
			}
		}
		//获取连接条件
		String paramStr = StringUtils.substringBeforeLast(conditon.toString(), "and");

		StringBuffer excuteSql = new StringBuffer();
		//删除
		StringBuffer deleteSql = new StringBuffer();
		// Oracle puts the conditions in an ON clause. MySQL writes an inner join with no ON and
		// filters in WHERE instead, and only MySQL builds a DROP statement to run before the
		// create.
		if("oracle".equals(dataSource.getType())){
			excuteSql.append("create or replace view ");
			excuteSql.append(name(entity.getName())).append(" as ");
			excuteSql.append("(").append("select ");
			excuteSql.append(StringUtils.join(queryParam, ","));
			excuteSql.append(" from ").append(primaryName);
			excuteSql.append(" inner join ").append(joinName);
			excuteSql.append(" on ").append(paramStr);
			excuteSql.append(")");
		}else if("mysql".equals(dataSource.getType())){
			excuteSql.append("create or replace view ");
			excuteSql.append(name(entity.getName())).append(" as ");
			excuteSql.append("(").append("select ");
			excuteSql.append(StringUtils.join(queryParam, ","));
			excuteSql.append(" from ").append(primaryName);
			excuteSql.append(" inner join ").append(joinName);
			excuteSql.append(" where ").append(paramStr);
			excuteSql.append(")");
			deleteSql.append("drop view ").append(entity.getName());
		}
		// Both statements are logged before any connection is opened, so the SQL is visible even
		// when the connection fails.
		logger.info("excuteSql:--------------------------------------------------------"+excuteSql);
		logger.info("deleteSql:--------------------------------------------------------"+deleteSql);
		//先删除旧视图,再创建视图
		try {
			//获取连接
			try {
				// Waits at most 5000 ms for a connection. A timeout is reported as an unavailable
				// data source rather than as the raw SQL error.
				conn = druidDataSource.getConnection(5 * 1000);
			} catch (SQLException e) {
				logger.error("Error:" + e.getMessage());
				throw new Exception("连接数据源失败,请检查数据源是否可用!");
			}
			// A failed drop, for example because the view does not exist yet, is logged and
			// ignored so that creation still goes ahead.
			try{
				statement = conn.prepareStatement(deleteSql.toString());
				//执行语句
				statement.executeUpdate();
			}catch (SQLException s){
				logger.info("删除视图失败不做处理,继续向下执行!");
			}
			// The drop statement is closed here because the variable is reassigned to the create
			// statement on the next step. Only the last statement reaches closeConn in the finally
			// block.
			if (null != statement) statement.close();
			//执行生成视图语句
			statement = conn.prepareStatement(excuteSql.toString());
			//执行语句
			statement.executeUpdate();
		} catch (SQLException e) {
			logger.error("Error:" + e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			DBUtils.closeConn(conn, statement, null, druidDataSource);
		}
		// Always returns null; the caller only relies on the exception for failure.
		return null;
	}

	/** A table, view or field name as it goes into a statement: letters, digits, _ and $ only. */
	private static String name(String name) throws Exception {
		// Accepts a non-empty run of Unicode letters, digits, underscore and dollar sign.
		// "t_sales" passes, while "t sales", "a.b" or null throw with the offending value in the
		// message.
		if (null == name || !name.matches("[\\p{L}\\p{N}_$]+")) {
			throw new Exception("名称不合法:" + name);
		}
		return name;
	}

	@Override
	@DataSourceName("ami-bi")
	public int delete(String id) {
		// Removes only the catalog row; the database view itself is dropped by
		// deleteViewForSource.
		return viewMapper.deleteByPrimaryKey(id);
	}

	@Override
	@DataSourceName("ami-bi")
	public View findOne(String id) {
		return viewMapper.selectByPrimaryKey(id);
	}

	@Override
	@DataSourceName("ami-bi")
	public List<View> findAll(ViewExample viewExample) {
		return viewMapper.selectByExample(viewExample);
	}

	@Override
	@DataSourceName("ami-bi")
	public List<View> findAllTableAndView(Map map) {
		return null;
	}

	@Override
	@DataSourceName("ami-bi")
	public List<Map> findViewData(String id, String page, String pageSize) {
		// The data source comes from the primary table when one matches, otherwise from the view
		// record's own datasourceId. Without a data source the method returns null.
		View view = viewMapper.selectByPrimaryKey(id);
		Table primaryTable = tableMapper.selectByPrimaryKey(view.getPrimaryObjectId());
		String datasourceId = primaryTable == null ? view.getDatasourceId() : primaryTable.getDatasourceId();
		DataSource dataSource = dataSourceMapper.selectByPrimaryKey(datasourceId);
		if (null == dataSource) return null;
		//创建查询语句
		StringBuilder querySql = new StringBuilder();
		StringBuilder countSql = new StringBuilder();
		//数据库连接信息
		StringBuilder jdbcUrl = new StringBuilder();
		jdbcUrl.append("jdbc:");
		jdbcUrl.append(dataSource.getType());
		if ("oracle".equals(dataSource.getType())) {
			jdbcUrl.append(":thin:@");
			jdbcUrl.append(dataSource.getServer());
			jdbcUrl.append(":");
			jdbcUrl.append(dataSource.getPort());
			jdbcUrl.append("/");
			jdbcUrl.append(dataSource.getService());
			querySql.append("select * from ");
			//oracle数据库获取行并分页查询
			querySql.append("(select ").append(" t.*, rownum RN ").append(" from ").append(view.getName()).append(" t").append(") ").append(view.getName());
			//进行分页处理
			if (StringUtils.isNotBlank(page) && StringUtils.isNotBlank(pageSize)) {
				// Rows are 1-based. Example: page 3 with pageSize 10 gives RN between 21 and 30.
				// Non-numeric page values throw NumberFormatException, which the SQLException
				// catch below does not handle.
				querySql.append(" where RN between ").append((Integer.parseInt(page) - 1) * Integer.parseInt(pageSize) + 1).append(" and ").append(Integer.parseInt(pageSize) * Integer.parseInt(page));
			}
		} else if ("mysql".equals(dataSource.getType())) {
			jdbcUrl.append("://");
			jdbcUrl.append(dataSource.getServer());
			jdbcUrl.append(":");
			jdbcUrl.append(dataSource.getPort());
			jdbcUrl.append("/");
			jdbcUrl.append(dataSource.getService());
			jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
			querySql.append("select * from ").append(view.getName());
			//进行分页处理
			if (StringUtils.isNotBlank(page) && StringUtils.isNotBlank(pageSize)) {
				// MySQL uses a 0-based offset. Example: page 3 with pageSize 10 gives limit 20,10.
				// When either value is blank, the whole view is returned.
				querySql.append(" limit ").append((Integer.parseInt(page) - 1) * Integer.parseInt(pageSize)).append(",").append(pageSize);
			}
		}
		// The count always covers the full view, independent of paging, so callers can compute the
		// page count.
		countSql.append("select count(*) total from ").append(view.getName());

		DruidDataSource druidDataSource = DBUtils.getDataSource(jdbcUrl.toString(), dataSource.getUsername(), dataSource.getPassword());
		DruidPooledConnection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		System.out.println("querySql:-----------------------------------------------------"+querySql.toString());
		System.out.println("countSql:-----------------------------------------------------"+countSql.toString());
		List list = new ArrayList();
		Map map = new HashMap();

		try {
			// Unlike createView, this call waits for a connection with the pool's default timeout.
			conn = druidDataSource.getConnection();
			ps = conn.prepareStatement(querySql.toString());
			rs = ps.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			List columsList = new ArrayList();
			// Column labels are lowercased. The Oracle paging column "rn" is skipped so it appears
			// neither in the header list nor in the row maps.
			for (int i = 0; i < metaData.getColumnCount(); i++) {
				String columnName = metaData.getColumnName(i + 1).toLowerCase();
				//排除非视图一列,oracle分页 标识列
				if ("oracle".equals(dataSource.getType()) && "rn".equals(columnName)) {
					continue;
				}
				columsList.add(columnName);
			}
			// The first list element is {"rows": [column names]}. The second is {"dataSource":
			// [one LinkedHashMap per row, keyed by column in header order]}. The third is
			// {"total": [{"total": count}]}.
			map.put("rows", columsList);
			list.add(map);
			List rsList = new ArrayList();
			map = new HashMap();
			while (rs.next()) {
				Map dataMap = new LinkedHashMap();
				for (int i = 0; i < columsList.size(); i++) {
					// Values are read back by the lowercased label; this relies on the driver
					// matching column labels case-insensitively.
					dataMap.put(columsList.get(i), rs.getString(columsList.get(i).toString()));
				}
				rsList.add(dataMap);
			}
			map.put("dataSource", rsList);
			list.add(map);
			//分页总行数查询
			rs.close();
			// The first result set and statement are closed before reuse. closeConn in the finally
			// block only sees the count query's objects.
			ps.close();
			ps = conn.prepareStatement(countSql.toString());
			rs = ps.executeQuery();
			rsList = new ArrayList();
			map = new HashMap();
			while (rs.next()) {
				Map totalMap = new LinkedHashMap();
				totalMap.put("total", rs.getString("total"));
				rsList.add(totalMap);
			}
			map.put("total", rsList);
			list.add(map);
		} catch (SQLException e) {
			logger.error("Error:" + e.getMessage());
			// Any SQL error yields null instead of a partial list, so callers must treat null as
			// failure.
			return null;
		} finally {
			DBUtils.closeConn(conn, ps, rs, druidDataSource);
		}

		return list;
	}

	@Override
	@DataSourceName("ami-bi")
	public String deleteViewForSource(View view) throws Exception {
		//数据源配置
		Table table = tableMapper.selectByPrimaryKey(view.getPrimaryObjectId());
		//获取数据源信息
		DataSource dataSource = dataSourceMapper.selectByPrimaryKey(table == null ? view.getDatasourceId() : table.getDatasourceId());
		StringBuilder jdbcUrl = new StringBuilder();
		jdbcUrl.append("jdbc:");
		jdbcUrl.append(dataSource.getType());
		//删除sql
		StringBuffer deleteSql = new StringBuffer();
		// The statement differs per type: Oracle issues a plain DROP VIEW, while MySQL uses IF
		// EXISTS, so a missing MySQL view is not an error.
		if ("oracle".equals(dataSource.getType())) {  //oracle数据库
			jdbcUrl.append(":thin:@");
			jdbcUrl.append(dataSource.getServer());
			jdbcUrl.append(":");
			jdbcUrl.append(dataSource.getPort());
			jdbcUrl.append("/");
			jdbcUrl.append(dataSource.getService());
			deleteSql.append("drop view ").append(view.getName());
		} else if ("mysql".equals(dataSource.getType())) {
			jdbcUrl.append("://");
			jdbcUrl.append(dataSource.getServer());
			jdbcUrl.append(":");
			jdbcUrl.append(dataSource.getPort());
			jdbcUrl.append("/");
			jdbcUrl.append(dataSource.getService());
			jdbcUrl.append("?CharSet=utf8&useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false");
			deleteSql.append("drop view if exists ").append(view.getName());
		}
		//初始化数据库连接池
		DruidDataSource druidDataSource = DBUtils.getDataSource(jdbcUrl.toString(), dataSource.getUsername(), dataSource.getPassword());
		DruidPooledConnection conn = null;
		PreparedStatement statement = null;
		//删除视图
		logger.info("deleteSql:--------------------------------------------------------" + deleteSql);
		try {
			//获取连接
			try {
				conn = druidDataSource.getConnection(5 * 1000);
			} catch (SQLException e) {
				logger.error("Error:" + e.getMessage());
				throw new Exception("连接数据源失败,请检查数据源是否可用!");
			}
			// Auto-commit is turned off and the drop is committed explicitly after it runs.
			conn.setAutoCommit(false);
			//创建语句
			statement = conn.prepareStatement(deleteSql.toString());
			statement.executeUpdate();
			//提交
			conn.commit();
		} catch (SQLException e) {
			logger.error("Error:" + e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			DBUtils.closeConn(conn, statement, null, druidDataSource);
		}
		// Always returns null; failures are thrown, including a connection timeout after 5000 ms.
		return null;
	}

	@Override
	@DataSourceName("ami-bi")
	@Transactional(rollbackFor = Exception.class)
	public void saveExist(JSONObject req) throws Exception {
		//获取请求参数
		JSONObject viewData = JSON.parseObject(req.getString("data"));
		// The request carries the view fields as a JSON string under "data" and the column list as
		// a JSON array string under "viewMetaData".
		JSONArray viewMetaData = JSON.parseArray(req.getString("viewMetaData"));
		//保存视图信息
		View view = JSON.parseObject(JSON.toJSONString(viewData), View.class);
		// Only the name is validated here; its return value is unused, and an invalid name throws
		// before anything is written.
		name(view.getName());
		// 获取当前时间
		Date nowTime = DateUtil.getDate();
		// For a new record, a view with the same name and datasourceId must not already exist.
		// This is checked by name and source only, so the same name under another source is
		// allowed.
		if (StringUtils.isBlank(view.getId())) {
			//判断当前数据源下当前视图是否存在
			ViewExample viewExample = new ViewExample();
			ViewExample.Criteria criteria = viewExample.createCriteria();
			criteria.andNameEqualTo(view.getName());
			criteria.andDatasourceIdEqualTo(view.getDatasourceId());
			List<View> viewList = viewMapper.selectByExample(viewExample);
			if(null != viewList && viewList.size()>0){
				throw new Exception("该数据源下视图已存在,不能新增!");
			}
			// 视图主键id
			view.setId(DigitalNumberContext.generate("Key_Guid"));
			// 视图编码
			view.setCode(DigitalNumberContext.generate("Table_Dm_View_Key_Code"));
			// 锁定状态
			view.setLocking(1);
			// 状态
			view.setStatus(1);
			// 顺序号
			view.setOrderId(String.valueOf(System.currentTimeMillis()));
			// 创建数据视图名称
			view.setDataViewName(view.getName());
			// 创建时间
			view.setCreatedDate(nowTime);
			//表类型
			view.setTableType("view");

			// 插入记录
			viewMapper.insert(view);
		} else {
			// 修改时间
			view.setModifiedDate(nowTime);
			viewMapper.updateByPrimaryKeySelective(view);
		}
		//保存视图字段信息
		int index = 1000;
		for (Object metaDatum : viewMetaData) {
			JSONObject jsonObject = (JSONObject) metaDatum;
			ViewMetaData viewMeata = JSON.parseObject(JSON.toJSONString(jsonObject), ViewMetaData.class);
			// New rows receive a generated key, the parent view id, show and lock flags of "1",
			// and a data column name copied from the field name.
			if (StringUtils.isBlank(viewMeata.getId())) {
				viewMeata.setId(DigitalNumberContext.generate("Key_Guid"));
				viewMeata.setViewId(view.getId());
				viewMeata.setOrderId(String.valueOf(index));
				viewMeata.setCreatedDate(nowTime);
				//查询数据字段
				viewMeata.setDataColumnName(viewMeata.getFieldName());
				//状态信息
				viewMeata.setStatus(1);
				//锁定状态信息
				viewMeata.setLocking("1");
				//是否展示
				viewMeata.setIsShow("1");
				// Every field row's table name is set to the view's own name, whether inserted or
				// updated, because the columns are read straight from this view.
				viewMeata.setTableName(view.getName());
				try {
					viewMetaDataMapper.insert(viewMeata);
				} catch (Exception e) {
					// Insert or update errors mark the transaction rollback-only and replace the
					// cause with a generic message, so the view record written above is rolled
					// back too.
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					throw new Exception("操作异常");
				}
			} else {
				viewMeata.setTableName(view.getName());
				// Updated rows also have createdDate set to the current time.
				viewMeata.setCreatedDate(nowTime);
				try {
					viewMetaDataMapper.updateByPrimaryKeySelective(viewMeata);
				} catch (Exception e) {
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					throw new Exception("操作异常");
				}
			}
			index++;
		}
	}

	@Override
	@DataSourceName("ami-bi")
	public void update(JSONObject req) {
		// Changes only the flag of the view with the given id; every other column is untouched
		// because the selective update skips nulls.
		String id = req.getString("id");
		String flag = req.getString("flag");
		View view = new View();
		view.setId(id);
		view.setFlag(flag);
		viewMapper.updateByPrimaryKeySelective(view);
	}
}
