/*
 * Declares six methods over ints, k items and Integer lists.
 */
package com.liulishuo.filedownloader;

import java.util.List;

public interface z {
    boolean fd(int i);

    boolean h(k item);

    boolean i(k item);

    void H(List<Integer> list);

    int uW();

    void uV();
}
