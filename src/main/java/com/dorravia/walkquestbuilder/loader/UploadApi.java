/*
 * Retrofit declarations for two multipart POST endpoints, resolved against the base URL given to
 * the Retrofit builder. Each part is a RequestBody that the caller builds with its own media type.
 */
package com.dorravia.walkquestbuilder.loader;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadApi {

    /**
     * Sends the quest JSON with its identifiers, and the worker takes a new global id from the
     * reply's data.
     */
    @Multipart
    @POST("upload_json")
    Call<ResponseBody> uploadJson(
            @Part("quest_json") RequestBody questJson,
            @Part("author_uuid") RequestBody authorUuid,
            @Part("quest_uuid") RequestBody questUuid,
            @Part("global_id") RequestBody globalId
    );

    /**
     * Sent after all images, carrying only the global id.
     */
    @Multipart
    @POST("upload_final")
    Call<ResponseBody> uploadFinal(
            @Part("global_id") RequestBody globalId
    );

}
