package com.alrenor.alrenor.api.message;

import com.alrenor.alrenor.api.request.MessageRequest;
import com.alrenor.alrenor.api.response.StatusResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Messages of the signed-in user. Lists come ten a page, newest first, page 0 first.
 */
public interface MessageAPI {

    @GET("messages/received")
    Call<List<ReceivedMessage>> received(@Query("page") int page);

    @GET("messages/favorited")
    Call<List<ReceivedMessage>> favorited(@Query("page") int page);

    @GET("messages/sent")
    Call<List<ReceivedMessage>> sent(@Query("page") int page);

    /**
     * Works signed in or not. status 0 or 1 sent, 2 not allowed, 3 error, 4 wait
     * timeOutExpiresInSeconds.
     */
    @POST("messages")
    Call<MessageResponse> send(@Body MessageRequest request);

    @POST("messages/{id}/favorite")
    Call<StatusResponse> favorite(@Path("id") int id, @Query("value") boolean value);

    @DELETE("messages/{id}")
    Call<StatusResponse> delete(@Path("id") String id);

    @POST("messages/{id}/report")
    Call<StatusResponse> report(@Path("id") String id);

    /**
     * Blocks the message's sender from writing to the caller again.
     */
    @POST("messages/{id}/block")
    Call<StatusResponse> block(@Path("id") String id);
}
