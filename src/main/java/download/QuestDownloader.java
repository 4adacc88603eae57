package download;

import android.os.Handler;
import android.os.Looper;

import app.bridge.ObjectHolder;

import com.dorravia.walkquestbuilder.loader.ServerUrl;
import com.dorravia.walkquestlib.questdata.QuestHeader;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Downloads a quest header list (GET baseUrl + file) through Retrofit; the reply reaches the
 * listener through ObjectHolder's onResponse/onFailure on the main thread.
 */
public final class QuestDownloader {
    public final DownloadCallback listener;

    public QuestDownloader(DownloadCallback listener) {
        this.listener = listener;
    }

    interface HeaderApi {
        @GET
        Call<List<QuestHeader>> get(@Url String file);
    }

    public void download(String baseUrl, String file) {
        ObjectHolder callback = new ObjectHolder(this, 3);
        retrofit(baseUrl).create(HeaderApi.class).get(file).enqueue(callback);
    }

    /** Retrofit for the quest server at baseUrl (ServerUrl), with Gson and replies on the main thread. */
    static Retrofit retrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(ServerUrl.of(baseUrl))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
