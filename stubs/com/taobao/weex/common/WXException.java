/* Stand-in for Weex's checked registration error (mini-program host, not to be had here). */
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
