package com.alrenor.alrenor.api.user;

import com.alrenor.alrenor.api.request.RegistrationRequest;
import com.alrenor.alrenor.api.request.UpdatePasswordRequest;
import com.alrenor.alrenor.api.request.UpdateUserRequest;
import com.alrenor.alrenor.api.response.IntegerStatusRespnonse;
import com.alrenor.alrenor.api.response.StatusResponse;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Sign-in, sign-up, password recovery and the signed-in user's own account.
 */
public interface AuthAPI {

    /**
     * OAuth2 password grant; the username may also be the e-mail.
     */
    @FormUrlEncoded
    @POST("token")
    Call<UserSession> getLoginToken(@Field("username") String username, @Field("password") String password,
                                    @Field("grant_type") String grantType, @Field("scope") String scope);

    /**
     * OAuth2 refresh-token grant.
     */
    @FormUrlEncoded
    @POST("token")
    Call<UserSession> getLoginToken(@Field("grant_type") String grantType, @Field("scope") String scope,
                                    @Field("refresh_token") String refreshToken);

    /**
     * status is true while the token (the whole "type token" value) is valid and unexpired.
     */
    @FormUrlEncoded
    @POST("account/validate-token")
    Call<StatusResponse> vaildateToken(@Field("token") String token);

    /**
     * Keeps the push token of this device; an empty token clears it.
     */
    @FormUrlEncoded
    @POST("account/device-token")
    Call<StatusResponse> sendDeviceToken(@Field("token") String token);

    /**
     * status 0 unknown e-mail, 1 recovery mail sent, 2 already sent.
     */
    @FormUrlEncoded
    @POST("account/forgot-password")
    Call<IntegerStatusRespnonse> forgotPassword(@Field("email") String email);

    @POST("account/reset-password")
    Call<StatusResponse> restPAssword(@Body RestPasswordBody body);

    /**
     * status is true when the address is taken.
     */
    @GET("account/check-email")
    Call<StatusResponse> checkEmail(@Query("email") String email);

    /**
     * status is true when the username is taken.
     */
    @GET("account/check-subdomain")
    Call<StatusResponse> checkSubDomain(@Query("subdomain") String subdomain);

    @POST("account/register")
    Call<StatusResponse> register(@Body RegistrationRequest request);

    @GET("account/profile")
    Call<CurrentUser> getUserProfile();

    /**
     * status 0 done, 1 e-mail taken by another account.
     */
    @PUT("account/profile")
    Call<IntegerStatusRespnonse> updateUser(@Body UpdateUserRequest request);

    /**
     * status is true only when the old password matched.
     */
    @POST("account/change-password")
    Call<StatusResponse> changePassword(@Body UpdatePasswordRequest request);

    @Multipart
    @POST("account/avatar")
    Call<StatusResponse> updateUserAvatar(@Part MultipartBody.Part file);

    @DELETE("account/avatar")
    Call<StatusResponse> removeUserAvatar();
}
