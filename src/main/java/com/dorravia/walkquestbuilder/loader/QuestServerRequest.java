package com.dorravia.walkquestbuilder.loader;

import download.ErrorListener;

/**
 * Sends one request to the quest server on a background thread (JsonFetchTask) and reads its
 * {"status","message","data"} reply. Mode 4: a quest's header status by global id (load /
 * fetchHeader) and the player's events (send / sendEvent); mode 5: a plain request (execute), such
 * as the deletes. JsonFetchTask keeps the raw reply in lastResponse and tells callback, an
 * UploadCallback, the message. A header status goes to the listener when it is an UploadCallback
 * (BuildServerActivity shows the message), else through this loader to the ErrorListener.
 */
public final class QuestServerRequest implements UploadCallback {
    public static final String API = "https://quest-api.example/walkquest/index.php/";
    public static String lastResponse;

    public final int mode;
    public Object callback;
    public ErrorListener listener;
    /** The data of the last reply. */
    public String data;

    public QuestServerRequest(int mode) {
        this.mode = mode;
    }

    public void execute(String url) {
        new Thread(new JsonFetchTask(this, ServerUrl.of(url))).start();
    }

    public void load(ErrorListener listener, String globalId) {
        this.listener = listener;
        callback = listener instanceof UploadCallback ? listener : this;
        execute(API + "QuestHeader/quest_status/" + globalId);
    }

    public void fetchHeader(ErrorListener listener, String globalId) {
        load(listener, globalId);
    }

    public void send(String token, String uid, String action, String code) {
        execute(API + "QuestEvent/quest_event/" + token + "/" + uid + "/" + action + "/" + code);
    }

    public void sendEvent(String token, String uid, String action, String code) {
        send(token, uid, action, code);
    }

    @Override
    public void onSuccess(String message) {
        int status;
        try {
            status = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            listener.onConnectionError();
            return;
        }
        listener.onStatusChanged(status);
    }

    @Override
    public void onError(String errorMessage) {
        listener.onConnectionError();
    }
}
