/*
 * Speaks the DDP protocol over a Java-WebSocket client. connect opens the socket, onOpen sends the
 * DDP connect message, and handle dispatches each server message by its msg field. Outgoing method
 * and sub messages go through send, which holds them in pending until the connection is confirmed.
 * call stores the ResultListener under the message id so the matching "result" can find it.
 * pending, listeners, subscriptions and socket are touched under this object's lock; callbacks is
 * a CopyOnWriteArrayList, and connected is volatile so isConnected needs no lock.
 */
package shop.app.quickliBusiness.Misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import im.delight.android.ddp.MeteorCallback;
import im.delight.android.ddp.ResultListener;

/**
 * The app's DDP client: one WebSocket to the Meteor server for method calls and subscriptions.
 * connect() returns at once; isConnected() turns true when the server answers "connected". Calls and
 * subscriptions made before that are queued and sent on connect. Every callback runs on the main looper.
 */
public class Meteor {

    private static final String TAG = "Meteor";

    /**
     * Every listener and callback invocation is posted here to reach the main thread, since the
     * socket delivers messages on its own thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String serverUrl;
    private WebSocketClient socket;
    /**
     * Set only by a "connected" message from the current socket, and cleared by disconnect or
     * closed.
     */
    private volatile boolean connected;
    /**
     * One counter for both method and subscription ids, incremented per use, giving "1", "2" and
     * so on.
     */
    private int lastId = 0;
    /** Messages waiting for the "connected" answer. */
    private final List<String> pending = new ArrayList<String>();
    /**
     * Listeners waiting for a result, keyed by method id; each entry is removed when its result
     * arrives, and an unanswered call keeps its entry.
     */
    private final Map<String, ResultListener> listeners = new HashMap<String, ResultListener>();
    /** The "sub" message of each subscription id, so subscribe(id) can send it again. */
    private final Map<String, String> subscriptions = new HashMap<String, String>();
    private final List<MeteorCallback> callbacks = new CopyOnWriteArrayList<MeteorCallback>();

    /**
     * Only the URL is kept; the context is not used.
     */
    public Meteor(Context context, String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** Opens the connection unless one is open or opening. */
    public synchronized void connect() {
        // A second connect while a socket exists, open or still opening, does nothing. After
        // disconnect or a close the field is null again and a new socket is made.
        if (socket != null) {
            return;
        }
        socket = new WebSocketClient(URI.create(serverUrl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Inside the anonymous client this send is the socket's own, not Meteor.send, so
                // the handshake goes out directly instead of waiting in pending for a connected
                // flag it is needed to set.
                send("{\"msg\":\"connect\",\"version\":\"1\",\"support\":[\"1\"]}");
            }

            @Override
            public void onMessage(String message) {
                // Passing this lets handle ignore messages from a socket that has since been
                // replaced.
                handle(this, message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                closed(this);
            }

            @Override
            public void onError(final Exception ex) {
                Log.w(TAG, "connection error", ex);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MeteorCallback callback : callbacks) {
                            callback.onException(ex);
                        }
                    }
                });
            }
        };
        // Returns without waiting; onOpen and the other handlers run later on the client's own
        // thread.
        socket.connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        synchronized (this) {
            if (socket == null) {
                return;
            }
            // The field is cleared under the lock, so the later onClose finds socket != from and
            // closed posts no second onDisconnect. pending and listeners are kept.
            socket.close();
            socket = null;
            connected = false;
        }
        // Posted outside the lock; the callbacks run later on the main thread.
        postDisconnect();
    }

    public void call(String methodName, Object[] params, ResultListener listener) {
        try {
            String id = nextId();
            JSONObject message = new JSONObject().put("msg", "method").put("method", methodName)
                    .put("params", toArray(params)).put("id", id);
            synchronized (this) {
                // A null listener makes the call fire-and-forget: its result finds no entry and is
                // dropped. A listener is registered before sending, so a fast reply cannot arrive
                // ahead of it.
                if (listener != null) {
                    listeners.put(id, listener);
                }
            }
            send(message.toString());
        } catch (JSONException e) {
            Log.e(TAG, "call " + methodName, e);
        }
    }

    /** Subscribes to a publication; returns the subscription id. */
    public String subscribe(String subscriptionName, Object[] params) {
        String id = nextId();
        try {
            String message = new JSONObject().put("msg", "sub").put("id", id).put("name", subscriptionName)
                    .put("params", toArray(params)).toString();
            synchronized (this) {
                // Stored before sending so that subscribe(id) can repeat the message; unsubscribe
                // removes it.
                subscriptions.put(id, message);
            }
            send(message);
        } catch (JSONException e) {
            Log.e(TAG, "subscribe " + subscriptionName, e);
        }
        return id;
    }

    /** Sends an earlier subscription again under its id, e.g. after a reconnect. */
    public String subscribe(String subscriptionId) {
        String message;
        synchronized (this) {
            message = subscriptions.get(subscriptionId);
        }
        // An unknown id sends nothing but is still returned.
        if (message != null) {
            send(message);
        }
        return subscriptionId;
    }

    public void unsubscribe(String subscriptionId) {
        boolean known;
        synchronized (this) {
            known = subscriptions.remove(subscriptionId) != null;
        }
        // When not connected, nothing is queued and the entry is only forgotten, so a later
        // subscribe(id) no longer resends it.
        if (known && connected) {
            send("{\"msg\":\"unsub\",\"id\":" + JSONObject.quote(subscriptionId) + "}");
        }
    }

    public void addCallback(MeteorCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallbacks() {
        callbacks.clear();
    }

    private synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    private static JSONArray toArray(Object[] params) {
        JSONArray array = new JSONArray();
        if (params != null) {
            for (Object param : params) {
                // Java null becomes JSON null so that parameter positions are kept; null params
                // give [].
                array.put(param == null ? JSONObject.NULL : param);
            }
        }
        return array;
    }

    private synchronized void send(String message) {
        // A message sent while the socket is not yet confirmed or is closing is queued, and goes
        // out on a later "connected".
        if (connected && socket != null && socket.isOpen()) {
            socket.send(message);
        } else {
            pending.add(message);
        }
    }

    private void handle(WebSocketClient from, String text) {
        try {
            final JSONObject message = new JSONObject(text);
            String msg = message.optString("msg");
            if (msg.equals("connected")) {
                synchronized (this) {
                    // A late "connected" from a socket already dropped by disconnect is ignored
                    // and leaves pending for the next socket.
                    if (socket != from) {
                        return;
                    }
                    connected = true;
                    // Because send waits on the same lock, messages queued earlier always go out
                    // before any message sent after connected turns true.
                    for (String queued : pending) {
                        from.send(queued);
                    }
                    pending.clear();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MeteorCallback callback : callbacks) {
                            callback.onConnect(false);
                        }
                    }
                });
            } else if (msg.equals("ping")) {
                // DDP heartbeat: the reply is pong, echoing the ping's id when it carried one.
                JSONObject pong = new JSONObject().put("msg", "pong");
                if (message.has("id")) {
                    pong.put("id", message.get("id"));
                }
                from.send(pong.toString());
            } else if (msg.equals("result")) {
                final ResultListener listener;
                synchronized (this) {
                    // The entry is removed rather than read, so each listener fires at most once.
                    listener = listeners.remove(message.optString("id"));
                }
                if (listener == null) {
                    return;
                }
                // An error object takes precedence: onError gets its error, reason and details
                // strings, each empty when absent.
                final JSONObject error = message.optJSONObject("error");
                final String result = resultText(message.opt("result"));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            listener.onError(error.optString("error"), error.optString("reason"), error.optString("details"));
                        } else {
                            listener.onSuccess(result);
                        }
                    }
                });
            } else if (msg.equals("added") || msg.equals("changed") || msg.equals("removed")) {
                dataEvent(msg, message);
            } else if (msg.equals("nosub") && message.has("error")) {
                final Exception refused = new Exception(message.getJSONObject("error").optString("reason"));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MeteorCallback callback : callbacks) {
                            callback.onException(refused);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // Unparseable text and JSON errors inside a branch are logged and dropped, so one bad
            // message does not stop the handling of later ones.
            Log.w(TAG, "bad message " + text, e);
        }
    }

    private void dataEvent(final String msg, JSONObject message) {
        final String collection = message.optString("collection");
        final String id = message.optString("id");
        JSONObject fields = message.optJSONObject("fields");
        // A missing fields or cleared entry becomes "{}" or "[]", so callbacks always receive
        // valid JSON text.
        final String fieldsJson = fields == null ? "{}" : fields.toString();
        JSONArray cleared = message.optJSONArray("cleared");
        final String clearedJson = cleared == null ? "[]" : cleared.toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MeteorCallback callback : callbacks) {
                    if (msg.equals("added")) {
                        callback.onDataAdded(collection, id, fieldsJson);
                    } else if (msg.equals("changed")) {
                        callback.onDataChanged(collection, id, fieldsJson, clearedJson);
                    } else {
                        // Every message routed here that is neither added nor changed is a removed
                        // message.
                        callback.onDataRemoved(collection, id);
                    }
                }
            }
        });
    }

    /** The JSON text of a result: a string result keeps its quotes and escapes. */
    private static String resultText(Object result) {
        // Only a missing result gives null. An object result such as {"status":"success"} is
        // passed on as its JSON text, while a string result ok arrives as "ok" with its quotes.
        if (result == null) {
            return null;
        }
        if (result instanceof String) {
            return JSONObject.quote((String) result);
        }
        return result.toString();
    }

    private void closed(WebSocketClient from) {
        synchronized (this) {
            // A close from a socket that disconnect already dropped is ignored, so onDisconnect is
            // posted once per socket.
            if (socket != from) {
                return;
            }
            socket = null;
            connected = false;
        }
        postDisconnect();
    }

    private void postDisconnect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MeteorCallback callback : callbacks) {
                    callback.onDisconnect();
                }
            }
        });
    }
}
