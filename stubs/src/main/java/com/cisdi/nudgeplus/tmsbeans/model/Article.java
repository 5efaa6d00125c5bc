// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.tmsbeans.model;

/**
 * 图文消息中的一篇文章
 */
public class Article {

    private String title;

    private String author;

    private String content;

    private String thumb_media_id;

    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setThumb_media_id(String thumb_media_id) {
        this.thumb_media_id = thumb_media_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
