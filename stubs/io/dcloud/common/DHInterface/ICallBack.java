/* Stand-in for the mini-program host's (DCloud) callback interface (not to be had here). */
package io.dcloud.common.DHInterface;

public interface ICallBack {
    Object onCallBack(int code, Object data);
}
