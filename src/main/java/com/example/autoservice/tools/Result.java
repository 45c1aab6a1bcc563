package com.example.autoservice.tools;

/**
 * A server answer: code (1 = ResultCode.SUCCESS), message, data (a JSON object, read as a Map)
 * and the order's expiry date "yyyy-MM-dd".
 */
public class Result {
    private Integer code;
    private String message;
    private Object data;
    private String expiredDate;

    public Result(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message=" + message + ", data=" + data + ", expiredDate=" + expiredDate + "}";
    }
}
