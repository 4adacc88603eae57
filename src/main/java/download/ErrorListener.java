package download;

/**
 * Told what QuestServerRequest.load/fetchHeader learnt of a quest's header on the server, from a
 * background thread: onStatusChanged(status) with the QuestCache mode of the list that holds it
 * (MODE_PUBLIC global, MODE_PRIVATE private, MODE_WAITING wait list), or onConnectionError() when
 * the server has no such quest or cannot be reached.
 */
public interface ErrorListener {
    void onConnectionError();

    void onStatusChanged(int status);
}
