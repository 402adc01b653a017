/*
 * Mixes two kinds of names. The first two are return functions on the game's side; the rest are
 * msgType tags that sendNormal puts inside the data it sends to onNormalMessage.
 */
package com.rallalia.ludocafe.enums;

/** What Java tells the game unasked: the game's return function, and the msgType of its data. */
public enum ReturnMsgType {
    RETURN_FUNCTION_NORMAL("onNormalMessage"),
    RETURN_FUNCTION_RESUME("onResumeMessage"),
    HANDLE_DEEPLINK_PARAMS("deepLinkParams"),
    NETWORK_STATE("networkState"),
    NOTIFICATION_CLICK("notificationClick"),
    GOOGLE_SIGN_IN("googleSignIn"),
    INSTALL_PERMISSION("installPermission"),
    PICK_PHOTO("pickPhoto"),
    LOCATION("location"),
    OPEN_SETTING("openSetting");

    private final String msgType;

    ReturnMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgType() {
        return msgType;
    }
}
