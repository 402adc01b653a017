/*
 * JavaBridge compares each incoming msgType with getMsgType exactly and case-sensitively, so every
 * string here must equal what the game sends.
 */
package com.rallalia.ludocafe.enums;

/** The requests that the game sends to JavaBridge, each by the string that the game uses. */
public enum MsgType {
    INIT_PLATFORM("initPlatform"),
    GOOGLE_PAY("googlePay"),
    QUERY_MONEY("queryMoney"),
    GOOGLE_QUERY("googleQuery"),
    GOOGLE_CONSUME("googleConsume"),
    OPEN_REVIEW("openReview");

    private final String msgType;

    MsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgType() {
        return msgType;
    }
}
