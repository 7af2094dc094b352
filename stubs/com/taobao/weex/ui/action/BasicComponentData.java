/* Stand-in for Weex's component description (mini-program host, not to be had here). */
package com.taobao.weex.ui.action;

public class BasicComponentData {
    private final String ref;

    public BasicComponentData(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }
}
