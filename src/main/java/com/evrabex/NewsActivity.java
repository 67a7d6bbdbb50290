/*
 * Shows news headings and keeps them current by polling a server through the NetClient held by
 * LoginActivity. Rows live in Global.M_GLOBAL.newList: if it already has items, onCreate shows
 * them, and otherwise updateNews starts the poll. Each round is a DataTask that sleeps five
 * seconds and sends a JSON request. Its onPostExecute prepends the reply's items and calls
 * updateNews again while running is true and the task is the one stored in poll. onPause, onResume
 * and search share running to stop and restart that chain; search's hits replace what the list
 * shows, and tapping a row opens NewsDetailActivity with that row's id.
 */
package com.evrabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.global.Global;
import com.obnoro.services.NetClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity implements AdapterView.OnItemClickListener {


    public final String server = "feed.newsprovider.example";
    public final int port = 15050;

    private ListView newsListView;
    private SimpleAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Opened in onCreate from the "cqs" file; every request reads the "user" and "sessionId"
     * strings from it and sends empty strings when they are missing.
     */
    private SharedPreferences prefs;

    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        TextView version = (TextView) findViewById(R.id.versionName);
        version.setText("Version : 5.0.4");

        searchEditText = (EditText) findViewById(R.id.et_news_search);

        prefs = getSharedPreferences("cqs", Context.MODE_PRIVATE);
        newsListView = (ListView) findViewById(R.id.categoryList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        newsListView.setOnItemClickListener(this);
        newsListView.setBackgroundColor(11451844);

        if (Global.M_GLOBAL.newList.size() > 0) {

            // from[i] feeds to[i], so each map's heading, date and id strings land in the row
            // views with those ids; onItemClick later reads the id back out of its view.
            String[] from = {"heading", "date", "id"};
            int[] to = {R.id.heading, R.id.date, R.id.id};

            adapter = new SimpleAdapter(this.getApplicationContext(),
                    Global.M_GLOBAL.newList, R.layout.news_item, from, to) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View vi = super.getView(position, convertView, parent);
                    vi.setBackgroundColor(11451844);
                    return vi;
                }

            };
            newsListView.setAdapter(adapter);

            progressBar.setVisibility(View.GONE);
            newsListView.setVisibility(View.VISIBLE);
        } else {
            updateNews();
            // running already starts true from its initializer, which is what lets the updateNews
            // call above send its request instead of returning early.
            running = true;
        }

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // the adapter only exists once the first news list has arrived
                if (adapter != null) {
                    // After a search, the adapter is the one holding the hits, so typing then
                    // filters those instead of the news. SimpleAdapter filters on a worker thread
                    // against the rows' bound strings, and empty text brings every row back.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void onPause() {
        // Clearing running stops the chain once the request in flight returns. onResume sets it
        // again.
        running = false;
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts again the poll that onPause or a search stopped. A request still out goes on by
        // itself; a screen that never polled still does not.
        if (!running && poll != null) {
            running = true;
            // When the last poll request is still out, its onPostExecute sees running true again
            // and calls updateNews itself, so sending another here would start a second chain.
            if (poll.getStatus() == AsyncTask.Status.FINISHED) updateNews();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        // The id comes from the clicked row's own view, so it matches whichever list (polled,
        // filtered or searched) that row was drawn from.
        String newsId = ((TextView) view.findViewById(R.id.id)).getText().toString();
        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("id", newsId);
        startActivity(intent);
    }


    /**
     * Runs one request and reply round off the main thread. The poll and search both use it, and
     * onPostExecute tells them apart by comparing itself with poll.
     */
    private class DataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Requests from this screen and from NewsDetailActivity go over this one client, read
            // from a static field of LoginActivity.
            NetClient nclient = LoginActivity.client;
            try {
                // This sleep is the poll interval, and it also delays the first load and every
                // search reply by five seconds; if it is interrupted, the request is still sent.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                nclient.sendDataWithString(params[0]);
                return nclient.receiveDataFromServer();
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException on send or receive becomes a null result, the one case
                // onPostExecute treats as a network failure.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(NewsActivity.this.getApplicationContext(), "Failed to get response, Please try again!", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                // Both spinner and list are hidden and nothing further is sent from here, so the
                // list stays hidden until a later reply with items shows it.
                newsListView.setVisibility(View.GONE);
                return;
            } else {
                progressBar.setVisibility(View.GONE);
                System.out.println("Recieved: " + result);
                try {
                    // The reply must be a JSON array of objects, each with heading, time and id; a
                    // missing key throws, and the items added before it stay in the list.
                    JSONArray array = new JSONArray(result);
                    // A search's hits go into a list of their own, shown in place of the news.
                    List<HashMap<String, String>> items = this == poll ? Global.M_GLOBAL.newList
                            : new ArrayList<HashMap<String, String>>();

                    int len = array.length();

                    for (int i = 0; i < len; i++) {
                        JSONObject object = array.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("heading", object.getString("heading"));
                        map.put("date", object.getString("time"));
                        map.put("id", object.getString("id"));

                        Log.e("news ", "" + map);

                        // Inserting each item at index 0 reverses the reply: [A, B, C] on top of
                        // an existing [X] gives [C, B, A, X]. Ids are not compared, so an item
                        // sent twice is listed twice.
                        items.add(0, map);
                    }

                    // This is built when onCreate found the shared list empty, and for a search's
                    // hits. The adapter reads that same list, so later inserts show after
                    // notifyDataSetChanged.
                    if (newsListView.getAdapter() == null || this != poll) {
                        String[] from = {"heading", "date", "id"};
                        int[] to = {R.id.heading, R.id.date, R.id.id};

                        adapter = new SimpleAdapter(NewsActivity.this.getApplicationContext(),
                                items, R.layout.news_item, from, to) {

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View vi = super.getView(position, convertView, parent);
                                vi.setBackgroundColor(11451844);
                                return vi;
                            }

                        };
                        newsListView.setAdapter(adapter);
                    }

                    newsListView.setBackgroundColor(11451844);
                    adapter.notifyDataSetChanged();
                    // With no items the list keeps its current visibility; a search with no hits
                    // had already hidden it, so spinner and list both stay hidden.
                    if (len > 0) {
                        progressBar.setVisibility(View.GONE);
                        newsListView.setVisibility(View.VISIBLE);
                    }
                    // The "time" of element 0 of the poll's reply, not a search's, becomes the
                    // timestamp for the next request. The pattern has no year and uses a 12-hour
                    // clock with an English AM/PM marker in any locale, e.g. "03/14 02:05 PM". If
                    // parsing fails, last keeps its previous value.
                    if (len > 0 && this == poll) {
                        lastUpdate = array.getJSONObject(0).getString("time");
                        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd hh:mm a", Locale.US);
                        try {
                            // With no year in the pattern the parsed date falls in 1970, but
                            // updateNews formats it back with the same pattern, so only month,
                            // day, hour, minute and marker reach the server.
                            last = formatter.parse(lastUpdate);

                        } catch (ParseException ee) {
                            System.out.println("Exception:::: " + ee);
                        }
                        System.out.println("Setting lastUpdate to " + lastUpdate);
                    }
                } catch (JSONException e) {
                    Toast.makeText(NewsActivity.this.getApplicationContext(), "Failed to get response, Please try again!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                // This keeps polling going: each round sleeps 5 seconds in doInBackground and then
                // calls back here. The null-reply path returns before this, so a network failure
                // ends the chain, but a JSON error does not. A search's reply does not go on.
                if (running && this == poll) updateNews();
            }
        }
    }

    String lastUpdate = null;
    /**
     * Parsed form of lastUpdate; while no parse has yet succeeded it stays null, which keeps the
     * request time at "null".
     */
    Date last = null;
    private boolean running = true;
    private AsyncTask<String, Void, String> poll; // the poll's latest request

    /**
     * Sends one newsInfo request carrying the time of the newest item seen and records the task in
     * poll. It returns without sending when running is false, so a late call cannot restart a
     * stopped chain.
     */
    private void updateNews() {

        if (!running) return;

        // time stays the text "null", not a JSON null, until a poll reply has given a parsable
        // time; after that, last is reformatted, so "03/14 02:05 PM" goes out as "03/14 02:05 PM".
        String time = "null";
        if (lastUpdate != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd hh:mm a", Locale.US);
            if (last != null) {
                time = formatter.format(last);
            }
        }

        Log.e("", "time : " + time + "===" + lastUpdate);

        String userId = prefs.getString("user", "");
        JSONObject postObject = new JSONObject();
        try {
            postObject.put("device", "Android");
            postObject.put("userId", prefs.getString("user", ""));
            postObject.put("sessionId", prefs.getString("sessionId", ""));
            postObject.put("lookingFor", "newsInfo");
            postObject.put("lastUpdatedTimeStamp", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String stringData = postObject.toString();

        System.out.println("Sending: " + stringData);
        // poll is set to the new task before its onPostExecute can run, so that callback finds
        // itself equal to poll; search never writes poll.
        poll = new DataTask().execute(stringData);

    }


    public void search(View view) {

        // Text that is empty or only whitespace just shows a toast and leaves polling and the list
        // untouched; the text that is sent is trimmed.
        if (searchEditText.getText().toString().trim().length() > 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //hide keyboard

            progressBar.setVisibility(View.VISIBLE);
            newsListView.setVisibility(View.GONE);

            // This stops polling until the screen resumes. The search reply goes through the same
            // onPostExecute, which then does not call updateNews, and its hits are kept apart from
            // the shared list.
            running = false;

            JSONObject postObject = new JSONObject();
            try {
                postObject.put("device", "Android");
                postObject.put("userId", prefs.getString("user", ""));
                postObject.put("sessionId", prefs.getString("sessionId", ""));
                postObject.put("lookingFor", "newsSearch");
                postObject.put("searchText", searchEditText.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String stringData = postObject.toString();
            System.out.println("Sending: " + stringData);

            // Not stored in poll, which is how onPostExecute tells this reply from the poll's.
            new DataTask().execute(stringData);
        } else {
            Toast.makeText(getApplicationContext(), "Please enter search text...", Toast.LENGTH_SHORT).show();
        }
    }

    public void market(View view) {
        Intent intent = new Intent(this, MarketActivity.class);
        startActivity(intent);
    }


    public void exit(View view) {
        LoginActivity.exit(this);
    }

    public void set(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
}
