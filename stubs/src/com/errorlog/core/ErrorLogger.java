// Stand-in for the ErrorLogger crash/error reporting SDK (com.errorlog.core.ErrorLogger): no
// reporting service here; exceptions are accepted and dropped.
package com.errorlog.core;

public final class ErrorLogger {

    public static void logException(Throwable throwable) {
    }
}
