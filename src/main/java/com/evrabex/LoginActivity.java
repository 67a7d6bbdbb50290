package com.evrabex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.services.NetClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    // define global variables and objects
    public static final String server = "data.market.example"; // server address
    public static final int port = 15050; // port
    public static final NetClient client = new NetClient(server, port); // global NetClient object to handle networking
    private TextView text; // for data being recieved from server, used as log
    private EditText userEdit; // user input field
    private EditText passEdit; // pass input field
    private static SharedPreferences prefs; // used to store data on device

    // on start
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // get objects from layout
        text = (TextView) findViewById(R.id.textView);
        userEdit = (EditText) findViewById(R.id.userEdit);
        passEdit = (EditText) findViewById(R.id.passEdit);
        prefs = getSharedPreferences("cqs", MODE_PRIVATE);

        // log in with the saved user, unless auto-login is off
        String user = prefs.getString("user", "");
        if (getIntent().getBooleanExtra("auto-login", true) && !user.isEmpty()) {
            userEdit.setText(user);
            passEdit.setText(prefs.getString("pass", ""));
            try {
                tryToLogin();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // submit method
    public void login(View view) throws JSONException {
        // construct json object with data to be sent
        JSONObject json = new JSONObject();
        String user = userEdit.getEditableText().toString();
        String pass = passEdit.getEditableText().toString();
        json.put("userid", user);
        json.put("password", pass);
        json.put("lookingFor", "login");
        json.put("device", "Android");

        // save info on device
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("user", user);
        edit.putString("pass", pass);
        edit.putString("sessionId", "");
        edit.apply();
        edit.commit();

        // login
        System.out.println("Sending: login request");
        new DataTask().execute(json.toString());
    }

    public void tryToLogin() throws JSONException {
        // construct json object with data to be sent
        JSONObject json = new JSONObject();
        String user = userEdit.getEditableText().toString();
        String pass = passEdit.getEditableText().toString();
        json.put("userid", user);
        json.put("password", pass);
        json.put("lookingFor", "login");
        json.put("device", "Android");

        // save info on device
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("user", user);
        edit.putString("pass", pass);
        edit.putString("sessionId", "");
        edit.commit();

        // login
        System.out.println("Sending: login request");
        new DataTask().execute(json.toString());
    }

    // Adds the menu whose items onOptionsItemSelected handles
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    // Handle option selection from menu items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // starts settings activity
            Intent intent = new Intent(LoginActivity.this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // handle incoming intents
    // used for exiting application
    @Override
    public void onNewIntent(Intent i) {
        boolean exit = i.getBooleanExtra("exit", false);
        // destroy activity
        if (exit) {
            finish(); 
        }
    }

    // static method accessible from all activities
    // used for exiting application
    public static void exit(Activity activity) {
        client.close(); // close connection to server
        activity.moveTaskToBack(true); // send activity to back
        android.os.Process.killProcess(android.os.Process.myPid()); // clear app from memory
    }

    // inner class the extend AsyncTask <which allows background transactions>
    // this class handles all incoming/outgoing data
    private class DataTask extends AsyncTask<String, Void, String> {

        // This method will run in the background
        @Override
        protected String doInBackground(String... params) {
            try {
                client.sendDataWithString(params[0]); // send data
                String response = client.receiveDataFromServer(); // get response
                return response; // return response
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        // This method will run AFTER doInBackground is finished
        // Therefore it will run on main thread, allowing changes to UI
        @Override
        protected void onPostExecute(String response) {
            if (response == null) {
                // doInBackground returns null if a networking error occurs
                Toast.makeText(getApplicationContext(), "Networking error!", Toast.LENGTH_LONG).show();
                userEdit.setEnabled(true);
                passEdit.setEnabled(true);
                return;
            }
            System.out.println("Recieved: " + response); // log response
            text.setText(response); // set log

            try {
                JSONObject json = new JSONObject(response);
                // alert what to do next
                Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();

                // Success
                SharedPreferences.Editor edit = prefs.edit();
                if (json.getString("isValid").equals("success")) {
                    // save data on device
                    Log.e("", "s : session received");
                    edit.putString("sessionId", json.getString("sessionId"));
                    edit.putBoolean("login", true);

                    // start new market activity
                    Intent intent = new Intent(getApplicationContext(), MarketActivity.class);
                    startActivity(intent);
                    finish();

                } else { // failed
                    edit.putBoolean("login", false);
                    userEdit.setEnabled(true);
                    passEdit.setEnabled(true);
                }
                edit.commit();
            } catch (JSONException e) { // if json is invalid
                Toast.makeText(getApplicationContext(), "JSON Error!", Toast.LENGTH_SHORT).show();
                userEdit.setEnabled(true);
                passEdit.setEnabled(true);
                e.printStackTrace();
            }
        }
    }


}
