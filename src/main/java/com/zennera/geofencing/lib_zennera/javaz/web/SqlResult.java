package com.zennera.geofencing.lib_zennera.javaz.web;

/**
 * The status that the server reports for a request: its code and message.
 */
public class SqlResult {
    /**
     * All fields are set once in the constructor and never checked, so any of them may be null.
     */
    public final String message, data, status;
    public final int resultCode;

    public SqlResult(String message, String data, String status, int code) {
        this.message = message;
        this.data = data;
        this.status = status;
        this.resultCode = code;
    }

    @Override
    public String toString() {
        // A null field prints as "null".
        return "SqlResult{code=" + resultCode + ", status=" + status + ", message=" + message + ", data=" + data + '}';
    }
}
