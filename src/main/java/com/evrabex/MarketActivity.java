package com.evrabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.global.Global;
import com.obnoro.services.NetClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketActivity extends Activity implements View.OnClickListener {

    // using static strings prevents from making small typos.
    public static final String LOOKING_FOR = "lookingFor";
    public static final String DEVICE = "device";
    public static final String USER_ID = "userId";
    public static final String SESSION_ID = "sessionId";

    // defining socket info
    public final String server = "data.market.example";
    public final int port = 15050;

    private ProgressBar progressBar;
    private ListView categoryListView;
    private SimpleAdapter adapter;


    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        // get ui elements
        categoryListView = (ListView) findViewById(R.id.categoryList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        TextView version = (TextView) findViewById(R.id.versionName);
        version.setText("Version : 5.0.4");

        prefs = getSharedPreferences("cqs", MODE_PRIVATE);
        long time = prefs.getLong("lastTime", 0);
        Log.e("", "Time : " + time);

        getColors();
        if ((time + 1000 * 60 * 60 * 24) <= Calendar.getInstance().getTimeInMillis()){

            // set up a JSON object to be sent
            JSONObject json = new JSONObject();
            try {
                json.put(DEVICE, "Android");
                json.put(USER_ID, prefs.getString("user", ""));
                json.put(SESSION_ID, prefs.getString("sessionId", ""));
                json.put(LOOKING_FOR, "category");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // send data
            System.out.println("Sending: category request");
            new DataTask().execute(json.toString());

        } else {
            System.out.println("No need to update markets");
            new DataTask().onPostExecute(prefs.getString("markets", ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String markets = prefs.getString("markets", "");
        if (!markets.isEmpty()) new DataTask().onPostExecute(markets); // refresh data when activity is opened again
    }





    // very important
    // one listener is used for all buttons added on the fly
    // uses the id of the object that is clicked and it's hint
    @Override
    public void onClick(View v) {

        TextView idText = (TextView) v.findViewById(R.id.category);
        if (idText == null) idText = (TextView) v.findViewById(R.id.subcategory);

        String id = (String) idText.getHint(); // id is store in the hint
        String name = (String) idText.getText(); // name is simply displayed by the name

        // send user to market info activity
        Intent intent = new Intent(getApplicationContext(), MarketInfoActivity.class);
        intent.putExtra("id", id); // put the data in the intent
        intent.putExtra("name", name);
        intent.putExtra("sessionId", prefs.getString("sessionId", ""));
        startActivity(intent);
    }



    // method that handles removing items from watch list
    public static void removeFromWatch(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("cqs", MODE_PRIVATE);
        String watch = prefs.getString("watch", "[]");
        try {
            JSONArray arr = new JSONArray(watch);
            JSONArray tmp = new JSONArray();
            for (int i = 0, l = arr.length(); i < l; i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                if (!obj.getString("id").equals(id))
                    tmp.put(obj);
            }
            watch = tmp.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("Saving watch: " + watch);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("watch", watch);
        edit.commit();
        System.out.println("Added " + id + " to watch list.");
    }

    public void getColors() {
        Global.M_GLOBAL.setDefaultColor(prefs.getInt("dcolor", 0xffCCCCCC));
        Global.M_GLOBAL.setNegativeColor(prefs.getInt("ncolor", 0xff801010));
        Global.M_GLOBAL.setHighlightcolor(prefs.getInt("hcolor", 0xffFF9900));
        Global.M_GLOBAL.setPositiveColor(prefs.getInt("pcolor", 0xff108010));
        Global.M_GLOBAL.setTypefaceNameString(prefs.getString("typestring", "Sans Serif"));
        Global.M_GLOBAL.setDefaultTypeface(getFont(getAssets(), Global.M_GLOBAL.getTypefaceNameString()));
    }

    public static Typeface getFont(AssetManager assetManager, String fontName) {
        if (fontName.equals("Sans Serif")) {
            return Typeface.SANS_SERIF;
        } else if (fontName.equals("Droid Mono Space")) {
            return Typeface.MONOSPACE;
        } else if (fontName.equals("Serif")) {
            return Typeface.SERIF;
        } else if (fontName.equals("Open Sans-Bold")) {
            return Typeface.createFromAsset(assetManager, "opensansbold.ttf");
        } else if (fontName.equals("ALEX Brush-Regular")) {
            return Typeface.createFromAsset(assetManager, "alexbrushregular.ttf");
        } else if (fontName.equals("Windsong")) {
            return Typeface.createFromAsset(assetManager, "windsong.ttf");
        } else if (fontName.equals("Quicksand-Bold")) {
            return Typeface.createFromAsset(assetManager, "quicksandbold.ttf");
        }
        return null;
    }

    // for in case it needs to be called from other activities
    public static void addToWatch(Context context, String id, String subcategory) {
        SharedPreferences prefs = context.getSharedPreferences("cqs", MODE_PRIVATE);
        String watch = prefs.getString("watch", "[]");
        try {
            JSONArray arr = new JSONArray(watch);
            for (int i = 0, l = arr.length(); i < l; i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                if (obj.getString("id").equals(id))
                    return; // id exists exit
            }
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("subcategory", subcategory); // display name
            arr.put(obj);
            watch = arr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("Saving watch: " + watch);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("watch", watch);
        edit.commit();
        System.out.println("Added " + id + " to watch list.");
    }

    // proper way to add button listeners

    public void news(View view) {
        startActivity(new Intent(this, NewsActivity.class));
    }

    // official way of exiting app
    public void exit(View view) {
        LoginActivity.exit(this);
    }

    // start settings activity
    public void set(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    // inner class the extend AsyncTask <which allows background transactions>
    // this class handles all incoming/outgoing data
    private class DataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // This method will run in the background

            NetClient client = LoginActivity.client; // get active client from Login activity
            try {
                client.sendDataWithString(strings[0]); // send data
                String response = client.receiveDataFromServer(); // get response
                return response; // return response
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            // This method will run AFTER doInBackground is finished
            // Therefore it will run on main thread, allowing changes to UI

            if (s == null) {
                // doInBackground returns null if a networking error occurs
                Toast.makeText(getApplicationContext(), "Networking error!", Toast.LENGTH_LONG).show();
                return;
            }
            System.out.println("Recieved: " + s); // log response

            try {

                // response should be an array of categories
                JSONArray array = new JSONArray(s);

                // list that is used as the data for the listview
                List<Map<String, String>> list = new ArrayList<>();
                Map<String, String> map;


                // create watch category and add to list
                map = new HashMap<>();
                map.put("category", "Watch");

                // get watch list stored on device, if any
                String str = prefs.getString("watch", "[]");
                System.out.println("WatchList: " + str);

                map.put("subcatString", str);
                map.put("id", "watch");
                list.add(map);


                // get JSON Array that holds all categories returned by server
                for (int i = 0; i < array.length(); i++) {
                    // get category object
                    JSONObject jsonObject = array.getJSONObject(i);

                    // construct map from json
                    // the map will be used as the data in the list view
                    map = new HashMap<>();
                    map.clear();
                    map.put("category", jsonObject.getString("category"));
                    map.put("subcatString", jsonObject.getJSONArray("subcategories").toString());
                    map.put("id", jsonObject.getString("id"));

                    // add map to list
                    list.add(map);

                }

                // ListView adapter
                // this will construct the list
                adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.category_item, new String[]{"category"}, new int[]{R.id.category}){
                    // override get view method to be able to act on each individual element
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        LayoutInflater inflater;
                        JSONArray subCatArray;
                        // call super to get the default view
                        View view = super.getView(position, convertView, parent);

                        // get the sub category layout that is in the category item
                        LinearLayout layout = (LinearLayout) view.findViewById(R.id.subcategoryList);

                        // get the hashmap stored in the listview for this position
                        // hash map holds all the relevant data for that category
                        Map<String, String> map = (Map<String, String>) getItem(position);
                        subCatArray = new JSONArray();
                        try {
                            // cast into a JSON array
                            subCatArray = new JSONArray(map.get("subcatString"));
                            System.out.println("subCatArray: " + subCatArray);

                            // number of sub categories
                            int len = subCatArray.length();

                            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                             // get the category view from the list item layout
                            RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.catrl);

                            lay.setOnClickListener(MarketActivity.this); // set this click listener on the category item

                            TextView idText = (TextView) view.findViewById(R.id.category);
                            System.out.println("Category: " + idText.getText());
                            idText.setHint(map.get("id")); // store the category id in the hint, id is used to get correct data when button is clicked

                            boolean isWatch = false; // used to keep track if we are looking at watch list

                            if (idText.getText().toString().equals("Watch")) {
                                isWatch = true;
                            }

                            // reset layout
                            // this is done to prevent duplication of data
                            layout.removeAllViews();
                            layout.setPadding(10, 0, 10, 0); // set padding so that item is not obstructed

                            // for loop to add items
                            for (int i = 0; i < len; i++) {

                                View subcatlay = inflater.inflate(R.layout.subcategory_item, null);
                                TextView subidText = (TextView) subcatlay.findViewById(R.id.subcategory);

                                // get object from json array
                                JSONObject subObj = subCatArray.getJSONObject(i);

                                subidText.setText(subObj.getString("subcategory")); // set display text

                                subidText.setHint(subObj.getString("id")); // set hint so that it can be easily retrieved later

                                // set listener only if not in watch list
                                if (!isWatch) {
                                    subcatlay.setOnClickListener(MarketActivity.this);
                                }

                                // needed for some reason..
                                subcatlay.setFocusableInTouchMode(false);


                                // add sub category to layout
                                layout.addView(subcatlay);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // return the view, which now contains the sub categories
                        return view;
                    }
                };

                progressBar.setVisibility(View.GONE);
                categoryListView.setAdapter(adapter); // set the adapter

                // Only a reply from the server starts the 24 hours again, not saved markets shown
                if (getStatus() == Status.RUNNING) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putLong("lastTime", Calendar.getInstance().getTimeInMillis());
                    edit.putString("markets", s);
                    edit.commit();
                }

            } catch (JSONException e) { // if json is invalid
                Toast.makeText(getApplicationContext(), "Failed to get response, Please try again!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

}
