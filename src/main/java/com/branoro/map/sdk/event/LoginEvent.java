/*
 * Carries a sign-in outcome as an MdEvent.Status with an optional message; only the message can be
 * changed after construction.
 */
package com.branoro.map.sdk.event;

/**
 * Posted sticky when a MAM sign-in succeeds or fails.
 */
public class LoginEvent {
    private final MdEvent.Status status;
    private String msg;

    public LoginEvent(MdEvent.Status status) {
        this.status = status;
    }

    /**
     * With the one-argument constructor msg stays null.
     */
    public LoginEvent(MdEvent.Status status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public MdEvent.Status getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
