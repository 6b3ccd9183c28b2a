/*
 * Retrofit interface for the single feed request: a GET whose query parameters are all fixed in
 * the path. Because the method returns void and takes a Callback, Retrofit runs it asynchronously
 * and hands the raw Response to the callback, which Parser then reads.
 */
package com.belbeno.topia.network;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;

public interface GetPhotosAPI {

    /**
     * Today's interesting photos in JSON, each with its thumbnail (url_m) and big image (url_b)
     * URL. The API key is a placeholder, as the tracker id in Topia is.
     */
    @GET("/services/rest/?method=flickr.interestingness.getList&api_key=FLICKR_API_KEY"
            + "&extras=url_m,url_b&format=json&nojsoncallback=1")
    void getPhotos(Callback<Response> callback);
}
