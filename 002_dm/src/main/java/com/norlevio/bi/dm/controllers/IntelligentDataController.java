/*
 * Stores, lists and previews "intelligent data" records, which are kinds of derived values told
 * apart by dataType: "1" time, "2" value from a table, "3" formula and "5" graph. save turns the
 * type-specific request fields into an options JSON string and puts it in place of any options the
 * request carried. The query handlers build an IntelligentDataExample of AND criteria, and one of
 * them pages the result through PageHelper. The preview handlers work out a value without saving
 * anything: time values are formatted here from DateUtil results, and the other types are handed
 * to IntelligentDataService. Responses are assembled by string concatenation around
 * MessageObject.stringify.
 */
package com.norlevio.bi.dm.controllers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.models.IntelligentData;
import com.norlevio.bi.dm.models.IntelligentDataExample;
import com.norlevio.bi.dm.services.DataSourceService;
import com.norlevio.bi.dm.services.IntelligentDataService;
import com.norlevio.bi.dm.services.TableMetaDataService;
import com.norlevio.bi.dm.services.TableService;
import com.norlevio.bi.dm.utils.DateUtil;
import com.github.pagehelper.PageHelper;
import com.x3platform.data.DataPaging;
import com.x3platform.data.DataPagingUtil;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each handler takes the whole request body as a raw string and parses it with fastjson itself,
 * and each returns text rather than an object for Spring to serialize.
 */
@RestController
@RequestMapping("/api/bi/dm/intelligentData")
public class IntelligentDataController {
	/**
	 * Does the persistence, querying and preview work for every handler below.
	 */
	@Autowired
	private IntelligentDataService intelligentDataService;
	
	@Autowired
	private DataSourceService dataSourceService;
	
	@Autowired
	private TableService tableService;
	
	@Autowired
	private TableMetaDataService tableMetaDataService;

    /**
     * 保存智能数据
     * @param data something be saved
     * @return 操作信息
     */
    @RequestMapping(value ="/save")
    public final Object save(@RequestBody String data) {
    	//得到JSON数据
    	JSONObject req = JSON.parseObject(data);
    	// Collects the options JSON for the record's dataType. For any dataType other than 1, 2, 3
    	// or 5 it stays empty, so the record is saved with empty-string options.
    	StringBuffer sbf = new StringBuffer();
        // Time type. For example, timeDimension currentYear, timeFormat year2 and valueConditions
        // -1 give {"timeDimension":"currentYear","timeFormat":"year2","valueConditions":"-1"}, and
        // getPreView later reads this back. Values are concatenated verbatim, so an absent key is
        // written as the text null.
        if ("1".equals(req.getString("dataType"))) {
        	//得到数据
        	String timeDimension = req.getString("timeDimension");
        	String timeFormat = req.getString("timeFormat");
        	String valueConditions = req.getString("valueConditions");
        	String previewValue= req.getString("previewValue");
        	//格式化，存到字段option中
        	sbf.append("{");
        	sbf.append("\"timeDimension\":\"" + timeDimension + "\",");
        	sbf.append("\"timeFormat\":\"" + timeFormat+ "\",");
        	sbf.append("\"valueConditions\":\"" + valueConditions + "\"");
        	sbf.append("}");
        }

		// Value type. The first condition pair comes from conditionField0 and condition0 with the
		// fixed operator "equal", and it is stored under unsuffixed keys so that index 0 never
		// appears in the saved options.
		if("2".equals(req.getString("dataType"))){
			String choseDataSourceId = req.getString("choseDataSource");
			String choseTable = req.getString("choseTable");
			String choseMeta = req.getString("choseMeta");
			String conditionField = req.getString("conditionField0");
			String condition = "equal";
			String valueCondition = req.getString("condition0");	
			String valueConditionId = req.getString("valueConditionId");	
			sbf.append("{");
			sbf.append("\"choseDataSourceId\":\"" + choseDataSourceId + "\",");
        	sbf.append("\"choseTable\":\"" + choseTable + "\",");
        	sbf.append("\"choseMeta\":\"" + choseMeta+ "\",");
        	sbf.append("\"conditionField\":" + "\""+conditionField+"\""+ ",");
        	sbf.append("\"condition\":" + "\""+condition+"\""+ ",");
			sbf.append("\"valueConditionId\":\"" + valueConditionId+ "\",");
			sbf.append("\"valueCondition\":" + "\""+valueCondition+"\"");
			//存储多条conditionField和valueCondition
			for(int i = 1; i < req.size();i++){
				if(!StringUtils.isBlank(req.getString("condition" + i))
					&& !StringUtils.isBlank(req.getString("conditionField" + i))){
					// The leading comma joins onto the previous valueCondition entry, which was
					// written without a trailing one. The request's condition i is renamed
					// valueCondition i, the key getPreView's loop reads.
					sbf.append(",\"conditionField" + i + "\":" + "\""+req.getString("conditionField" + i)+"\"" + ",");
					sbf.append("\"valueCondition" + i + "\":" + "\""+req.getString("condition" +i)+"\"");
				}else{
					break;
				}
			}
			sbf.append("}");
		}
		
		// Formula type. The whole options text becomes one string value, which getPreView later
		// passes, inside the record, to getFormula.
		if("3".equals(req.getString("dataType"))){
        	String options = req.getString("options");
        	sbf.append("{");
        	sbf.append("\"options\":" + "\""+options+"\"");
        	sbf.append("}");
        }
		
		// Graph type. It keeps the X and Y sources, tables and columns, a right-hand-axis (RX)
		// column, a condition column with start and end values and ids, and graphType. Only
		// barLineGraph and stackBarLineGraph make lineGraphPreview also return right-axis data.
		if("5".equals(req.getString("dataType"))){
			String choseDataSourceY = req.getString("choseDataSourceY");
			String choseTableY= req.getString("choseTableY");
			String choseMetaY = req.getString("choseMetaY");
			String choseMetaRX= req.getString("choseMetaRX");
			String choseMetaRXName = req.getString("choseMetaRXName");
			String choseDataSourceX = req.getString("choseDataSourceX");
			String choseTableX = req.getString("choseTableX");
			String choseTableName = req.getString("choseTableName");
			String choseMetaX= req.getString("choseMetaX");
			String conditionMeta= req.getString("conditionMeta");
			String conditionStart= req.getString("conditionStart");
			String conditionEnd= req.getString("conditionEnd");
			String conditionStartId= req.getString("conditionStartId");
			String conditionEndId= req.getString("conditionEndId");
			String graphType= req.getString("graphType");
			String choseMetaYName= req.getString("choseMetaYName");
			String choseMetaXName= req.getString("choseMetaXName");
			String choseMetaXId= req.getString("choseMetaXId");
			sbf.append("{");
			sbf.append("\"choseDataSourceX\":" + "\""+choseDataSourceX+"\"" + ",");
			sbf.append("\"choseTableX\":" + "\""+choseTableX+"\"" + ",");
			sbf.append("\"choseTableName\":" + "\""+choseTableName+"\"" + ",");
			sbf.append("\"choseMetaX\":" + "\""+choseMetaX+"\"" + ",");
			sbf.append("\"choseDataSourceY\":" + "\""+choseDataSourceY+"\"" + ",");
        	sbf.append("\"choseTableY\":" + "\""+choseTableY+"\"" + ",");
        	sbf.append("\"conditionMeta\":" + "\""+conditionMeta+"\"" + ",");
        	sbf.append("\"conditionStart\":" + "\""+conditionStart+"\"" + ",");
        	sbf.append("\"conditionEnd\":" + "\""+conditionEnd+"\"" + ",");
        	sbf.append("\"conditionStartId\":" + "\""+conditionStartId+"\"" + ",");
        	sbf.append("\"conditionEndId\":" + "\""+conditionEndId+"\"" + ",");
			sbf.append("\"graphType\":" + "\""+graphType+"\"" + ",");
			sbf.append("\"choseMetaXName\":" + "\""+choseMetaXName+"\"" + ",");
			sbf.append("\"choseMetaXId\":" + "\""+choseMetaXId+"\"" + ",");
			sbf.append("\"choseMetaYName\":" + "\""+choseMetaYName+"\"" + ",");
			sbf.append("\"choseMetaY\":" + "\""+choseMetaY+"\"" + ",");
			sbf.append("\"choseMetaRXName\":" + "\""+choseMetaRXName+"\"" + ",");
			sbf.append("\"choseMetaRX\":" + "\""+choseMetaRX+"\"");
			sbf.append("}");
		}
        // fastjson maps request keys onto IntelligentData properties of the same name. The options
        // built above are then set over whatever options value that mapping produced.
        IntelligentData intelligentData  = JSON.parseObject(JSON.toJSONString(req), IntelligentData.class);
        //重新给options赋值
        intelligentData.setOptions(sbf.toString());
        // A result of 0 goes back with code "1" and a same-name rejection message; any other value
        // goes back as success with code "0".
        int save  = intelligentDataService.save(intelligentData);
        if (save == 0) {
            return MessageObject.stringify("1", "不能添加相同名称的数据");
        } else {
            //返回操作信息
            return MessageObject.stringify("0", "处理成功!");
        }
    }
    /**
     * 删除智能数据
     * @param data something be deleted
     * @return 操作信息
     */
    @RequestMapping(value ="/delete")
    public final Object delete(@RequestBody String data) {
      //得到JSON对象
        JSONObject req = JSON.parseObject(data);
        //得到id
        String id = req.getString("id");
        //删除数据
        intelligentDataService.delete(id);
        //返回操作信息
        return MessageObject.stringify("0", "处理成功!");
    }

    
    /**
     * 根据条件查询
     * @param data something query
     * @return 查询结果JSON
     */
    @RequestMapping(value ="/query")
    public final Object findAll(@RequestBody String data) {
    	//得到JSON数据
    	JSONObject req = JSON.parseObject(data);
    	//得到页码相关对象
    	DataPaging paging = DataPagingUtil.create(req.getString("paging"));
    	// PageHelper pages the next MyBatis query run on this thread, here findAll below. Adding
    	// another query before it would page that query instead.
    	PageHelper.startPage(paging.getCurrentPage(), paging.getPageSize());
    	// searchParams is optional. When present, each of its values is used only for a filter the
    	// top-level body left blank.
    	JSONObject searchParams = JSON.parseObject(req.getString("searchParams"));
		
		//得到相关查询参数，并赋值
        String dataType = req.getString("dataType");
        // Only name is trimmed, and a missing name becomes "" so the isBlank checks below treat it
        // as absent.
        String name = req.getString("name") == null ? "" : req.getString("name").trim();
        String startValue = req.getString("startValue");
        String endValue = req.getString("endValue");
        String categoryName = req.getString("categoryName");
        String createdBy = req.getString("createdBy");

        // Top-level values win. For example, a top-level dataType "2" with searchParams dataType
        // "1" filters on "2".
        if (null != searchParams) {
        	if (StringUtils.isBlank(dataType)) {
				dataType = searchParams.getString("dataType");
			}

			if (StringUtils.isBlank(name)) {
				name = searchParams.getString("name");
			}
			
			if (StringUtils.isBlank(startValue)) {
				startValue = searchParams.getString("startValue");
			}

			if (StringUtils.isBlank(endValue)) {
				endValue = searchParams.getString("endValue");
			}
			
			if (StringUtils.isBlank(categoryName)) {
				categoryName = searchParams.getString("categoryName");
			}
			
			if (StringUtils.isBlank(createdBy)) {
				createdBy = searchParams.getString("createdBy");
			}
        }
        
        // Each non-blank filter adds an AND condition. dataType must match exactly, while name,
        // categoryName and createdBy are wrapped in % for substring matching, so name "sales"
        // becomes LIKE '%sales%'.
        IntelligentDataExample intelligentDataExample = new IntelligentDataExample();
		IntelligentDataExample.Criteria criteria = intelligentDataExample.createCriteria();
		
		if (StringUtils.isNotBlank(dataType)) {
			criteria.andDataTypeEqualTo(dataType);
		}
		if (StringUtils.isNotBlank(name)) {
			criteria.andNameLike("%" + name + "%");
		}
		if (StringUtils.isNotBlank(categoryName)) {
			criteria.andCategoryNameLike("%" + categoryName + "%");
		}
		if (StringUtils.isNotBlank(createdBy)) {
			criteria.andCreatedByLike("%" + createdBy + "%");
		}
		// Newest records first, which also fixes the order of the pages.
		intelligentDataExample.setOrderByClause("created_date desc");
    	// The creation-date range is applied only when both ends are given; a single bound is
    	// ignored.
    	if (StringUtils.isNotBlank(startValue) && StringUtils.isNotBlank(endValue)) {
    		criteria.andCreatedDateBetween(DateUtil.getStringToDate(startValue), DateUtil.getStringToDate(endValue));
		}
    	//执行查询
    	List<IntelligentData> intelligentDataList = intelligentDataService.findAll(intelligentDataExample);
    	// The total is taken from the list the paged query returned and written into the paging
    	// object echoed back to the client.
    	paging.setTotal(DataPagingUtil.getTotal(intelligentDataList));
    	//返回查询结果
		return "{\"data\":" + JSON.toJSONString(intelligentDataList) + "," +
        "\"paging\":" + JSON.toJSONString(paging) + "," +
		MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

	/**
     * 最新值预览值查询
     * @param data
     * @return 预览值JSON
     */
    @RequestMapping(value ="/previewValue")
    public final Object previewValue(@RequestBody String data) {
    	//得到JSON数据
    	JSONObject req = JSON.parseObject(data);
    	//得到数据
    	String choseDataSourceId = req.getString("choseDataSource");
    	// Reads the same request shape as save's dataType "2", but nothing is stored.
    	String choseTable = req.getString("choseTable");
		String choseMeta = req.getString("choseMeta");
		String conditionField = req.getString("conditionField0");
		String condition = "equal";
		String valueCondition = req.getString("condition0");	
		String valueConditionId = req.getString("valueConditionId");	

		// Extra conditions start at index 1 and stop at the first index whose conditionField is
		// absent (null rather than blank, unlike save). condition i is put under valueCondition i,
		// the key names save writes.
		int size = req.size();
		JSONObject conditionFiled = new JSONObject();
		for(int i = 1; i <= size; i++){
			if(null != req.getString("conditionField"+i)){
				conditionFiled.put("conditionField"+i,  req.getString("conditionField"+i));
				conditionFiled.put("valueCondition"+i,  req.getString("condition"+i));
			}else{
				break;
			}
		}
		System.out.println("----------------------------------conditionFiled:"+ conditionFiled);
		//格式化，存到字段option中
    	StringBuffer sbf = new StringBuffer();
    	// Options rebuilt in save's dataType "2" layout with the first pair only. The numbered
    	// pairs go to the service separately in conditionFiled.
    	sbf.append("{");
    	sbf.append("\"choseDataSourceId\":\"" + choseDataSourceId + "\",");
    	sbf.append("\"choseTable\":\"" + choseTable + "\",");
    	sbf.append("\"choseMeta\":\"" + choseMeta+ "\",");
    	sbf.append("\"conditionField\":\"" + conditionField + "\",");
    	sbf.append("\"condition\":\"" + condition + "\",");
		sbf.append("\"valueConditionId\":\"" + valueConditionId+ "\",");
    	sbf.append("\"valueCondition\":\"" + valueCondition + "\"");
    	sbf.append("}");
    	
    	// A fresh, unsaved record whose only set value is options.
    	IntelligentData intelligentData = new IntelligentData();
		intelligentData.setOptions(sbf.toString());
		//根据参数获取预览值
		String previewValue = intelligentDataService.previewValue(intelligentData, conditionFiled);
		//返回查询结果
		return "{\"data\":" + JSON.toJSONString(previewValue) + "," +
        //返回操作信息
        MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

	/**
     * 在值列表中添加时的预览值查询
     * @param data
     * @return 预览值JSON
     */
    @RequestMapping(value ="/previewDatabaseValue")
    public final Object previewDatabaseValue(@RequestBody String data) {
    	//得到JSON数据
    	JSONObject req = JSON.parseObject(data);
    	//得到数据
    	String choseDataSourceId = req.getString("choseDataSource");
    	// Unlike previewValue, no value condition or id is read for the options.
    	String choseTable = req.getString("choseTable");
		String choseMeta = req.getString("choseMeta");
		String conditionField = req.getString("conditionField0");
		String condition = "equal";
		
		int size = req.size();
		JSONObject conditionFiled = new JSONObject();
		// The loop starts at 0, so the first pair also enters conditionFiled, as conditionField0
		// and valueCondition0, and it stops at the first missing conditionField.
		for(int i = 0; i <= size; i++){
			if(null != req.getString("conditionField"+i)){
				conditionFiled.put("conditionField"+i,  req.getString("conditionField"+i));
				conditionFiled.put("valueCondition"+i,  req.getString("condition"+i));
			}else{
				break;
			}
		}
		System.out.println("----------------------------------conditionFiled:"+ conditionFiled);
		//格式化，存到字段option中
    	StringBuffer sbf = new StringBuffer();
    	// These options carry only the source, table, column, first condition field and fixed
    	// operator; every condition value travels in conditionFiled instead.
    	sbf.append("{");
    	sbf.append("\"choseDataSourceId\":\"" + choseDataSourceId + "\",");
    	sbf.append("\"choseTable\":\"" + choseTable + "\",");
    	sbf.append("\"choseMeta\":\"" + choseMeta+ "\",");
    	sbf.append("\"conditionField\":\"" + conditionField + "\",");
    	sbf.append("\"condition\":\"" + condition + "\",");
    	sbf.append("}");
    	
    	IntelligentData intelligentData = new IntelligentData();
		intelligentData.setOptions(sbf.toString());
		//根据参数获取预览值
		String previewValue = intelligentDataService.previewDatabaseValue(intelligentData, conditionFiled);
		//返回查询结果
		return "{\"data\":" + JSON.toJSONString(previewValue) + "," +
        //返回操作信息
        MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

	 /**
     * 根据条件查询，以type区分
     * @param data something query
     * @return 按类型分组的查询结果JSON
     */
    @RequestMapping(value ="/queryType")
    public final Object findByType(@RequestBody String data) {
    	//得到JSON数据
    	JSONObject req = JSON.parseObject(data);
    	//取出value中的查询参数
    	if(null!=req &&req.size()>0){
    		// Expects a body of the form {"value": "<JSON text>"}; any non-empty body is replaced
    		// by the object parsed from value.
    		req = JSON.parseObject(req.getString("value"));
    	}
    	// An empty body, or a value that parses to nothing, becomes an empty object, so no filter
    	// applies and every record is listed.
    	if (null == req) {
    		req = new JSONObject();
    	}
    	
    	//得到相关查询参数，并赋值
        String categoryName = req.getString("categoryName");
        String name = req.getString("name");
        	
    	// One bucket per dataType; each is serialized as its own key of the response.
    	List<IntelligentData> timeIntelligentList=new ArrayList<IntelligentData>();
    	List<IntelligentData> valueIntelligentList=new ArrayList<IntelligentData>();
    	List<IntelligentData> formIntelligentList=new ArrayList<IntelligentData>();
		List<IntelligentData> graphicIntelligentList=new ArrayList<IntelligentData>();

        IntelligentDataExample intelligentDataExample = new IntelligentDataExample();
		IntelligentDataExample.Criteria criteria = intelligentDataExample.createCriteria();
		if (StringUtils.isNotBlank(categoryName)) {
			criteria.andCategoryNameLike("%" + categoryName + "%");
		}
		if (StringUtils.isNotBlank(name)) {
			criteria.andNameLike("%" + name + "%");
		}
		intelligentDataExample.setOrderByClause("created_date desc");
    	//执行查询
    	List<IntelligentData>list = intelligentDataService.findAll(intelligentDataExample);
    	// Records go into buckets by dataType, keeping the newest-first order. Records of any
    	// other dataType are left out of the response.
    	for(IntelligentData intelligentData : list){
    		if("1".equals(intelligentData.getDataType())){
    			timeIntelligentList.add(intelligentData);
    		}
    		if("2".equals(intelligentData.getDataType())){
    			valueIntelligentList.add(intelligentData);
    		}
    		if("3".equals(intelligentData.getDataType())){
    			formIntelligentList.add(intelligentData);
    		}
			if("5".equals(intelligentData.getDataType())){
    			graphicIntelligentList.add(intelligentData);
    		}
    	}
		//返回查询结果
    	return "{\"timeData\":" + JSON.toJSONString(timeIntelligentList) + "," +
    			"\"valueData\":" + JSON.toJSONString(valueIntelligentList) + "," +
    			"\"valueForm\":" + JSON.toJSONString(formIntelligentList) + "," +
				"\"graphicData\":" + JSON.toJSONString(graphicIntelligentList) + "," +
        //返回操作信息  
        MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

     /**
     * 预览框返回值
     * @param data
     * @return target preview
     */
    @RequestMapping(value ="/getPreview")
    public final Object getPreView(@RequestBody String data) {

		//初始化日志
		Logger logger = LoggerFactory.getLogger(getClass());
		//初始化预览值
		String preview="错误的数据!";
		//得到实体对象
		IntelligentData intelligentData = JSON.parseObject(data, IntelligentData.class);
		// The body is parsed as a stored record, with options as a JSON string. An unparsable or
		// empty body returns the bare error text without the usual message envelope.
		if (null==intelligentData) {
			return preview;
		}
		//得到当前日期
		Date date=new Date();
		// The default error text is kept for an unknown dataType, or for a timeDimension matching
		// none of the four below, but it is still returned with success code "0".
		if("1".equals(intelligentData.getDataType())){
			// getIntValue gives 0 when valueConditions is missing, and that integer is the
			// argument passed to each DateUtil helper below.
			JSONObject optionsJson = JSON.parseObject(intelligentData.getOptions());
			Integer valueConditions = optionsJson.getIntValue("valueConditions");
			//判断，决定预览值格式
			//1、现在年 
			if("currentYear".equals(optionsJson.getString("timeDimension"))){
				
				// year1 keeps the year DateUtil returned, year2 appends 年, and any other format
				// appends -01-01. For a returned year Y that gives "Y", "Y年" or "Y-01-01".
				String year = DateUtil.getYear(valueConditions);
				preview=year;
				if ("year1".equals(optionsJson.getString("timeFormat"))) {
				}else if ("year2".equals(optionsJson.getString("timeFormat"))) {
					preview=preview+"年";
				}else {
					preview=preview+"-01-01";
				}
			}
			//2、现在季度
			if ("currentQuarter".equals(optionsJson.getString("timeDimension"))) {
				// The getQuarter text must start with a four-character year and carry a two-digit
				// month at characters 5 and 6. The month picks the quarter: 01 to 03 gives 1, 04
				// to 06 gives 2, and so on.
				preview=DateUtil.getQuarter(valueConditions);
				String year = preview.substring(0, 4);
				String month =preview.substring(5, 7);
				String quarter="1";
				if(month.equals("04")||month.equals("05") ||month.equals("06")){quarter="2";};
				if(month.equals("07")||month.equals("08")||month.equals("09")){quarter="3";};
				if(month.equals("10")||month.equals("11") ||month.equals("12")){quarter="4";};
				// For example, month "08" gives quarter 3: quarter1 gives "3季度", quarter3 gives
				// "Y年第3季度", and the default gives "Y-3-01".
				if ("quarter1".equals(optionsJson.getString("timeFormat"))) {
					preview=quarter+"季度";
				} else if ("quarter2".equals(optionsJson.getString("timeFormat"))) {
					preview="第"+quarter+"季度";
				}else if ("quarter3".equals(optionsJson.getString("timeFormat"))) {
					preview=year+"年"+"第"+quarter+"季度";
				}else if ("quarter4".equals(optionsJson.getString("timeFormat"))) {
					preview=year+"年"+quarter+"季度";
				}else {
					preview=year+"-"+quarter+"-01";
				}
			}
			//3、现在月
			if ("currentMonth".equals(optionsJson.getString("timeDimension"))) {
				// The getMonth text is split on hyphens into year and month. For "Y-07", month1
				// gives "07月", month2 gives "Y年07", month3 leaves the text as is, month4 gives
				// "Y07" and the default gives "Y-07-01".
				preview=DateUtil.getMonth(valueConditions);
				String[] months=preview.split("-");
				if ("month1".equals(optionsJson.getString("timeFormat"))) {
					preview=months[1]+"月";
				}else if ("month2".equals(optionsJson.getString("timeFormat"))){
					preview=months[0]+"年"+months[1];
				}else if ("month3".equals(optionsJson.getString("timeFormat"))) {
				}else if ("month4".equals(optionsJson.getString("timeFormat"))) {
					preview=preview.replace("-", "");
				}else {
					preview=preview+"-01";
				}
			}
			//4、现在日
			if ("currentDay".equals(optionsJson.getString("timeDimension"))) {
				// valueConditions goes in as a string, and the result is split into year, month
				// and day. For "Y-03-09", day2 gives "03月09日", day3 gives "03-09", day4 leaves it
				// as is, day5 strips hyphens, and the default gives "Y.03.09".
				preview=DateUtil.getAfterDayDate(valueConditions.toString());
				String[] days=preview.split("-");
				if ("day1".equals(optionsJson.getString("timeFormat"))) {
					preview=days[2]+"日";
				}else if ("day2".equals(optionsJson.getString("timeFormat"))){
					preview=days[1]+"月"+days[2]+"日";
				}else if ("day3".equals(optionsJson.getString("timeFormat"))) {
					preview=days[1]+"-"+days[2];
				}else if ("day4".equals(optionsJson.getString("timeFormat"))) {
				}else if ("day5".equals(optionsJson.getString("timeFormat"))) {
					preview=preview.replaceAll("-", "");
				}else {
					preview=preview.replaceAll("-", ".");
				}
			}
		}
		// Uses the options written by save for dataType "2", where the first pair has unsuffixed
		// keys. The numbered pairs are read back from 1 up to the first absent one and passed to
		// the same service call as the previewValue endpoint.
		if("2".equals(intelligentData.getDataType())){
			//得到表字段、查询条件等数据
			String options = intelligentData.getOptions();
			JSONObject req = JSONObject.parseObject(options);
			
			JSONObject conditionFiled = new JSONObject();
			for(int i = 1; i <= req.size(); i++){
				if(null != req.getString("conditionField"+i)){
					conditionFiled.put("conditionField"+i,  req.getString("conditionField"+i));
					conditionFiled.put("valueCondition"+i,  req.getString("valueCondition"+i));
				}else{
					break;
				}
			}
			//根据参数，获取预览值
			preview = intelligentDataService.previewValue(intelligentData, conditionFiled);
		}
		
		// A formula that throws is logged and answered with formula-error text, still under
		// success code "0".
		if("3".equals(intelligentData.getDataType())){
    		try {
    			//根据，计算公式并获取预览值
        		preview=intelligentDataService.getFormula(intelligentData);
			} catch (Exception e) {
				logger.error(e.getMessage());
				preview="错误的公式!";
			}
    		
    	}

		// Graph records have no single value to preview, so a fixed message is returned.
		if("5".equals(intelligentData.getDataType())){
    		try {
    			//图形类型没有预览值
				preview="此类型无预览值";
			} catch (Exception e) {
				logger.error(e.getMessage());
				preview="此类型无预览值!";
			}
    	}
    	//返回查询结果
    	return "{\"data\":" + JSON.toJSONString(preview) + "," +
        //返回操作信息  
        MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }


	/**
     * 折线图——表格预览
     * @param data
     * @return 表格预览数据JSON
     */
    @RequestMapping(value ="/tablePreview")
    public final Object tablePreview(@RequestBody String data) {
    	//得到JSON数据
    	JSONObject req = JSON.parseObject(data);
    	//得到数据
    	String choseMetaY = req.getString("choseMetaY");
    	// Only the X source and table are read here; the Y column is passed without a source or
    	// table of its own. The service receives the condition bounds by their ids, not their
    	// display values.
    	String choseMetaX = req.getString("choseMetaX");
    	String choseDataSourceX = req.getString("choseDataSourceX");
    	String choseTableX = req.getString("choseTableX");
		String conditionStartId = req.getString("conditionStartId");	
		String conditionEndId = req.getString("conditionEndId");	
		String conditionMeta = req.getString("conditionMeta");	
		//根据参数，获取预览值
    	ArrayList<HashMap<String,String>> hashMaps = intelligentDataService.tablePreview(choseMetaX, choseMetaY,choseDataSourceX,choseTableX,conditionStartId, conditionEndId,conditionMeta);
    	//返回查询结果
		return "{\"data\":" + JSON.toJSONString(hashMaps) + "," +
        //返回操作信息
        MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
    }

    
    /**
     * 折线图——折线图预览
     * @param data
     * @return 折线图数据JSON
     */
    @RequestMapping(value ="/lineGraphPreview")
    public final Object lineGraphPreview(@RequestBody String data) {
    	//得到JSON数据
    	JSONObject req = JSON.parseObject(data);
    	//得到Y轴各项数据
    	List yLineData = intelligentDataService.getYLineData(req);
    	//得到X轴
    	List xLineData = intelligentDataService.getXLineData(req);
    	//得到Y轴各项名称
    	List yNameData = intelligentDataService.getYNameData(req);
		//返回操作信息，柱线图额外返回右侧数据
		if ("barLineGraph".equals(req.getString("graphType")) || "stackBarLineGraph".equals(req.getString("graphType"))) {
			// All graph types get Y series, X axis and Y names. Only barLineGraph and
			// stackBarLineGraph also query and return the right-hand-axis data as rXLineData.
			List rXLineData = intelligentDataService.getRXLineData(req);
        	return "{\"yLineData\":" + JSON.toJSONString(yLineData) + "," +
        	"\"xLineData\":" + JSON.toJSONString(xLineData) + "," +
			"\"rXLineData\":" + JSON.toJSONString(rXLineData) + "," +
			"\"yNameData\":" + JSON.toJSONString(yNameData) + "," +
        MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
		}else {
			// Every other graphType, including a missing one, gets the three common lists only.
			return "{\"yLineData\":" + JSON.toJSONString(yLineData) + "," +
			"\"xLineData\":" + JSON.toJSONString(xLineData) + "," +
		"\"yNameData\":" + JSON.toJSONString(yNameData) + "," +
			MessageObject.stringify("0", I18n.getStrings().text("msg_query_success"), true) + "}";
		}

    }

}
