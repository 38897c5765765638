package com.pridalio.android.gamebase.transport;

/**
 * Defines interface for a transport for server communication.
 */
public interface Transport {

    /**
     * Transport event listener.
     */
    interface Listener {

        /**
         * Called when a connection is opened and established to a server.
         *
         * @param transport the transport.
         */
        void onOpen(Transport transport);

        /**
         * Called when a message arrives from the server.
         *
         * @param transport the transport.
         * @param message   the data sent by the server.
         */
        void onMessage(Transport transport, String message);

        /**
         * Called when a connection failure occurs.
         *
         * @param transport the transport.
         * @param error     the error describing the failure.
         */
        void onFailure(Transport transport, Exception error);

        /**
         * Called when a connection closes.
         *
         * @param transport the transport.
         * @param code      the code to close the connection.
         * @param reason    the reason that closes the connection.
         */
        void onClosed(Transport transport, int code, String reason);
    }

    /**
     * Sets event listener
     *
     * @param listener the event listener
     */
    void setListener(Listener listener);

    /**
     * Opens a connection to the server.
     *
     * @param url            the address of the server to connect to.
     * @param connectTimeout the connection timeout.
     */
    void connect(String url, long connectTimeout);

    /**
     * Closes the connection to the server.
     */
    void disconnect();

    /**
     * Returns transport status.
     */
    boolean isConnected();

    /**
     * Returns the session ID of the connection.
     */
    String getSessionId();

    /**
     * Returns server address of the connection.
     */
    String getHost();

    /**
     * Sends data to the server.
     *
     * @param dataToSend data to send to the server.
     */
    void send(String dataToSend);
}
