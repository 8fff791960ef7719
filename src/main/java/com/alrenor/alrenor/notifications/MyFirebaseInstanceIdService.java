package com.alrenor.alrenor.notifications;

import android.util.Log;

import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.response.StatusResponse;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends this device's push token to the server whenever it is refreshed. The sign-in code also
 * calls onTokenRefresh on an instance made with new, right after a session starts, so it uses no
 * context.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The request carries the session's Authorization header, so the token is kept for the
        // signed-in user.
        AuthAPI authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
        authAPI.sendDeviceToken(refreshedToken).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                Log.i(TAG, "device token sent: " + response.code());
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Log.i(TAG, "device token not sent: " + t.getMessage());
            }
        });
    }
}
