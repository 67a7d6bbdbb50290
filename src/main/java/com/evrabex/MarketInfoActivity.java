/*
 * Shows a grid of market quotes for one category or for the saved watch list, loading it from a
 * server over the shared client held by LoginActivity and then polling for changes. onResume calls
 * updateInfo, which builds a JSON request and starts a DataTask. The task parses either a full
 * JSON-array snapshot or line-based refresh records, and its onPostExecute rebuilds the name
 * column, header and value rows, then calls update again so requests repeat until running goes
 * false. countDownToRepeat picks the request kind: the first two calls after the activity starts
 * fetch full data, later ones fetch only changed cells. newList holds the rows shown, oldList the
 * previous snapshot, refreshList the cells named by the latest refresh, and a shared scroll
 * listener keeps the header and name column aligned with the body.
 */
package com.evrabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.global.Global;
import com.obnoro.global.RefreshItem;
import com.obnoro.services.NetClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketInfoActivity extends Activity {
	public final String server = "data-server.example";
	public final int port = 15050;

	SimpleAdapter adapter;
	private LinearLayout listLl;
	/**
	 * Refresh records name their column by a 1-based position in this array; for example column 5
	 * gives index 4, "Bid", and column 14 gives index 13, "ChangeInP". Reordering entries changes
	 * how every refresh record is read.
	 */
	private final String[] colNames = new String[] { "id", "Name", "LTrade",
			"ChangeInUSD", "Bid", "Ask", "OPrice", "High", "Low", "PClose",
			"Volume", "Time", "GMT", "ChangeInP", "BidVol", "AskVol", "OInt",
			"Settle", "TradedVol", "Nominal", "ExpireDate", "WkHi", "WkLo",
			"MthHi", "MthLo", "Effective" };

	/**
	 * Column keys from the first row of the latest full load, with LTrade, ChangeInUSD and Bid
	 * moved to the front. The header and every value row walk this list in the same order, which
	 * keeps cells under their headings.
	 */
	private ArrayList<String> columnsList = new ArrayList<String>();

	/**
	 * Rows on screen, one map per instrument keyed by column name. Refreshes write into these same
	 * map objects.
	 */
	private final List<HashMap<String, String>> newList = new ArrayList<HashMap<String, String>>();
	/**
	 * Copy of newList taken at the end of each redraw, used only for logging old against new
	 * values.
	 */
	private final List<HashMap<String, String>> oldList = new ArrayList<HashMap<String, String>>();

	private LayoutInflater mLayoutInflater;
	private ProgressBar progressBar;
	private TextView volumeTextView;

	private HorizontalScrollView hsv, topScroll;
	private ScrollView sv, leftScroll;

	private boolean running = false;
	SharedPreferences prefs;

	private LinearLayout cnameLinearLayout;

	private String name;

	String lastUpdate = null;

	Date last = null;

	/**
	 * Counts down on each request: values above zero send a full-data request, zero and below a
	 * refresh request.
	 */
	int countDownToRepeat = 2;

	int colorFrom = Global.M_GLOBAL.getHighlightcolor();
	int colorTo =  Global.M_GLOBAL.getHighlightcolor();
	int duration = 2000;

	/**
	 * Replaced on every refresh parse in the background task and read during the following redraw.
	 */
	ArrayList<RefreshItem> refreshList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_info);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listLl = (LinearLayout) findViewById(R.id.linearLl);
		((TextView) findViewById(R.id.versionName)).setText("Version : 5.0.4");
		topScroll = (HorizontalScrollView) findViewById(R.id.top);
		hsv = (HorizontalScrollView) findViewById(R.id.hsv);
		leftScroll = (ScrollView) findViewById(R.id.leftScroll);
		sv = (ScrollView) findViewById(R.id.scrollView1);
		volumeTextView = (TextView) findViewById(R.id.nameText);

		cnameLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_cname);

		mLayoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		prefs = getSharedPreferences("cqs", MODE_PRIVATE);
		String id = getIntent().getStringExtra("id");
		getIntent().getStringExtra("name");
		Log.e("", "ID : " + id);

		// One listener serves all three scroll views. Touching the body sets it to copy body
		// positions to the header and name column, and touching the name column sets it to copy
		// the other way. Each onTouch returns false so the scroll view still handles the gesture
		// itself.
		final MyOnScrollChangedListener myOnScrollChangeListener = new MyOnScrollChangedListener();

		hsv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hsv.getViewTreeObserver().addOnScrollChangedListener(
						myOnScrollChangeListener);
				myOnScrollChangeListener.setMainControl(true);
				return false;
			}
		});

		sv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sv.getViewTreeObserver().addOnScrollChangedListener(
						myOnScrollChangeListener);
				myOnScrollChangeListener.setMainControl(true);
				return false;
			}
		});

		leftScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sv.getViewTreeObserver().addOnScrollChangedListener(
						myOnScrollChangeListener);
				myOnScrollChangeListener.setMainControl(false);
				return false;
			}
		});
		// updateInfo does nothing while this is false.
		running = true;
	}

	@Override
	public void onPause() {
		// Clearing the flag makes the next chained updateInfo return at once, which ends the
		// polling loop. finish means a later visit starts a new instance with a fresh countdown.
		running = false;
		super.onPause();
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		running = true;
		// Starts the request loop that each completed DataTask continues.
		updateInfo(getIntent().getStringExtra("id"));
		name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.id)).setText(name);
		// Set after updateInfo has already sent its request, so only the requests that follow see
		// the reset.
		countDownToRepeat = 2;
	}

	/**
	 * Bound to a view and also called from DataTask with a null view to chain the next request.
	 */
	public void update(View v) {
		updateInfo(getIntent().getStringExtra("id"));
	}

	private void updateInfo(String id) {

		if (!running)
			return;
		JSONObject jsonObj = new JSONObject();
		try {

			// Full-data request. A category screen sends its id, while the "Watch" screen sends
			// the saved watch list instead.
			if (countDownToRepeat > 0) {
				if (!getIntent().getStringExtra("name").equals("Watch")) {
					jsonObj.put("device", "Android");
					jsonObj.put("userId", prefs.getString("user", ""));
					jsonObj.put("sessionId", prefs.getString("sessionId", ""));
					jsonObj.put("lookingFor", "categoryMarketInfo");
					jsonObj.put("id", id);
				} else {
					SharedPreferences prefs = getSharedPreferences("cqs", MODE_PRIVATE);
					// The watch list is a JSON array of objects with an "id" field. For
					// [{"id":"A"},{"id":"B"}] the request carries itemCount "2", code1 "A" and
					// code2 "B".
					String watch = prefs.getString("watch", "[]");
					jsonObj.put("device", "Android");
					jsonObj.put("userId", prefs.getString("user", ""));
					jsonObj.put("sessionId", prefs.getString("sessionId", ""));
					jsonObj.put("lookingFor", "wcategory");

					JSONArray jarray = new JSONArray(watch);

					int itemCount = jarray.length();
					jsonObj.put("itemCount", Integer.toString(itemCount));
					for (int i = 0;i < itemCount;i++) {
						JSONObject json = (JSONObject)jarray.get(i);
						jsonObj.put("code" + (i + 1), json.getString("id"));
					}
				}
			} else {
				// A refresh request carries only the session, with no category id.
				jsonObj.put("userId", prefs.getString("user", ""));
				jsonObj.put("sessionId", prefs.getString("sessionId", ""));
				jsonObj.put("lookingFor", "refreshw");
				jsonObj.put("device", "Android");
			}

		} catch (JSONException e1) {
			// On a JSON failure the request is still sent with whatever fields were already added.
			e1.printStackTrace();
		}
		System.out.println("Sending: " + jsonObj.toString());
		// Post-decrement: the values 2 and 1 give full loads (isRefreshing false), and 0 or below
		// give refreshes.
		new DataTask(countDownToRepeat-- <= 0).execute(jsonObj.toString());
	}

	public void market(View v) {
		finish();
	}

	public void news(View v) {
		Intent i = new Intent(this, NewsActivity.class);
		startActivity(i);
	}

	/**
	 * Sends one request and reads one reply on a background thread, then redraws the grid on the
	 * UI thread and queues the next request.
	 */
	private class DataTask extends
			AsyncTask<String, Void, List<HashMap<String, String>>> {
		SharedPreferences prefs;
		private boolean isRefreshing;

		public DataTask(boolean isRefreshing) {
			this.isRefreshing = isRefreshing;
		}

		@Override
		protected List<HashMap<String, String>> doInBackground(String... arg0) {
			String json = null;
			// The send and the receive must stay paired on this shared client so each reply
			// matches its request.
			NetClient client = LoginActivity.client;
			try {
				client.sendDataWithString(arg0[0]);
				json = client.receiveDataFromServer();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			System.out.println("Recieved: " + json);

			// A null or blank reply returns null, which onPostExecute treats as a failure and
			// answers with a new request.
			if (json == null) {
				Log.e("Received response", "null" + json);
				return null;
			} else if(json.trim().isEmpty()) {
				Log.e("Received response", "empty=" + json);
				return null;
			}

			List<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
			prefs = getSharedPreferences("cqs", MODE_PRIVATE);
			// Refresh replies are not JSON. They apply single-cell changes to the rows already
			// shown.
			if (isRefreshing) {
				refreshList = new ArrayList<RefreshItem>();
				String[] tokens;
				// Each record reads "id,column=value"; column is a 1-based index into colNames
				tokens = json.split("\r\n\n");
				Map<String, String> item = null;
				if (tokens.length > 0) {
					try {
						// tempList holds the same row maps as newList, so each put below changes
						// the rows currently shown.
						tempList.addAll(newList);
						int len = tokens.length;
						for (int i = 0; i < len; i++) {
							String[] subToken = tokens[i].split(",");

							// first token is the id of the stock
							String id = subToken[0];

							if (subToken.length >= 2) {
								String[] columnAndValue = subToken[1].split("=");
								// Parsing here, before the length check, makes a non-numeric
								// column number throw and drop the whole batch through the catch
								// below.
								Integer.parseInt(columnAndValue[0]);
								if (columnAndValue.length >= 2) {
									int x = Integer.parseInt(columnAndValue[0]) - 1;
									String value = columnAndValue[1];

									// A column number outside 1 to 26 throws
									// IndexOutOfBoundsException, which discards the whole batch,
									// including records already applied to the shared maps.
									String columnName = colNames[x];
									// The cell is recorded for highlighting even when no shown row
									// has this id.
									refreshList.add(new RefreshItem(id,
											columnName));

									item = null;
									// Ids match case-insensitively; if several rows match, the
									// last one is used.
									for (int j = 0; j < tempList.size(); j++) {
										if (tempList.get(j).get("id")
												.equalsIgnoreCase(id))
											item = tempList.get(j);
									}
									// a record for a row that is not shown has nowhere to go
									if (item == null)
										continue;

									// Only ChangeInP gets an arrow marker. For "ABC,14=1.5" the
									// row ABC gets ChangeInPchange "+" and ChangeInP "1.5", while
									// a zero or unparsable value leaves any earlier marker
									// unchanged.
									if (columnName.equals("ChangeInP")) {
										try {
											float val = Float.parseFloat(value);
											if (val > 0) {
												item.put(columnName + "change",
														"+");
											} else if (val < 0) {
												item.put(columnName + "change",
														"-");
											}

										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
									item.put(columnName, value);
								}
							}
						}
						return tempList;
					} catch (NumberFormatException e) {
						System.out.println(e);
					} catch (IndexOutOfBoundsException e) {
						System.out.println(e);
					}
					// Reached only after a parse exception, so a bad record costs the whole
					// refresh and the loop simply asks again.
					return null;
				} else {
					Log.e("exit", "" + tokens);
					return null;
				}

			} else {
				try {
					Map<String, String> temp;
					// A full reply is a JSON array of row objects; the column list is rebuilt from
					// the keys of the first object only.
					JSONArray json_data = new JSONArray(json);
					int dataCount = json_data.length();

					columnsList.clear();
					for (int i = 0; i < dataCount; ++i) {
						JSONObject json_obj = json_data.getJSONObject(i);
						temp = new HashMap<String, String>();

						Iterator<String> iterator = json_obj.keys();
						while (iterator.hasNext()) {
							final String key = iterator.next();
							if (i == 0)
								columnsList.add(key);

							temp.put(key, json_obj.getString(key));
						}
						tempList.add((HashMap<String, String>) temp);
					}
					// Moved in reverse order, so the final order starts LTrade, ChangeInUSD, Bid,
					// followed by the remaining keys.
					move_first("Bid", columnsList);
					move_first("ChangeInUSD", columnsList);
					move_first("LTrade", columnsList);
					// The column order is stored under "columns" in the same preferences file that
					// holds the Vis flags.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("columns",
							SettingsActivity.serializeStrings(columnsList));
					editor.commit();
				} catch (JSONException e) {
					System.out.println("JSON Error!");
					e.printStackTrace();
					return null;
				}

			}
			return tempList;
		}

		/**
		 * Moves col to index 0 and leaves the list unchanged when col is absent.
		 */
		private void move_first(String col, ArrayList<String> columnsList) {
			int index = columnsList.indexOf(col);
			if (index != -1) {
				columnsList.remove(index);
				columnsList.add(0, col);
			}
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			// On failure the views are left as they are and the next request is sent right away,
			// so polling continues through errors.
			if (result == null) {
				update(null);
				return;
			} else if (result.toString().equals("[]")) {
				progressBar.setVisibility(View.GONE);
				update(null);
				return;
			}

			newList.clear();
			newList.addAll(result);
			listLl.removeAllViews();
			cnameLinearLayout.removeAllViews();

			RelativeLayout nameRl = (RelativeLayout) findViewById(R.id.nameRl);
			View v = mLayoutInflater.inflate(R.layout.info_textview, null);
			TextView nameText = (TextView) v.findViewById(R.id.textView);

			((RelativeLayout) v).removeView(nameText);
			nameText.setText("Name");
			nameText.setTypeface(Global.M_GLOBAL.getDefaultTypeface());
			nameText.setTextColor(Color.WHITE);
			nameText.setGravity(Gravity.BOTTOM);

			nameText.setPadding(15, 15, 0, 0);

			nameRl.removeAllViews();
			nameRl.setGravity(Gravity.BOTTOM);
			nameRl.addView(nameText);
			nameRl.setBackgroundColor(-10192765);
			RelativeLayout rrl = new RelativeLayout(getApplicationContext());
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 100);
			rrl.setLayoutParams(params1);
			nameRl.addView(rrl);

			// Builds the header only on the first redraw, because addHeader returns once the
			// header has children.
			addHeader();

			LinearLayout ll = (LinearLayout) findViewById(R.id.linearlayout_cname);
			boolean indicator = true;
			float total_volume = 0;

			for (int i = 0; i < newList.size(); i++) {

				Map<String, String> thisItem = newList.get(i);

				// On the first redraw oldList is seeded from newList, so the first comparison is a
				// row against itself.
				if (oldList.isEmpty()) {
					oldList.addAll(newList);
				}

				// a row that the previous snapshot did not have has no old values
				Map<String, String> oldItem = i < oldList.size() ? oldList.get(i)
						: new HashMap<String, String>();
				addCurrencyName(thisItem, indicator);
				View view = mLayoutInflater.inflate(R.layout.info_item, null);

				LinearLayout linearLayout = (LinearLayout) view
						.findViewById(R.id.LinearLayout);

				// Commas are stripped before parsing, so "1,250" adds 1250 to the total; an
				// unparsable value adds nothing.
				String str = thisItem.get("Volume");
				float val = 0;

				try {
					str = str.replaceAll(",", "");
					val = Float.parseFloat(str);
					total_volume += val;
				} catch (NumberFormatException e) {
					total_volume += 0;

				}

				String temp = thisItem.get("ChangeInUSD").trim();
				float color = 0;
				// The sign comes from the first character of ChangeInUSD. Only a zero such as "0" or
				// "0.00" gets the default color; "0.25" is positive.
				if (temp.startsWith("-")) {
					color = -1;
				} else if (temp.matches("0[0.]*")) {
					color = 0;
				} else {
					color = 1;
				}

				// Uses the same filter as addHeader, which skips Name, id and columns whose
				// "<column>Vis" preference is false (shown by default), so each cell lands under
				// its heading.
				for (String s : columnsList) {
					if (!s.equals("Name") && !s.equals("id")) {
						if (prefs.getBoolean(s + "Vis", true)) {
							String value = thisItem.get(s);
							String animate = thisItem.get(s + "change");

							View vi = mLayoutInflater.inflate(
									R.layout.info_textview, null);
							TextView tv = (TextView) vi
									.findViewById(R.id.textView);
							((RelativeLayout) vi).removeView(tv);
							tv.setText(value);
							tv.setGravity(Gravity.RIGHT);
							tv.setTypeface(Global.M_GLOBAL.getDefaultTypeface());
							Log.e("", "Value : " + thisItem.get(s) + "="
									+ oldItem.get(s));
							String refreshedColumn = null;
							// Highlights this cell when the latest refresh named this row's id and
							// this column. Ids and columns are compared case-insensitively.
							if(refreshList != null){
								for (int itr = 0; itr < refreshList.size(); itr++) {
									if (refreshList.get(itr).currencyname
											.equalsIgnoreCase((thisItem.get("id")))
											&& s.equalsIgnoreCase(refreshList
													.get(itr).columnname)) {
										refreshedColumn = refreshList.get(itr).columnname;
									}
								}
							}
							if (refreshedColumn != null) {
								tv.setBackgroundColor(Global.M_GLOBAL
										.getHighlightcolor());
								Log.e("HIghlight Text color ", "Highlight text color "+
										Global.M_GLOBAL.getHighlightcolor());
							}
							// A marker is set only by a refresh of ChangeInP. It is cleared once
							// drawn, so the arrow and tinted background show for one redraw only.
							if (animate != null) {
								
								FrameLayout frame = new FrameLayout(
										getApplicationContext());
								frame.addView(tv);

								ImageView iv = new ImageView(
										getApplicationContext());
								iv.setScaleType(ImageView.ScaleType.CENTER);
								iv.setLayoutParams(new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
								frame.addView(iv);
								if (animate.equals("+")) {
									tv.setBackgroundColor(-2147418368);
									iv.setImageResource(android.R.drawable.arrow_up_float);
								} else if (animate.equals("-")) {
									tv.setBackgroundColor(-2130771968);
									iv.setImageResource(android.R.drawable.arrow_down_float);
								}
								thisItem.put(s + "change", null);
								linearLayout.addView(frame);

							} else {
								linearLayout.addView(tv);
							}

							// The text color of every cell in the row follows the ChangeInUSD
							// sign, not the cell's own value.
							if (color > 0) {
								tv.setTextColor(Global.M_GLOBAL
										.getPositiveColor());
							} else if (color < 0) {
								tv.setTextColor(Global.M_GLOBAL
										.getNegativeColor());
							} else {
								tv.setTextColor(Global.M_GLOBAL
										.getDefaultColor());
							}
						}
					}
				}
				// An empty view 100 pixels tall, like the ones added to each name row and the
				// header, gives all rows the same minimum height so the name column and body line
				// up.
				RelativeLayout rl = new RelativeLayout(getApplicationContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 100);
				rl.setLayoutParams(params);
				linearLayout.addView(rl);
				// Rows alternate backgrounds; the same indicator goes to addCurrencyName so name
				// cells alternate in step.
				if (indicator) {
					linearLayout.setBackgroundColor(-1578002);
				} else {
					linearLayout.setBackgroundColor(Color.WHITE);
				}
				indicator = !(indicator);
				listLl.addView(view);
			}

			volumeTextView.setText("Volume: " + total_volume);
			progressBar.setVisibility(View.GONE);

			// Refresh data
			oldList.clear();
			// The snapshot is taken before the next request is chained, so the following redraw
			// compares against this one.
			oldList.addAll(newList);
			update(null);
		}
	}

	/**
	 * Builds the header row from columnsList once. Later calls return early, even after a full
	 * load changes the column list. ChangeInUSD is labeled "Change".
	 */
	public void addHeader() {
		LinearLayout listLl = (LinearLayout) findViewById(R.id.linearlayout_header);

		if (listLl.getChildCount() > 0)
			return;

		for (String s : columnsList) {

			if (s.equals("Name") || s.equals("id")) {
				continue;
			}
			if (prefs.getBoolean(s + "Vis", true)) {
				View v = mLayoutInflater.inflate(R.layout.info_textview, null);
				TextView textView = (TextView) v.findViewById(R.id.textView);
				((RelativeLayout) v).removeView(textView);
				if (!s.equals("ChangeInUSD"))
					textView.setText(s);
				else {
					s = "Change";
					textView.setText(s);
				}
				textView.setGravity(Gravity.RIGHT);
				textView.setTextColor(Color.WHITE);
				textView.setTypeface(Global.M_GLOBAL.getDefaultTypeface());
				listLl.addView(textView);
			}
		}
		listLl.setBackgroundColor(-10192765);
		RelativeLayout rrl = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 100);
		rrl.setLayoutParams(params1);
		listLl.addView(rrl);
	}

	public void exit(View v) {
		LoginActivity.exit(this);
	}

	public void set(View v) {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * With mainControl true it copies the body's horizontal offset to the header and its vertical
	 * offset to the name column; with false it copies the name column's offsets onto the body.
	 */
	private class MyOnScrollChangedListener implements
			ViewTreeObserver.OnScrollChangedListener {
		private boolean mainControl = true;

		public void setMainControl(boolean status) {
			this.mainControl = status;
		}

		@Override
		public void onScrollChanged() {

			if (mainControl == true) {
				int xPos = hsv.getScrollX();
				if (topScroll.getScrollX() != xPos) {
					topScroll.setScrollX(xPos);
				}

				int yPos = sv.getScrollY();
				if (leftScroll.getScrollY() != yPos) {
					leftScroll.setScrollY(yPos);
				}
			}

			else {
				int x = leftScroll.getScrollX();
				if (sv.getScrollX() != x) {
					sv.setScrollX(x);
				}

				int y = leftScroll.getScrollY();
				if (sv.getScrollY() != y) {
					sv.setScrollY(y);
				}
			}
		}
	}

	/**
	 * Adds one row to the name column; tapping it adds that row's id and name to the watch list
	 * through MarketActivity.addToWatch.
	 */
	public void addCurrencyName(final Map<String, String> newMap,
			Boolean indicator) {
		AutoFitTextView tv1 = new AutoFitTextView(getApplicationContext());

		tv1.setText(newMap.get("Name"));
		tv1.setMaxLines(1);
		tv1.setTypeface(Global.M_GLOBAL.getDefaultTypeface());
		tv1.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout ll = new LinearLayout(getApplicationContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout rrl = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 100);
		rrl.setLayoutParams(params1);
		ll.addView(rrl);
		ll.addView(tv1);

		tv1.setTextColor(Color.WHITE);
		tv1.setTextSize(18);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		// The padding of 10 dp on the left and 5 dp on the right is converted to pixels for the
		// screen density.
		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		int right = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());

		ll.setPadding(left, 0, right, 0);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = newMap.get("Name");
				String id = newMap.get("id");
				MarketActivity.addToWatch(getApplicationContext(), id, name);
				Toast.makeText(getApplicationContext(), "Adding " + name + " to watch list.", Toast.LENGTH_SHORT).show();
			}
		});
		cnameLinearLayout.addView(ll);
		// Picks the background from indicator so name rows alternate together with the value rows.
		if (!indicator) {
			ll.setBackgroundColor(-10192765);
		} else {
			ll.setBackgroundColor(-4997949);
		}
	}
}
