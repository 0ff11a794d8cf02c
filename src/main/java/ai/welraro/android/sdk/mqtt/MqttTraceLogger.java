/*
 * Forwards trace output from the Paho Android client to Logcat under the given tag, writing
 * nothing unless debug mode is on. Debug traces use debug level, and errors and exceptions use
 * error level.
 */
package ai.welraro.android.sdk.mqtt;

import ai.welraro.android.sdk.WelraroLib;

import android.util.Log;

import org.eclipse.paho.android.service.MqttTraceHandler;

class MqttTraceLogger implements MqttTraceHandler {
    @Override
    public void traceDebug(String tag, String message) {
        if(WelraroLib.isDebugEnabled())
            Log.d(tag, message);
    }

    @Override
    public void traceError(String tag, String message) {
        if(WelraroLib.isDebugEnabled())
            Log.e(tag, message);
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        if(WelraroLib.isDebugEnabled())
            Log.e(tag, message, e);
    }
}
