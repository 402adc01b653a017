/*
 * Error texts that replies carry under "error". Those ending in ": " get a detail appended, as in
 * "google purchasing failed: 1" checked by GooglePlayTest; the rest are sent as they stand.
 */
package com.rallalia.ludocafe.enums;

public enum ErrorMsgType {
    ERROR_GOOGLE_PAY("google pay failed: "),
    ERROR_GOOGLE_QUERY("google sku query failed"),
    ERROR_GOOGLE_QUERY_MONEY("google sku not found"),
    ERROR_GOOGLE_PURCHASING("google purchasing failed: "),
    ERROR_GOOGLE_PURCHASING_STARTUP("google billing flow failed to start: "),
    ERROR_GOOGLE_NO_PURCHASE("google purchase holds another sku"),
    ERROR_GOOGLE_QUERY_PURCHASE_DATA("google purchase query failed: "),
    ERROR_GOOGLE_CONSUME_BILLING_JSON("google consume failed, bad purchase: "),
    ERROR_GOOGLE_CONSUME_JSON("google consume reply failed");

    private final String msgType;

    ErrorMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgType() {
        return msgType;
    }
}
