package com.norlevio.bi.analysisreports.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentChapter;
import com.norlevio.bi.analysisreports.models.MethodResult;
import com.norlevio.bi.analysisreports.models.TSysUserQingtuiResult;
import com.norlevio.bi.analysisreports.models.TokenResultHolder;
import com.cisdi.nudgeplus.tmsbeans.model.NewsMsg;
import com.cisdi.nudgeplus.tmsbeans.model.RichMsg;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Sends Qingtui messages in rich, news and article form. getToken returns a TokenResultHolder,
 * whose isExpired tells callers when to fetch a new token.
 */
public interface QingtuiService {
    String sendMessage2Subscriber(DocumentChapter documentChapter) throws Exception;

    /**
     * 创建一个富文本消息模版
     *
     * @param documentChapter
     * @return
     */
    RichMsg buildRichMsg(DocumentChapter documentChapter) throws UnsupportedEncodingException;

    /**
     * 获得一个有效的token 以备后续操作
     *
     * @return
     */
    TokenResultHolder getToken() throws Exception;

    /**
     * 给多个人推送消息
     *
     * @param html
     * @param userList
     * @return
     * @throws Exception
     */
    String sendMessage2Multi(String html, List<String> userList) throws Exception;

    /**
     * 根据用户名查询用户信息
     *
     * @param openid
     * @return
     * @throws Exception
     */
    JSONObject getDetailUserJson(String openid) throws Exception;

    /**
     * 这里是qingtui直接给的信息
     *
     * @param openid
     * @return
     * @throws Exception
     */
    TSysUserQingtuiResult getDetailUser(String openid) throws Exception;

    MethodResult createUserById(JSONArray jsonArray);

    String sendMessage2Subscriber(String documentId)  throws Exception;

    NewsMsg buildNewsMsg(com.norlevio.bi.analysisreports.models.Document document);

    String sendArticleMsg(com.norlevio.bi.analysisreports.models.Document document);

    String sendArticleMsg(com.norlevio.bi.analysisreports.models.Document document, List userIds);

    List getUserList();
}
