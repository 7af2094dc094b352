/*
 * Carries the result of a push-service registration, a result string and a token, across processes
 * as a Parcelable event. The CREATOR rebuilds instances through the protected Parcel constructor.
 * That constructor, writeToParcel and readFromParcel must all use the same string order: the
 * inherited eventProcess, then result, then token.
 */
package com.branoro.cb.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * @className PushRegisterResultEvent
 * @desc aidl服务返回的push结果事件
 */

public class PushRegisterResultEvent extends AidlBroadcastEvent implements Parcelable {

    /**
     * Both CREATOR callbacks go through the helper methods below, so a subclass of this CREATOR
     * could override parcelToEvent or newEventArray in one place.
     */
    public static final Creator<PushRegisterResultEvent> CREATOR = new Creator<PushRegisterResultEvent>() {
        /**
         * 将数据转化为实体类
         * @param in
         * @return
         */
        @Override
        public PushRegisterResultEvent createFromParcel(Parcel in) {
            return parcelToEvent(in);
        }

        /**
         * 创建指定长度的实体类数组
         * @param size
         * @return
         */
        @Override
        public PushRegisterResultEvent[] newArray(int size) {
            return newEventArray(size);
        }

        /**
         * 方法parcelToEvent将Parcel转化为相应的Event.
         * @param parcel
         * @return
         */
        public PushRegisterResultEvent parcelToEvent(android.os.Parcel parcel) {
            return new PushRegisterResultEvent(parcel);
        }

        /**
         * 方法newEventArray返回一个Event的数组.
         * @param size
         * @return
         */
        public PushRegisterResultEvent[] newEventArray(int size) {
            return new PushRegisterResultEvent[size];
        }
    };
    private String result;
    //推送注册成功后获得的token
    private String token;

    public PushRegisterResultEvent() {
        super();
    }

    /**
     * Reads the strings in the order writeToParcel writes them. Reordering either side without the
     * other would put the token into result and the reverse.
     */
    protected PushRegisterResultEvent(Parcel in) {
        super();
        this.eventProcess = in.readString();
        this.result = in.readString();
        this.token = in.readString();
    }

    /**
     * 将Event的数据写入Parcel，再通过AIDL传递给服务端.
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventProcess);
        dest.writeString(result);
        dest.writeString(token);
    }

    /**
     * Read Event from Parcel.
     *
     * @param in
     */
    public void readFromParcel(Parcel in) {
        // Refills an existing instance from a Parcel in the same three-string order as the
        // constructor.
        this.eventProcess = in.readString();
        this.result = in.readString();
        this.token = in.readString();
    }

    @Override
    public int describeContents() {
        // Only strings are written, so no special content flags are reported.
        return 0;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
