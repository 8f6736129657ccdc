/*
 * A plain data holder with one getter and setter per field, filled from the gateway's JSON. It has
 * no logic, so each value is whatever the reply held, or null.
 */
package com.lordedex.pharmacy.bean;

/**
 * A factory chip of a home tab; flag "1" marks the selected one.
 */
public class GridAndPopBean {
    /**
     * id and index are boxed Integers, so a reply without them leaves null, and unboxing that into
     * an int throws a NullPointerException.
     */
    private Integer id;
    private Integer index;
    private String name;
    private String shortName;
    private String code;
    /**
     * flag is text, not a boolean, so a check compares strings such as "1".
     */
    private String flag;
    private String type;
    private String title;
    private String source;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
