package com.dravanex.videofacebook.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RetrofitInterface {

    /**
     * Streams the file at url (relative to the base url) instead of buffering it whole.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadVideo(@Url String url);
}
