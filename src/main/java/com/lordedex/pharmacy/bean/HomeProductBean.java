/*
 * Holds one product as the reply lays it out. The snake_case field and accessor names follow the
 * JSON keys, such as img_url and product_url, so fastjson can fill them through the matching
 * setters. There is no logic, and any field the reply leaves out stays null.
 */
package com.lordedex.pharmacy.bean;

import java.util.ArrayList;

/**
 * A product of a home tab, as /jyb-app/home/products sends it.
 */
public class HomeProductBean {
    private String name;
    private String img_url;
    private String desc;
    private String footer;
    private String product_url;
    /**
     * The colour is kept as the text sent; nothing here parses it.
     */
    private String status_color;
    private String status;
    /**
     * null when the reply has no tags, so check it before iterating.
     */
    private ArrayList<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getProduct_url() {
        return product_url;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public String getStatus_color() {
        return status_color;
    }

    public void setStatus_color(String status_color) {
        this.status_color = status_color;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
