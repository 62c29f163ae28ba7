// Stands in for the STOMP library's entry point (ua.naiksoftware.stomp.Stomp), which no registry serves.
package ua.naiksoftware.stomp;

public class Stomp {

    public enum ConnectionProvider {
        OKHTTP
    }

    public static StompClient over(ConnectionProvider connectionProvider, String uri) {
        return new StompClient(uri);
    }
}
