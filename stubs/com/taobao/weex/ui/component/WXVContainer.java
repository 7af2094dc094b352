/* Stand-in for Weex's container component (mini-program host, not to be had here). */
package com.taobao.weex.ui.component;

import android.widget.FrameLayout;

public class WXVContainer extends WXComponent<FrameLayout> {
    public WXVContainer(com.taobao.weex.WXSDKInstance instance, WXVContainer parent,
                        com.taobao.weex.ui.action.BasicComponentData data) {
        super(instance, parent, data);
    }

    @Override
    protected FrameLayout initComponentHostView(android.content.Context context) {
        return new FrameLayout(context);
    }
}
