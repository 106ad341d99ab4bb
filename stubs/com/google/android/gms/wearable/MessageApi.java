/*
 * Stand-in for the Wearable data layer's MessageApi (see Wearable).
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {
    private final List<MessageListener> listeners = new ArrayList<>();

    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
    }

    /** Hands a message with that path to every listener added, on the main looper. */
    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        final MessageEvent event = new MessageEvent(path);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : new ArrayList<>(listeners)) {
                    listener.onMessageReceived(event);
                }
            }
        });
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
