// Stand-in for the Qingtui messenger SDK, written from this project's callers (no network).
package com.cisdi.nudgeplus.tmsbeans.model;

import java.util.List;

/**
 * 富文本消息
 */
public class RichMsg {

    private String title;

    private String body;

    private long xtime;

    private List<RichMedia> imgList;

    private List<RichUrl> urlList;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setXtime(long xtime) {
        this.xtime = xtime;
    }

    public void setImgList(List<RichMedia> imgList) {
        this.imgList = imgList;
    }

    public void setUrlList(List<RichUrl> urlList) {
        this.urlList = urlList;
    }
}
