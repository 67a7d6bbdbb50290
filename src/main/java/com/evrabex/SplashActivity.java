/*
 * Shows the splash layout for about 750 ms, then, on a background thread, opens MarketActivity
 * when the "login" preference is true or LoginActivity otherwise, and finishes itself.
 */
package com.evrabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class SplashActivity extends Activity {

    private Intent intent;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        prefs = getSharedPreferences("cqs", Context.MODE_PRIVATE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleep for the required duration
                try {
                    Thread.sleep(750);
                } catch (Exception e) {
                    // An interrupted sleep only logs and moves on to the next screen early.
                    Log.v("", "Thread Spleep Exception ==> " + e.getMessage());
                }

                // Leaving during the wait finishes the activity first, so this check keeps it from
                // opening the next screen; startActivity is called here from the worker thread.
                if (!isFinishing()) {
                    // Start the next activity
                    if (prefs.getBoolean("login", false)) {
                        intent = new Intent(SplashActivity.this, MarketActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        intent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            }
        }).start();
    }

}
