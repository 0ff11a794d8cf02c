/*
 * Sends Paho client trace output to the log. Debug lines go through Functions.logD, while errors
 * and exceptions are written only when LogUtils.DEBUG is set.
 */
package co.welraro.sdk.mqtt;

import android.util.Log;

import co.welraro.sdk.common.Functions;
import co.welraro.sdk.utils.LogUtils;

import org.eclipse.paho.android.service.MqttTraceHandler;

public class MqttTraceCallback implements MqttTraceHandler {
    @Override
    public void traceDebug(String tag, String message) {
        Functions.logD(tag, message);
    }

    @Override
    public void traceError(String tag, String message) {
        if (LogUtils.DEBUG) {
            Log.e(tag, message);
        }
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        if (LogUtils.DEBUG) {
            Log.e(tag, message, e);
        }
    }
}
