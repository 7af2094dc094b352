/*
 * A two-entry string map, "topic" and "msgJson", that MsgUploader sends as the body for a single
 * message.
 */
package com.drarezo.mop.api.model;

import android.support.v4.util.ArrayMap;

public final class MopMsgParam extends ArrayMap<String, String> {
    private static final String KEY_TOPIC = "topic";
    private static final String KEY_MSG_JSON = "msgJson";

    public MopMsgParam(AbsActionMsg msg) {
        put(KEY_TOPIC, msg.getTopic());
        // The json value here is whatever the message's toString() returns.
        put(KEY_MSG_JSON, msg.toString());
    }

    /**
     * Takes the topic and json already split apart by the uploader's record parsing.
     */
    public MopMsgParam(String topic, String msgJson){
        put(KEY_TOPIC, topic);
        put(KEY_MSG_JSON, msgJson);
    }
}
