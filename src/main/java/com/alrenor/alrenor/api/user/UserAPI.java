package com.alrenor.alrenor.api.user;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Other users' public profiles.
 */
public interface UserAPI {

    /**
     * 404 when no user has this username.
     */
    @GET("users/{subdomain}")
    Call<User> getUserProfile(@Path("subdomain") String subdomain);

    /**
     * Users whose name or username holds the query, ten a page, page 0 first.
     */
    @GET("users")
    Call<List<User>> search(@Query("query") String query, @Query("page") int page);
}
