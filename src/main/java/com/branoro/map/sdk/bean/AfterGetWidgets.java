package com.branoro.map.sdk.bean;

/**
 * Called once a widget list request has finished, whether it succeeded or failed.
 */
public interface AfterGetWidgets {
    void doAfter();
}
