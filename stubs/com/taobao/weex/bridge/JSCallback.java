/* Stand-in for Weex's callback into the mini-program (mini-program host, not to be had here). */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
