// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.tmsbeans.model;

import java.util.List;

/**
 * 图文消息
 */
public class NewsMsg {

    private List<Article> articles;

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }
}
