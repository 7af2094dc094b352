package com.branoro.event;

/**
 * Posted once the mini-program host has initialised; result tells whether it is ready.
 */
public class HBuilderInitEvent {
    private final boolean result;

    public HBuilderInitEvent(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }
}
