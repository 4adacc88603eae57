/*
 * Fetches one quest through the shared Retrofit setup and reports to a SingleQuestCallback: the
 * parsed quest, or an error text.
 */
package download;

import com.dorravia.walkquestlib.questdata.Quest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Downloads one quest's JSON (GET baseUrl + file, e.g. "q1/q1.json") through Retrofit and hands
 * it to the listener on the main thread.
 */
public final class SingleQuestDownloader implements Callback<Quest> {
    public final SingleQuestCallback listener;

    public SingleQuestDownloader(SingleQuestCallback listener) {
        this.listener = listener;
    }

    interface QuestApi {
        @GET
        Call<Quest> get(@Url String file);
    }

    public void download(String baseUrl, String file) {
        // Reuses QuestDownloader.retrofit, so the ServerUrl rewrite and main-thread replies apply
        // here too; this object is its own callback.
        QuestDownloader.retrofit(baseUrl).create(QuestApi.class).get(file).enqueue(this);
    }

    @Override
    public void onResponse(Call<Quest> call, Response<Quest> response) {
        // Any non-2xx reply becomes an error such as "HTTP 404".
        if (response.isSuccessful()) {
            listener.onSuccess(response.body());
        } else {
            listener.onError("HTTP " + response.code());
        }
    }

    @Override
    public void onFailure(Call<Quest> call, Throwable t) {
        // Network or parse failures land here.
        listener.onError(t.getMessage());
    }
}
