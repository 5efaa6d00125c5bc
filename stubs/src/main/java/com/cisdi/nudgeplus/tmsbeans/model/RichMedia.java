// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.tmsbeans.model;

/**
 * 富文本消息中的图片
 */
public class RichMedia {

    private String media_id;

    private String name;

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
