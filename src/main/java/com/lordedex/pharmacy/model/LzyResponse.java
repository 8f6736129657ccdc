package com.lordedex.pharmacy.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * The gateway's reply. The jyb endpoints answer {"meta":{"code":"SUCCESS"|"ERROR"|...,"msg":"..."},
 * "data":...}; the session endpoints answer code and message. data is an object or an array.
 */
public class LzyResponse<T> implements Serializable {
    private static final long serialVersionUID = 5213230387175987834L;
    public String code;
    public String message;
    public T data;
    public JSONObject meta;
}
