package com.selnedor.xiaokanba.model;

/**
 * Response envelope {"code":0,"message":"","body":...} (filled by Gson).
 */
public class BaseModel<T> {

    private int code;
    private String message;
    /**
     * The body's type comes from T, so Gson needs the full generic type to fill it.
     */
    private T body;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getBody() {
        return body;
    }
}
