/*
 * Holds one news row as parsed from the reply; the accessors carry no logic.
 */
package com.lordedex.pharmacy.bean;

/**
 * A news row item of the home page: status shows its icon.
 */
public class NewsBean {
    private String title;
    private String desc;
    private String url;
    /**
     * A primitive boolean, so a row without status reads false; its getter is named getStatus, not
     * isStatus.
     */
    private boolean status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
