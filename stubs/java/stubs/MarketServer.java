package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's market and news server, which can't be had: it answers the app's
 * requests (login, categories, quote rows and their changes, news) on one port, from the users,
 * categories, quotes and news of a JSON data file that it reads again on each request. Each
 * message, both ways, ends with a blank line ("\r\n\r\n"); a connection carries many rounds.
 * Run on its own: {@code java ... stubs.MarketServer [data file] [port]}.
 */
public class MarketServer {

    static final String TERM = "\r\n\r\n";
    /** The columns of the app's quote grid; a refresh record names one by its 1-based index. */
    static final String[] COLUMNS = { "id", "Name", "LTrade", "ChangeInUSD", "Bid", "Ask",
            "OPrice", "High", "Low", "PClose", "Volume", "Time", "GMT", "ChangeInP", "BidVol",
            "AskVol", "OInt", "Settle", "TradedVol", "Nominal", "ExpireDate", "WkHi", "WkLo",
            "MthHi", "MthLo", "Effective" };
    static final long REFRESH_WAIT_MILLIS = 3000;

    private final File dataFile;
    private final ServerSocket serverSocket;
    /** What it has received and seen close, in order, as it also prints it. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public MarketServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File data = new File(args.length > 0 ? args[0] : "stubs/market-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 15050;
        new MarketServer(data, port).start();
        System.out.println("Serving " + data + " on 127.0.0.1:" + port);
        Thread.currentThread().join(); // serves until the process is stopped
    }

    public MarketServer start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return; // closed by stop()
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void log(String line) {
        System.out.println("[server] " + line);
        log.add(line);
    }

    /** Answers the messages of one connection in order until the client closes it. */
    private void serve(Socket socket) {
        Map<String, JSONObject> sent = new HashMap<>();
        try (Socket s = socket) {
            Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            StringBuilder buffer = new StringBuilder();
            char[] chars = new char[8192];
            int count;
            while ((count = in.read(chars)) != -1) {
                buffer.append(chars, 0, count);
                int end;
                while ((end = buffer.indexOf(TERM)) != -1) {
                    String message = buffer.substring(0, end);
                    buffer.delete(0, end + TERM.length());
                    log("received: " + message);
                    out.write(answer(message, sent) + TERM);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the client went away while a reply was written
        }
        log("closed");
    }

    String answer(String message, Map<String, JSONObject> sent) {
        try {
            JSONObject request = new JSONObject(message);
            JSONObject data = readData();
            switch (request.optString("lookingFor")) {
                case "login":
                    return login(data, request.optString("userid"), request.optString("password"));
                case "category":
                    return categories(data).toString();
                case "categoryMarketInfo":
                    return send(rows(data, quoteIds(data, request.optString("id"))), sent);
                case "wcategory":
                    List<String> ids = new ArrayList<>();
                    for (int i = 1; i <= request.optInt("itemCount"); i++) {
                        ids.add(request.optString("code" + i));
                    }
                    return send(rows(data, ids), sent);
                case "refreshw":
                    return changes(data, sent);
                case "newsInfo":
                    return news(data, request.optString("lastUpdatedTimeStamp"), null);
                case "newsSearch":
                    return news(data, "null", request.optString("searchText"));
                case "newsDetail":
                    return newsDetail(data, request.optString("id"));
                default:
                    return failure("Unknown request");
            }
        } catch (JSONException | IOException | ParseException | InterruptedException e) {
            return failure("Bad request: " + e.getMessage());
        }
    }

    /** The data file as it is now, so that an edit shows up in the next reply. */
    private JSONObject readData() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    private static String failure(String msg) {
        return "{\"isValid\":\"failed\",\"msg\":" + JSONObject.quote(msg) + "}";
    }

    private static String login(JSONObject data, String userid, String password)
            throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("userid").equals(userid)
                    && user.getString("password").equals(password)) {
                return new JSONObject().put("isValid", "success").put("msg", "Welcome " + userid)
                        .put("sessionId", UUID.randomUUID().toString()).toString();
            }
        }
        return failure("Wrong user id or password");
    }

    /** The data file's categories without the quote lists of their subcategories. */
    private static JSONArray categories(JSONObject data) throws JSONException {
        JSONArray categories = new JSONArray(data.getJSONArray("categories").toString());
        for (int i = 0; i < categories.length(); i++) {
            JSONArray subcategories = categories.getJSONObject(i).getJSONArray("subcategories");
            for (int j = 0; j < subcategories.length(); j++) {
                subcategories.getJSONObject(j).remove("quotes");
            }
        }
        return categories;
    }

    /** The quote ids of a category (all its subcategories') or of one subcategory. */
    private static List<String> quoteIds(JSONObject data, String id) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray subcategories = category.getJSONArray("subcategories");
            for (int j = 0; j < subcategories.length(); j++) {
                JSONObject subcategory = subcategories.getJSONObject(j);
                if (id.equals(category.getString("id")) || id.equals(subcategory.getString("id"))) {
                    JSONArray quotes = subcategory.getJSONArray("quotes");
                    for (int k = 0; k < quotes.length(); k++) {
                        ids.add(quotes.getString(k));
                    }
                }
            }
        }
        return ids;
    }

    private static List<JSONObject> rows(JSONObject data, List<String> ids) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray quotes = data.getJSONArray("quotes");
        for (String id : ids) {
            for (int i = 0; i < quotes.length(); i++) {
                if (quotes.getJSONObject(i).getString("id").equals(id)) {
                    rows.add(quotes.getJSONObject(i));
                }
            }
        }
        return rows;
    }

    /** Replies with the rows, which a later refresh compares against on this connection. */
    private static String send(List<JSONObject> rows, Map<String, JSONObject> sent) {
        sent.clear();
        for (JSONObject row : rows) {
            sent.put(row.optString("id"), row);
        }
        return new JSONArray(rows).toString();
    }

    /**
     * The cells of the sent rows that differ now, as "id,N=value" records joined by "\r\n\n". It
     * waits for a change a few seconds at most and then answers with nothing.
     */
    private String changes(JSONObject data, Map<String, JSONObject> sent)
            throws JSONException, IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + REFRESH_WAIT_MILLIS;
        while (true) {
            List<String> records = new ArrayList<>();
            for (JSONObject row : rows(data, new ArrayList<>(sent.keySet()))) {
                JSONObject old = sent.get(row.getString("id"));
                for (int n = 2; n < COLUMNS.length; n++) {
                    String value = row.optString(COLUMNS[n], null);
                    if (value != null && !value.equals(old.optString(COLUMNS[n], null))) {
                        records.add(row.getString("id") + "," + (n + 1) + "=" + value);
                    }
                }
                sent.put(row.getString("id"), row);
            }
            if (!records.isEmpty() || System.currentTimeMillis() >= deadline) {
                return String.join("\r\n\n", records);
            }
            Thread.sleep(250);
            data = readData();
        }
    }

    /** News items newer than the stamp ("null": all) whose heading holds the text, newest first. */
    private static String news(JSONObject data, String stamp, String text)
            throws JSONException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd hh:mm a", Locale.US);
        Date after = stamp.equals("null") ? null : format.parse(stamp);
        List<JSONObject> items = new ArrayList<>();
        Map<JSONObject, Date> times = new IdentityHashMap<>();
        JSONArray news = data.getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            Date time = format.parse(item.getString("time"));
            if ((after == null || time.after(after)) && (text == null || item.getString("heading")
                    .toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))) {
                JSONObject found = new JSONObject().put("id", item.getString("id"))
                        .put("heading", item.getString("heading")).put("time", item.getString("time"));
                items.add(found);
                times.put(found, time);
            }
        }
        items.sort(Comparator.comparing(times::get).reversed());
        return new JSONArray(items).toString();
    }

    private static String newsDetail(JSONObject data, String id) throws JSONException {
        JSONArray news = data.getJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            JSONObject item = news.getJSONObject(i);
            if (item.getString("id").equals(id)) {
                return new JSONObject().put("heading", item.getString("heading"))
                        .put("desc", item.getString("desc")).toString();
            }
        }
        return failure("No news item " + id);
    }
}
