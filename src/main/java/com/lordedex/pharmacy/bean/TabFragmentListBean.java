/*
 * Pairs a tab type with its list of factory chips; a reply that leaves the list out gives null
 * here, not an empty list.
 */
package com.lordedex.pharmacy.bean;

import java.util.List;

/**
 * The factories of one home tab (the project_factories row).
 */
public class TabFragmentListBean {
    private String type;
    private List<GridAndPopBean> data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<GridAndPopBean> getData() {
        return data;
    }

    public void setData(List<GridAndPopBean> data) {
        this.data = data;
    }
}
