/*
 * Declares three methods on a_2.b_2 items; two return booleans.
 */
package com.liulishuo.filedownloader;

public interface y {
    boolean d(a_2.b_2 item);

    boolean f(a_2.b_2 item);

    void e(a_2.b_2 item);
}
