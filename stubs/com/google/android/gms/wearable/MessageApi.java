/*
 * Stand-in for the Wearable data layer's MessageApi (see Wearable).
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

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

    /**
     * Hands a message with that path to every listener added, on the main looper, then tells the
     * result callbacks that it was sent.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        // Client, node id and bytes go unused: every local listener gets just the path, while the
        // real API sends the bytes to that node.
        final MessageEvent event = new MessageEvent(path);
        final List<ResultCallback<SendMessageResult>> callbacks = new ArrayList<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MessageListener listener : new ArrayList<>(listeners)) {
                    listener.onMessageReceived(event);
                }
                for (ResultCallback<SendMessageResult> callback : callbacks) {
                    callback.onResult(new SendMessageResult() {
                    });
                }
            }
        });
        return new PendingResult<SendMessageResult>() {
            @Override
            public void setResultCallback(ResultCallback<SendMessageResult> callback) {
                // A callback set after delivery never fires, unlike a real PendingResult.
                callbacks.add(callback);
            }
        };
    }

    public interface SendMessageResult {
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
