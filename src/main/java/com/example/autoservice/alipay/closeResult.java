package com.example.autoservice.alipay;

import com.google.gson.annotations.SerializedName;

/**
 * The body of the gateway's trade close answer; only the trade number is read.
 */
public class closeResult {
    @SerializedName("alipay_trade_close_response")
    private Response response;

    public String getOutTradeNo() {
        return response != null ? response.outTradeNo : null;
    }

    static class Response {
        @SerializedName("out_trade_no")
        String outTradeNo;
    }
}
