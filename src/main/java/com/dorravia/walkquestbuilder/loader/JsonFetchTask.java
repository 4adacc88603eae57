/*
 * Fetches one URL with HttpURLConnection's default GET, parses the JSON reply into UploadResponse
 * and reports the outcome through the owner's callback. The raw body goes into the static
 * QuestServerRequest.lastResponse and the reply's data into owner.data. The callback, cast to
 * UploadCallback, gets onSuccess with the server's message when status is "success" and onError
 * otherwise. Any exception while connecting, reading or parsing ends in onError with a fixed text.
 */
package com.dorravia.walkquestbuilder.loader;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the address and the request object whose data and callback fields receive the outcome.
 */
public final class JsonFetchTask implements Runnable {
    public final String url;
    public final QuestServerRequest owner;

    public JsonFetchTask(QuestServerRequest owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    /**
     * Blocks on network I/O, and the callback is invoked on whichever thread calls run.
     */
    @Override
    public final void run() {

        try {
            URL url = new URL(this.url);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                // Lines are joined without their separators, which leaves the JSON content
                // unchanged.
                while ((line = reader.readLine()) != null)
                    response.append(line);
                reader.close();
                // Static, so it keeps the body of whichever task finished last, across all
                // requests.
                QuestServerRequest.lastResponse = response.toString();
                System.out.println("Response: " + QuestServerRequest.lastResponse);
                // An empty body makes Gson return null, so the dereference below throws and the
                // catch reports the generic error.
                UploadResponse resp = new Gson().fromJson( response.toString(), UploadResponse.class );

                try {
                    // Assigned before the status check, so data from an error reply also reaches
                    // the owner.
                    owner.data = resp.data;
                    if( resp.status.equals("success") )
                    {
                        UploadCallback callback = (UploadCallback) owner.callback;
                        if(callback != null)     callback.onSuccess(resp.message );
                        Log.d("JsonFetchTask", "Server OK: "+resp.message);                                }
                    else
                    {
                        UploadCallback callback = (UploadCallback) owner.callback;
                        if(callback != null)     callback.onError(resp.message);
                        Log.d("JsonFetchTask", "Server error: "+resp.message);                               }
                }
                catch (Exception e) {
                    UploadCallback callback = (UploadCallback) owner.callback;
                    if(callback != null)     callback.onError("Internet or Server error");
                    e.printStackTrace();
                }


            }
            catch (Exception e)
            {
                // Reached when reading fails, for example when a non-2xx status makes
                // getInputStream throw an IOException.
                UploadCallback callback = (UploadCallback) owner.callback;
                if(callback != null)     callback.onError("Internet or Server error");
                e.printStackTrace();
            }
            finally {
                // Runs after every outcome of the inner block and releases the connection.
                httpConn.disconnect();
            }
        }
        catch (Exception e)
        {
            // Covers a malformed url or a failure to open the connection, before any connection
            // exists to disconnect.
            UploadCallback callback = (UploadCallback) owner.callback;
            if(callback != null)     callback.onError("Internet or Server error");
            e.printStackTrace();
        }

    }
}
