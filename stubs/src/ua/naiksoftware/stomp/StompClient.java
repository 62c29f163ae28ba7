// Stands in for the STOMP library's StompClient: a STOMP 1.2 client over OkHttp's WebSocket with RxJava 2 streams.
package ua.naiksoftware.stomp;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;

public class StompClient {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String uri;
    private final FlowableProcessor<LifecycleEvent> lifecycle = PublishProcessor.<LifecycleEvent>create().toSerialized();
    private final FlowableProcessor<StompMessage> messages = PublishProcessor.<StompMessage>create().toSerialized();
    private final BehaviorProcessor<Boolean> connected = BehaviorProcessor.createDefault(false);
    private final AtomicInteger subscriptionIds = new AtomicInteger();
    private int clientHeartbeat;
    private volatile WebSocket webSocket;
    private volatile boolean finished;
    private Disposable heartbeat;

    StompClient(String uri) {
        this.uri = uri;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public boolean isConnected() {
        return Boolean.TRUE.equals(connected.getValue());
    }

    /** Milliseconds between the heart-beats this client offers to send. */
    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    public void connect() {
        if (webSocket != null || finished) return;
        webSocket = HTTP.newWebSocket(new Request.Builder().url(uri).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                // Kept here too: the server's CONNECTED can arrive before newWebSocket returns.
                webSocket = ws;
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("accept-version", "1.2");
                headers.put("host", response.request().url().host());
                // The heart-beat header always offers 0 for the server's side, so the server is
                // asked to send no heart-beats and nothing here watches for them; the library's
                // StompClient also takes a server heart-beat setting (withServerHeartbeat) and
                // puts that value here instead.
                headers.put("heart-beat", clientHeartbeat + ",0");
                ws.send(new StompMessage("CONNECT", headers, null).compile());
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                for (String frame : text.split("\0")) {
                    StompMessage message = StompMessage.from(frame);
                    if (message != null) onFrame(message);
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                finish(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                finish(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(t)));
            }
        });
    }

    private void onFrame(StompMessage message) {
        switch (message.getStompCommand()) {
            case "CONNECTED":
                startHeartbeat(message.findHeader("heart-beat"));
                // The frames that waited for the connection go out before any frame sent once it shows.
                synchronized (this) {
                    connected.onNext(true);
                }
                break;
            case "MESSAGE":
                messages.onNext(message);
                break;
            case "ERROR":
                webSocket.close(1000, null);
                finish(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(message.findHeader("message"))));
                break;
        }
    }

    /** Sends an EOL every max(ours, server's wish) ms when both sides want client heart-beats. */
    private void startHeartbeat(String serverHeartbeat) {
        long serverWants = 0;
        if (serverHeartbeat != null && serverHeartbeat.contains(",")) {
            serverWants = Long.parseLong(serverHeartbeat.split(",")[1].trim());
        }
        if (clientHeartbeat <= 0 || serverWants <= 0) return;
        long every = Math.max(clientHeartbeat, serverWants);
        heartbeat = Flowable.interval(every, every, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(tick -> {
                    WebSocket ws = webSocket;
                    if (ws != null) ws.send("\n");
                });
    }

    private synchronized void finish(LifecycleEvent event) {
        if (finished) return;
        finished = true;
        if (heartbeat != null) heartbeat.dispose();
        lifecycle.onNext(event);
        connected.onNext(false);
        connected.onComplete();
        messages.onComplete();
    }

    public void disconnect() {
        WebSocket ws = webSocket;
        if (ws == null || finished) return;
        if (isConnected()) ws.send(new StompMessage("DISCONNECT", new LinkedHashMap<>(), null).compile());
        ws.close(1000, null);
        finish(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
    }

    /** Each subscriber gets its own SUBSCRIBE (sent once connected) and its UNSUBSCRIBE on cancel. */
    public Flowable<StompMessage> topic(String destination) {
        return Flowable.defer(() -> {
            String id = String.valueOf(subscriptionIds.incrementAndGet());
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("id", id);
            headers.put("destination", destination);
            headers.put("ack", "auto");
            Disposable subscribing = send(new StompMessage("SUBSCRIBE", headers, null)).subscribe(() -> {}, e -> {});
            return messages
                    .filter(m -> m.findHeader("subscription") == null
                            ? destination.equals(m.findHeader("destination"))
                            : id.equals(m.findHeader("subscription")))
                    .doOnCancel(() -> {
                        subscribing.dispose();
                        if (isConnected()) {
                            Map<String, String> unsubscribe = new LinkedHashMap<>();
                            unsubscribe.put("id", id);
                            send(new StompMessage("UNSUBSCRIBE", unsubscribe, null)).subscribe(() -> {}, e -> {});
                        }
                    });
        });
    }

    public Completable send(String destination) {
        return send(destination, null);
    }

    public Completable send(String destination, String data) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("destination", destination);
        return send(new StompMessage("SEND", headers, data));
    }

    /**
     * Waits for CONNECTED, then hands the frame to the socket, in the order of the calls; fails when
     * the connection ended first.
     */
    private Completable send(StompMessage message) {
        return connected.filter(c -> c).firstElement().ignoreElement()
                .andThen(Completable.fromAction(() -> {
                    synchronized (this) {
                        WebSocket ws = webSocket;
                        if (finished || ws == null || !ws.send(message.compile())) {
                            throw new IllegalStateException("Not connected");
                        }
                    }
                }));
    }
}
