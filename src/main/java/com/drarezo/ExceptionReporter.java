/*
 * Declares one callback that receives a Throwable to report.
 */
package com.drarezo;

public interface ExceptionReporter {

    void reportException(Throwable throwable);

}
