/*
 * Stores the join expressions that link a view to another object, and builds them from request
 * data. executeViewExp walks an array of join conditions, turns each one into an id expression and
 * a display expression such as a=b, and passes it to save. save inserts when the id is blank and
 * otherwise updates selectively. "add" always creates new records, while any other operType starts
 * from the array element itself, so an element carrying an id updates that record. The method is
 * transactional: a failed save marks the transaction for rollback before the error is rethrown.
 */
package com.norlevio.bi.dm.services.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.dm.mappers.ViewExprMapper;
import com.norlevio.bi.dm.models.View;
import com.norlevio.bi.dm.models.ViewExpr;
import com.norlevio.bi.dm.models.ViewExprExample;
import com.norlevio.bi.dm.services.ViewExprService;
import com.x3platform.data.DataSourceName;
import com.x3platform.digitalnumber.DigitalNumberContext;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 视图 表达式信息 服务实现类
 */
@Service
public class ViewExprServiceImpl implements ViewExprService {

    @Autowired
    private ViewExprMapper viewExprMapper;

    @Override
    @DataSourceName("ami-bi")
    public int save(ViewExpr entity) {
        // A blank id means insert with a generated key. The method returns 0 either way.
        if (StringUtils.isBlank(entity.getId())) {
            entity.setId(DigitalNumberContext.generate("Key_Guid"));
            viewExprMapper.insert(entity);
        } else {
            viewExprMapper.updateByPrimaryKeySelective(entity);
        }
        return 0;
    }

    @Override
    @DataSourceName("ami-bi")
    public int delete(String id) {
        return viewExprMapper.deleteByPrimaryKey(id);
    }

    @Override
    @DataSourceName("ami-bi")
    public int deleteByViewId(String viewId) {
        // Removes every expression of one view in a single mapper call and returns the count.
        return viewExprMapper.deleteByViewId(viewId);
    }

    @Override
    @DataSourceName("ami-bi")
    public ViewExpr findOne(String id) {
        return null;
    }

    @Override
    @DataSourceName("ami-bi")
    public List<ViewExpr> findAll(ViewExprExample entity) {
        return viewExprMapper.selectByExample(entity);
    }

    @Override
    @DataSourceName("ami-bi")
    @Transactional
    public String executeViewExp(String operType, JSONArray conditionFieldJsonArray, JSONObject viewData, View view) throws Exception {

        ViewExpr viewExpr = null;
        JSONObject viewJson = null;
        String primaryTableFieldId = "";
        String primaryTableFieldName = "";
        String relevanceFieldId = "";
        String relevanceFieldName = "";
        String conditionField = "";
        String join_expr_value = "";
        String join_expr_text = "";

        if ("add".equals(operType)) {
            // Each element must be a JSONObject. A non-object element makes the cast throw
            // ClassCastException before save is reached.
            for (int i = 0; i < conditionFieldJsonArray.size(); i++) {
                viewExpr = new ViewExpr();
                viewJson = (JSONObject) conditionFieldJsonArray.get(i);
                primaryTableFieldId = viewJson.getString("primaryTableFieldId"); // id值
                primaryTableFieldName = viewJson.getString("primaryTableFieldName"); // name值
                relevanceFieldId = viewJson.getString("relevanceFieldId");
                relevanceFieldName = viewJson.getString("relevanceFieldName");
                conditionField = viewJson.getString("conditionField");
                // Reset for each element. A conditionField outside the six accepted spellings
                // leaves both expressions empty, and the record is still saved.
                join_expr_value = "";
                join_expr_text = "";

                // 表达式中值的转换
                if ("greater".equals(conditionField) || ">".equals(conditionField)) {
                    join_expr_value = primaryTableFieldId.concat(">").concat(relevanceFieldId); //id
                    join_expr_text = primaryTableFieldName.concat(">").concat(relevanceFieldName);
                }
                if ("equal".equals(conditionField) || "=".equals(conditionField)) {
                    join_expr_value = primaryTableFieldId.concat("=").concat(relevanceFieldId); //id
                    join_expr_text = primaryTableFieldName.concat("=").concat(relevanceFieldName);
                }
                if ("less".equals(conditionField) || "<".equals(conditionField)) {
                    join_expr_value = primaryTableFieldId.concat("<").concat(relevanceFieldId); //id
                    join_expr_text = primaryTableFieldName.concat("<").concat(relevanceFieldName);
                }

                // 保存关联配置项信息
                viewExpr.setJoinObjectType(viewData.getString("joinObjectType"));
                viewExpr.setViewId(view.getId());
                viewExpr.setJoinObjectId(viewData.getString("joinObjectId")); // id
                // Every saved expression gets the join type "inner join", whatever the input says.
                viewExpr.setJoinType("inner join");
                viewExpr.setJoinExprValue(join_expr_value);
                viewExpr.setJoinExprText(join_expr_text);
                // Any exception marks the current transaction rollback-only and is replaced by a
                // generic message. The original exception is not attached as the cause.
                try {
                    save(viewExpr);
                } catch (Exception ex) {
                    //事务回滚-手动
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    throw new Exception("处理数据异常");
                }
            }
        } else {
            for (int i = 0; i < conditionFieldJsonArray.size(); i++) {
                // Here the record starts as the element parsed into a ViewExpr, so values it
                // carries, such as an id, are kept. save then updates that record; a missing or
                // blank id makes save insert a new one instead.
                viewExpr = JSON.parseObject(conditionFieldJsonArray.get(i).toString(),ViewExpr.class);
                viewJson = (JSONObject) conditionFieldJsonArray.get(i);
                primaryTableFieldId = viewJson.getString("primaryTableFieldId"); // id值
                primaryTableFieldName = viewJson.getString("primaryTableFieldName"); // name值
                relevanceFieldId = viewJson.getString("relevanceFieldId");
                relevanceFieldName = viewJson.getString("relevanceFieldName");
                conditionField = viewJson.getString("conditionField");
                join_expr_value = "";
                join_expr_text = "";

                // 表达式中值的转换
                if ("greater".equals(conditionField) || ">".equals(conditionField)) {
                    join_expr_value = primaryTableFieldId.concat(">").concat(relevanceFieldId); //id
                    join_expr_text = primaryTableFieldName.concat(">").concat(relevanceFieldName);
                }
                if ("equal".equals(conditionField) || "=".equals(conditionField)) {
                    join_expr_value = primaryTableFieldId.concat("=").concat(relevanceFieldId); //id
                    join_expr_text = primaryTableFieldName.concat("=").concat(relevanceFieldName);
                }
                if ("less".equals(conditionField) || "<".equals(conditionField)) {
                    join_expr_value = primaryTableFieldId.concat("<").concat(relevanceFieldId); //id
                    join_expr_text = primaryTableFieldName.concat("<").concat(relevanceFieldName);
                }

                // 保存关联配置项信息
                viewExpr.setJoinObjectType(viewData.getString("joinObjectType"));
                viewExpr.setJoinObjectId(viewData.getString("joinObjectId")); // id
                viewExpr.setJoinExprValue(join_expr_value);
                viewExpr.setJoinExprText(join_expr_text);
                viewExpr.setJoinType("inner join");
                viewExpr.setJoinObjectType(viewData.getString("joinObjectType"));
                viewExpr.setViewId(view.getId());

                // The same rollback-and-rethrow handling as the add branch applies to each update.
                try {
                    save(viewExpr);
                } catch (Exception ex) {
                    //事务回滚-手动
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    throw new Exception("处理数据异常");
                }

            }
        }
        // Returns null on success; failures arrive only as exceptions.
        return null;
    }
}
