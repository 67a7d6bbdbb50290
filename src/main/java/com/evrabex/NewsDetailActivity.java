/*
 * Shows one news item's heading and text, fetched once by id when the screen opens. onCreate
 * builds a newsDetail request from the "id" extra plus the stored user and session ids. A DataTask
 * sends it after five seconds over the client held by LoginActivity, and onPostExecute fills the
 * two text views from the reply's heading and desc and hides the spinner.
 */
package com.evrabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.services.NetClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends Activity {

    public final String server = "feed.newsprovider.example";
    public final int port = 15050;
    private TextView header;
    private TextView details;
    private ProgressBar progressBar;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        prefs = getSharedPreferences("cqs", Context.MODE_PRIVATE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        header = (TextView) findViewById(R.id.headerTV);
        details = (TextView) findViewById(R.id.detailsTV);

        // Without the extra, id is null, and JSONObject.put with a null value drops the key, so
        // the request then carries no id.
        String id = getIntent().getStringExtra("id");

        JSONObject postObject = new JSONObject();
        try {
            postObject.put("device", "Android");
            postObject.put("userId", prefs.getString("user", ""));
            postObject.put("sessionId", prefs.getString("sessionId", ""));
            postObject.put("lookingFor", "newsDetail");
            postObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String stringData = postObject.toString();
        System.out.println("Sending: " + stringData);
        new DataTask().execute(stringData);
    }

    private class DataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            NetClient nclient = LoginActivity.client;
            try {
                // Every detail load waits five seconds here before the request is sent, even when
                // the sleep is interrupted.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {

                nclient.sendDataWithString(params[0]);
                return nclient.receiveDataFromServer();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(NewsDetailActivity.this.getApplicationContext(), "Networking error!", Toast.LENGTH_LONG).show();
                // Only a toast shows; the spinner keeps turning and no retry is made.
                return;
            } else {
                System.out.println("Recieved: " + result);
                try {
                    // The reply must be one JSON object with heading and desc; if desc is missing,
                    // the heading is already shown, the error is only logged and the spinner
                    // stays.
                    JSONObject object = new JSONObject(result);

                    header.setText(object.getString("heading"));
                    details.setText(object.getString("desc"));

                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void market(View view) {
        Intent intent = new Intent(this, MarketActivity.class);
        startActivity(intent);
    }

}
