/*
 * Runs as a WorkManager job that publishes one quest to the server in three ordered stages: it
 * uploads the quest JSON with its identifiers, then each named JPEG from the images folder, then
 * sends a final call carrying the global id. Each stage, and each image, gets up to three
 * attempts. The first stage may replace the global id with one the server returns, and every later
 * request uses that value. After each successful stage or image, a local broadcast on
 * "upload-progress" reports the current global id, and the first stage to exhaust its attempts
 * sends an error broadcast and ends the job with failure. The JSON and final calls go through
 * Retrofit, while images use a hand-built multipart request on HttpURLConnection.
 */
package com.dorravia.walkquestbuilder.loader;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadWorker extends Worker {

    /**
     * Every endpoint path is appended to this after it passes through ServerUrl.of, for both the
     * Retrofit calls and the image URL.
     */
    private static final String BASE_URL = "https://quest-server.example/walkquest/index.php/QuestUpload/";

    public final String questJson;
    /**
     * Not final, because a successful JSON upload may replace it, and the image requests, the
     * final call and the broadcasts all send the updated value.
     */
    public String globalId;
    public final String authorUuid;
    public final String questUuid;
    public final String imagesPath;
    public final String[] imageNames;
    public final UploadApi api;
    /**
     * Last server-reported error text, read by broadcastError and overwritten by each failed
     * attempt that gets a reply.
     */
    public String errorMessage;

    public UploadWorker(Context ctx, WorkerParameters params) {
        super(ctx, params);

        // The 30-second connect and read limits apply only to the Retrofit calls, and the image
        // connection keeps HttpURLConnection's own defaults.
        OkHttpClient.Builder config = new OkHttpClient.Builder();
        config.connectTimeout(30, TimeUnit.SECONDS);
        config.readTimeout(30, TimeUnit.SECONDS);
        api = new Retrofit.Builder()
                .baseUrl(ServerUrl.of(BASE_URL))
                .client(config.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(UploadApi.class);

        // Inputs are read once at construction, and getString and getStringArray return null for
        // any key that was not supplied.
        questJson  = getInputData().getString("KEY_QUEST_JSON"  );
        globalId   = getInputData().getString("KEY_GLOBAL_ID"   );
        authorUuid = getInputData().getString("KEY_AUTHOR_UUID" );
        questUuid  = getInputData().getString("KEY_QUEST_UUID"  );
        imagesPath = getInputData().getString("KEY_IMAGES_PATH" );
        // doWork iterates this array, so the key must be supplied, and an empty array goes
        // straight from the JSON upload to the final call.
        imageNames = getInputData().getStringArray("KEY_IMAGE_NAMES" );

    }

    /**
     * Runs on a WorkManager background thread, which allows the blocking execute calls and stream
     * I/O. It returns Success with no output data only after all three stages succeed.
     */
    @SuppressLint("LongLogTag")
    @NonNull
    @Override
    public final Result doWork() {

        final String TAG = "com.dorravia.walkquestbuilder.loader.UploadWorker";
        boolean result;
        int counter;


        // Stops on the first success or after three attempts (counter 0, 1, 2) with no pause
        // between them, and result keeps the last attempt's outcome.
        for(result=false, counter=0;   !result && counter<3;   ++counter)
        {
            // A new Call is built on each attempt because a Retrofit Call can be executed only
            // once.
            Call<ResponseBody> call_1 = api.uploadJson(
                    RequestBody.create(MediaType.parse("application/json"), questJson),
                    RequestBody.create(MediaType.parse("text/plain"), authorUuid),
                    RequestBody.create(MediaType.parse("text/plain"), questUuid),
                    RequestBody.create(MediaType.parse("text/plain"), globalId)
            );
            try {
                retrofit2.Response<ResponseBody> response = call_1.execute();
                // isSuccessful means a 2xx HTTP status, and the JSON status field then decides
                // whether the server accepted the quest.
                if( response.isSuccessful() )
                {
                    String responseBody = response.body().string();
                    UploadResponse resp = new Gson().fromJson( responseBody, UploadResponse.class );
                    if( resp.status.equals("success") )
                    {
                        // A success reply without data keeps the input global id, otherwise the
                        // server's value replaces it for everything that follows.
                        if(resp.data != null)
                            globalId = resp.data;
                        Log.d(TAG, "uploadJson OK: Server response: " + responseBody );
                        result = true;
                    }
                    else
                    {
                        errorMessage = resp.message;
                        Log.d(TAG, "uploadJson: Server error: " + responseBody );
                        result = false;
                    }
                }
                else
                {
                    // The raw error body text, not a parsed message, becomes the reported error.
                    errorMessage = response.errorBody().string();
                    Log.e(TAG, "uploadJson: Server error: " + errorMessage );
                    result = false;
                }
            }
            catch (IOException | RuntimeException e)
            {
                e.printStackTrace();
                result = false;
            }
        }

        // All three attempts failed, so the job ends before any image is sent.
        if( !result )
        {
            broadcastError();
            return new Result.Failure();
        }
        // Tells listeners which global id is in use before the images start.
        broadcastGlobalId();


        // UPLOAD_IMAGE hereafter:

        for (String imageName : imageNames) {

            // Names come without extension, so a name n in folder P maps to P/n.jpg.
            final String path = imagesPath +"/"+ imageName +".jpg";

            final File imageFile = new File(path);

            // Each image gets its own three attempts, and failing all of them aborts the job, so
            // later images and the final call are never sent.
            for(result=false, counter=0;   !result && counter<3;   ++counter)
            {
                // A missing or unreadable file still uses up an attempt, so three failed checks
                // end the job with this path in the error.
                if( !imageFile.exists()   ||   !imageFile.canRead() )
                {
                    errorMessage = "File does not exist or cannot be read: " + path;
                    Log.e(TAG, errorMessage );
                    result = false;
                    continue;
                }

                String responseBody;

                String paramName   = "global_id";
                String fileName    = imageFile.getName();
                // The boundary is derived from the current time for each attempt, and the
                // multipart format requires that it not appear inside the field value or the image
                // bytes.
                String boundary    = "===" + System.currentTimeMillis() + "===";


                HttpURLConnection httpConn = null;
                DataOutputStream outputStream = null;
                FileInputStream inputStream = null;
                responseBody = null;

                try {
                    // Joins the same base with upload_image directly as a string, without
                    // Retrofit.
                    URL url = new URL(ServerUrl.of(BASE_URL) + "upload_image");
                    httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setDoInput(true);
                    httpConn.setDoOutput(true);
                    httpConn.setUseCaches(false); // Disable caching

                    // Set HTTP method to POST
                    httpConn.setRequestMethod("POST");

                    // Set HTTP headers
                    httpConn.setRequestProperty("Connection", "Keep-Alive");
                    // The receiving side splits the body on the boundary declared in this header,
                    // so the header and the delimiters written below must use the same string.
                    httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    // Output stream to write data to the connection
                    outputStream = new DataOutputStream(httpConn.getOutputStream());

                    // Write the form field (global id) to the request
                    outputStream.writeBytes("--" + boundary + "\r\n");
                    // Each part is a boundary line, its headers, a blank line, then the content
                    // ending in CRLF. writeBytes keeps only the low byte of each char, so these
                    // strings carry ASCII correctly.
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + paramName + "\"\r\n");
                    outputStream.writeBytes("\r\n");
                    outputStream.writeBytes(globalId + "\r\n");

                    // Write the file (image) to the request
                    outputStream.writeBytes("--" + boundary + "\r\n");
                    // The second part carries the file bytes under the field name image, with the
                    // file's own name.
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"" + fileName + "\"\r\n");
                    outputStream.writeBytes("Content-Type: image/jpeg\r\n");
                    outputStream.writeBytes("\r\n");

                    // Read image file and write to output stream
                    inputStream = new FileInputStream(imageFile);
                    // Each chunk is the smaller of available() and 1 MiB. For a 300 KB file, one
                    // read sends all of it, then available() gives 0, bufferSize becomes 0, read
                    // returns 0 and the loop ends.
                    final int maxBufferSize = 1 * 1024 * 1024; // Maximum buffer size for image transfer
                    int bytesAvailable = inputStream.available();
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = -1;
                    while ((bytesRead = inputStream.read(buffer, 0, bufferSize)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                        bytesAvailable = inputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    }
                    outputStream.writeBytes("\r\n");
                    // The closing delimiter is the boundary with two trailing dashes.
                    outputStream.writeBytes("--" + boundary + "--\r\n");

                    // Get server response
                    if( httpConn.getResponseCode() == HttpURLConnection.HTTP_OK )
                    {
                        // Calling getResponseCode sends the request, and only the body of an HTTP
                        // 200 reply is read, its lines joined without separators.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null)
                            response.append(line);
                        reader.close();
                        System.out.println("Response: " + response.toString());
                        responseBody = response.toString();
                    }
                    else
                        responseBody = "{\"status\":\"error\", \"message\":\"Server returned non-OK status\"}";

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // Failures are turned into error JSON, so the shared parse below sees one
                    // format for every outcome and errorMessage gets this text.
                    responseBody = "{\"status\":\"error\", \"message\":\"Upload failed\"}";

                }
                finally
                {
                    // Runs on every attempt: it closes the file, flushes and closes the request
                    // stream, and disconnects.
                    try {
                        if(inputStream!=null) inputStream.close();
                        if(outputStream!=null) { outputStream.flush(); outputStream.close(); }
                        if(httpConn!=null) httpConn.disconnect();

                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                System.out.println("Response: " + responseBody);
                // Parses either the server's reply or the error JSON built above, and on a
                // non-success status its message becomes errorMessage.
                UploadResponse resp = new Gson().fromJson( responseBody, UploadResponse.class );

                if( resp.status.equals("success") )
                {
                    Log.d(TAG, "uploadImage OK: Server response: " + resp.message );
                    result = true;
                }
                else
                {
                    errorMessage = resp.message;
                    Log.d(TAG, "uploadImage: Server error: " + resp.message );
                    result = false;
                }

            }
            // Only the last attempt's outcome for this image counts.
            if( !result )
            {
                broadcastError();
                return new Result.Failure();
            }
            // One progress broadcast per uploaded image, each repeating the same global id.
            broadcastGlobalId();

        }


        // Uses the same three-attempt pattern as the JSON upload, sending the global id that may
        // have been updated.
        for(result=false, counter=0;   !result && counter<3;   ++counter)
        {
            Call<ResponseBody> call_1 = api.uploadFinal(
                    RequestBody.create(MediaType.parse("text/plain"), globalId)
            );
            try {
                retrofit2.Response<ResponseBody> response = call_1.execute();
                if( response.isSuccessful() )
                {
                    String responseBody = response.body().string();
                    UploadResponse resp = new Gson().fromJson( responseBody, UploadResponse.class );
                    // A success here completes the publication, and any data in the reply goes
                    // unused.
                    if( resp.status.equals("success") )
                    {
                        Log.d(TAG, "uploadFinal OK: Server response: " + responseBody );
                        result = true;
                    }
                    else
                    {
                        Log.d(TAG, "uploadFinal: Server error: " + responseBody );
                        errorMessage = resp.message;
                        result = false;
                    }
                }
                else
                {
                    errorMessage = response.errorBody().string();
                    Log.e(TAG, "uploadFinal: Server error: " + errorMessage );
                    result = false;
                }
            }
            catch (IOException | RuntimeException e)
            {
                e.printStackTrace();
                result = false;
            }
        }

        if( !result )
        {
            broadcastError();
            return new Result.Failure();
        }
        // Listeners get the global id once more before the job reports success with empty output.
        broadcastGlobalId();

        return new Result.Success(Data.EMPTY);
    }

    /**
     * Sends the last stored error on the "upload-progress" action. An exception does not set
     * errorMessage, so the value can be null or left from an earlier attempt.
     */
    public final void broadcastError()
    {
        Intent intent = new Intent("upload-progress");
        intent.putExtra("EXTRA_UPLOAD_ERROR", errorMessage);
        // LocalBroadcastManager delivers only inside this app's process, to receivers registered
        // for the same action.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Uses the same action as broadcastError, so receivers tell the two apart by whether
     * EXTRA_GLOBAL_ID or EXTRA_UPLOAD_ERROR is present.
     */
    public final void broadcastGlobalId()
    {
        Intent intent = new Intent("upload-progress");
        intent.putExtra("EXTRA_GLOBAL_ID", globalId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
