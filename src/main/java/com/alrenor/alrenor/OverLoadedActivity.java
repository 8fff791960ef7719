package com.alrenor.alrenor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.Util;
import com.tsengvn.typekit.TypekitContextWrapper;

/**
 * "Server is busy" screen opened on a timeout. Try again closes it once the connection is there
 * and tells the listener, which re-runs the pending request.
 */
public class OverLoadedActivity extends AppCompatActivity {
    /**
     * Static, so the screen that opens this activity sets it beforehand.
     */
    private static ConnectionListener connectionListener;

    public static void initConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_loaded);

        findViewById(R.id.try_again).setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Util.isOnline(OverLoadedActivity.this)) {
                    finish();
                    connectionListener.onConnectionGained();
                } else {
                    AppSpecificUtil.showErrorSnackbar(OverLoadedActivity.this, v, getResources().getString(R.string.no_connection));
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    public interface ConnectionListener {
        void onConnectionGained();
    }
}
