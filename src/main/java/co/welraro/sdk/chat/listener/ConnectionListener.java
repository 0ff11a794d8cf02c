package co.welraro.sdk.chat.listener;

/**
 * Told of changes in the chat connection's state.
 */
public interface ConnectionListener {
    void onConnectionEstablished();

    void onConnecting();

    void onDisconnected();

    void onConnectionFailed(int code);
}
