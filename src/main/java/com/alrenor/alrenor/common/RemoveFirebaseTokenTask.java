/*
 * Clears the device token on the server, then wipes local session data while keeping two values.
 * doInBackground only enqueues the request and returns 0 at once. The cleanup runs later in the
 * Retrofit callback, whether the call succeeds or fails. Both callbacks read the first-login list,
 * clear DataCenter, remove the service token, and then write back the list and the current system
 * language.
 */
package com.alrenor.alrenor.common;

import android.content.Context;
import android.os.AsyncTask;

import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.response.StatusResponse;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.helper.DataCenter;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class   RemoveFirebaseTokenTask extends AsyncTask<Void, Void, Long> {
    private Context context;

    @Override
    protected Long doInBackground(Void... params) {

        AuthAPI authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().
                create(AuthAPI.class);

        authAPI.sendDeviceToken("").enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // Read before clear() so that the first-login list survives the wipe; a missing
                // entry becomes an empty list, so a list is always saved back.
                ArrayList<String> firstLoginList = (ArrayList<String>) DataCenter.getInstance().get("FirstTimeLogin");
                if (firstLoginList==null){
                    firstLoginList = new ArrayList<>();
                }
                DataCenter.getInstance().clear();
                // Removes the token held by AlrenorService, in addition to the stored data cleared
                // above.
                AlrenorService.getInstance().removeToken();
                DataCenter.getInstance().save(firstLoginList,"FirstTimeLogin");
                DataCenter.getInstance().save(Locale.getDefault().getLanguage(), "lang");
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                ArrayList<String> firstLoginList = (ArrayList<String>) DataCenter.getInstance().get("FirstTimeLogin");
                if (firstLoginList==null){
                    firstLoginList = new ArrayList<>();
                }
                DataCenter.getInstance().clear();
                AlrenorService.getInstance().removeToken();
                DataCenter.getInstance().save(firstLoginList,"FirstTimeLogin");
                DataCenter.getInstance().save(Locale.getDefault().getLanguage(), "lang");
            }
        });

        // Returned before the request completes; onPostExecute is empty, so nothing reads this
        // value.
        return 0L;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
    }

    @Override
    protected void onPostExecute(Long result) {
    }
}
