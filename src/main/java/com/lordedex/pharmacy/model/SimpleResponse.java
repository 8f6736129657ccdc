/*
 * Holds a reply's code and message as strings; toLzyResponse copies both into a new LzyResponse
 * and sets nothing else on it.
 */
package com.lordedex.pharmacy.model;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
    private static final long serialVersionUID = -1477609349345966116L;
    public String code;
    public String message;

    public LzyResponse toLzyResponse(){
        LzyResponse lzyResponse = new LzyResponse();
        lzyResponse.code = code;
        lzyResponse.message = message;
        return lzyResponse;
    }
}
