/*
 * Carries an item's image URL, checked flag and text; only the URL has accessors.
 */
package com.wt.yc.decorate.info;

public class infoBean {
    private String imgurl;
    private boolean check;
    private String text;

    public String getImgurl () {
        return imgurl;
    }
    public void setImgurl (String imgurl) {
        this.imgurl = imgurl;
    }
}
