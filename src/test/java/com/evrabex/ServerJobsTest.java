/*
 * Runs the app's activities against a local MarketServer on port 15050 built on a temporary copy
 * of stubs/market-data.json, and checks login, categories, the quote grid, the watch list, news
 * and connection close end to end. Tests edit that copy mid-run to change what the server replies,
 * and read the server's log of received messages to check what the app asked for. All AsyncTasks
 * go through BACKGROUND, one thread shared with ScreensTest, so requests run one after another;
 * tests wait for results with waitFor, which also runs the main looper. After each test every
 * opened screen is paused and the queue drained before the server stops.
 */
package com.evrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoro.global.Global;
import com.obnoro.services.ConnectTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.MarketServer;

/** The app's network jobs, through its activities and NetClient, against the server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /** As in the app's process, all AsyncTasks of all tests run one after another on one thread. */
    static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    /**
     * Per-test copy of the market data; edit() changes it, and the replies after the edit show the
     * change.
     */
    private File data;
    private MarketServer server;
    /**
     * Controllers of every screen opened through open(), paused in stopServer.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Routes this class's AsyncTasks to BACKGROUND as well.
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        data = File.createTempFile("market-data", ".json");
        Files.copy(new File("stubs/market-data.json").toPath(), data.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        server = new MarketServer(data, 15050).start();
        // The app's one client outlives a test; the next request connects to this server again.
        LoginActivity.client.close();
        // newList lives in the Global object across tests; clearing it lets news tests count only
        // the items fetched in this test.
        Global.M_GLOBAL.newList.clear();
    }

    @After
    public void stopServer() throws Exception {
        // Screens are paused first so they queue no new requests; the empty task then runs only
        // after every task queued before it, since the one thread runs tasks in order.
        for (ActivityController<?> controller : opened) {
            controller.pause();
        }
        BACKGROUND.submit(() -> { }).get(); // lets the requests in flight end
        // Stopped only after the queue is drained, so queued requests end before the server goes.
        server.stop();
        data.delete();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Records the controller so stopServer can pause the screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls for up to 40 seconds, checking the condition before each round: a 25 ms sleep lets
        // background replies arrive, then main-looper work due within 50 ms runs, where replies
        // reach the views; once time runs out the assertion fails with the name of what was
        // awaited.
        for (long end = System.currentTimeMillis() + 40000; !condition.getAsBoolean(); ) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Replaces each pair of texts in the data file in one write. */
    private void edit(String... fromTo) throws Exception {
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Pairs apply in order, each replacing every occurrence in the result of the pairs before
        // it; the contains check fails the test when a text to replace is absent from the data.
        for (int i = 0; i < fromTo.length; i += 2) {
            assertTrue(text.contains(fromTo[i]));
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        Files.write(data.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private LoginActivity login(String user, String pass) throws Exception {
        // opened as Change user opens it, so that a saved user does not log in by itself
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("auto-login", false));
        ((EditText) login.findViewById(R.id.userEdit)).setText(user);
        ((EditText) login.findViewById(R.id.passEdit)).setText(pass);
        // Calls the button handler directly; the request runs on BACKGROUND, so callers must
        // waitFor its result.
        login.login(null);
        return login;
    }

    @Test
    public void loginWithAGoodPairOpensMarketsAndAWrongPairStays() throws Exception {
        LoginActivity good = login("trader", "quotes2024");
        // peek leaves the intent queued, so the assertion below can still take it.
        waitFor("markets", () -> shadowOf(good).peekNextStartedActivity() != null);
        assertEquals(MarketActivity.class.getName(),
                shadowOf(good).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ScreensTest.prefs().getBoolean("login", false));
        assertEquals(36, ScreensTest.prefs().getString("sessionId", "").length());

        // The good login stored "login" true, so reading false with a default of true proves the
        // wrong pair wrote it false again; the screen must also stay open with both fields
        // enabled.
        LoginActivity wrong = login("trader", "guess");
        waitFor("the reply", () -> "Wrong user id or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertTrue(!wrong.isFinishing());
        assertTrue(wrong.findViewById(R.id.userEdit).isEnabled());
        assertTrue(wrong.findViewById(R.id.passEdit).isEnabled());
        assertTrue(!ScreensTest.prefs().getBoolean("login", true));
    }

    @Test
    public void theSavedUserLogsInByItselfUnlessAutoLoginIsOff() throws Exception {
        // Saved credentials for the screen to send on its own.
        ScreensTest.prefs().edit().putString("user", "trader").putString("pass", "quotes2024").commit();
        LoginActivity off = open(LoginActivity.class, new Intent().putExtra("auto-login", false));
        // With auto-login off, the saved pair is not even filled into the fields.
        assertEquals("", text(off.findViewById(R.id.userEdit)));
        assertEquals("", text(off.findViewById(R.id.passEdit)));

        // With no intent, auto-login stays on, so the saved pair is sent without a tap.
        LoginActivity auto = open(LoginActivity.class, null);
        waitFor("markets", () -> shadowOf(auto).peekNextStartedActivity() != null);
        assertEquals(MarketActivity.class.getName(),
                shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
        // requests run in order on one thread, so one from the first screen would be logged too
        assertEquals(1, server.log.stream().filter(line -> line.contains("\"lookingFor\":\"login\"")).count());
    }

    @Test
    public void withoutAServerLoginShowsANetworkingError() throws Exception {
        // With the server stopped the login request cannot connect, which must surface as the
        // networking toast.
        server.stop();
        login("trader", "quotes2024");
        waitFor("the error", () -> "Networking error!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void marketsListTheirCategoriesAndOpenTheirQuotes() throws Exception {
        MarketActivity market = open(MarketActivity.class, null);
        ListView list = market.findViewById(R.id.categoryList);
        // The adapter is set only when the reply arrives, hence the null check; three categories
        // are expected.
        waitFor("categories", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        String[] names = { "Watch", "Currencies", "Commodities" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getAdapter().getView(i, null, list).findViewById(R.id.category)));
        }
        // A new row for position 2 (Commodities), whose subcategory list is filled inline.
        View commodities = list.getAdapter().getView(2, null, list);
        LinearLayout subcategories = commodities.findViewById(R.id.subcategoryList);
        assertEquals(2, subcategories.getChildCount());
        assertEquals("Metals", text(subcategories.getChildAt(0).findViewById(R.id.subcategory)));

        // A subcategory click passes that subcategory's id and name (22, Energy); the category
        // header catrl passes the category's own (2, Commodities).
        subcategories.getChildAt(1).performClick();
        Intent energy = shadowOf(market).getNextStartedActivity();
        assertEquals(MarketInfoActivity.class.getName(), energy.getComponent().getClassName());
        assertEquals("22", energy.getStringExtra("id"));
        assertEquals("Energy", energy.getStringExtra("name"));
        commodities.findViewById(R.id.catrl).performClick();
        Intent category = shadowOf(market).getNextStartedActivity();
        assertEquals("2", category.getStringExtra("id"));
        assertEquals("Commodities", category.getStringExtra("name"));

        // within 24 hours the saved markets show, and showing them does not start the 24 hours again
        long fetched = System.currentTimeMillis() - 3600000;
        // One hour ago is inside the 24 hours, so the second screen must list the saved markets at
        // once, with no waitFor, and lastTime must keep its value.
        ScreensTest.prefs().edit().putLong("lastTime", fetched).commit();
        ListView again = open(MarketActivity.class, null).findViewById(R.id.categoryList);
        assertEquals(3, again.getAdapter().getCount());
        assertEquals(fetched, ScreensTest.prefs().getLong("lastTime", 0));
        // Only the first screen's category request reached the server.
        assertEquals(1, server.log.stream().filter(line -> line.contains("\"lookingFor\":\"category\"")).count());
    }

    /**
     * Rows arrive over the network, so the row count waited for is the sign that the snapshot has
     * been drawn.
     */
    private MarketInfoActivity openGrid(String id, String name, int rows) throws Exception {
        MarketInfoActivity grid = open(MarketInfoActivity.class,
                new Intent().putExtra("id", id).putExtra("name", name));
        LinearLayout cells = grid.findViewById(R.id.linearLl);
        waitFor(rows + " rows", () -> cells.getChildCount() == rows);
        return grid;
    }

    private static TextView cell(MarketInfoActivity grid, int row, int column) {
        // Rows are children of linearLl; a cell is either a TextView or a FrameLayout holding the
        // TextView at child 0, and the percent column also holds an arrow image at child 1.
        LinearLayout rowView = (LinearLayout) ((LinearLayout) grid.findViewById(R.id.linearLl)).getChildAt(row);
        View cell = rowView.getChildAt(column);
        return (TextView) (cell instanceof FrameLayout ? ((FrameLayout) cell).getChildAt(0) : cell);
    }

    @Test
    public void quoteGridShowsColumnsRowsColorsAndVolume() throws Exception {
        // With Ask hidden, the expected header list has no Ask column.
        ScreensTest.prefs().edit().putBoolean("AskVis", false).commit();
        Global.M_GLOBAL.setPositiveColor(0xff108010);
        Global.M_GLOBAL.setNegativeColor(0xff801010);
        Global.M_GLOBAL.setDefaultColor(0xffCCCCCC);
        MarketInfoActivity grid = openGrid("11", "Majors", 3);

        LinearLayout header = grid.findViewById(R.id.linearlayout_header);
        List<String> columns = new ArrayList<>();
        // The header's last child is left out of the column names.
        for (int i = 0; i < header.getChildCount() - 1; i++) {
            columns.add(text(header.getChildAt(i)));
        }
        assertEquals("[LTrade, Change, Bid, High, Low, Volume, Time, ChangeInP]", columns.toString());
        LinearLayout names = grid.findViewById(R.id.linearlayout_cname);
        assertEquals("GBP/USD", text(((ViewGroup) names.getChildAt(1)).getChildAt(1)));
        assertEquals("1.2712", text(cell(grid, 1, 0)));
        // Rows 0, 1 and 2 must be drawn in the positive, negative and default colors set above.
        assertEquals(0xff108010, cell(grid, 0, 0).getCurrentTextColor());
        assertEquals(0xff801010, cell(grid, 1, 0).getCurrentTextColor());
        assertEquals(0xffCCCCCC, cell(grid, 2, 0).getCurrentTextColor());
        assertEquals("Volume: 3070500.0", text(grid.findViewById(R.id.nameText)));
    }

    @Test
    public void aSecondSnapshotWithMoreRowsShowsThemAll() throws Exception {
        // The held task keeps BACKGROUND busy, so the screen's first request queues behind it;
        // after the release, the empty task returns only when that request has run, so the
        // three-row snapshot is in before the data gains a fourth symbol.
        CountDownLatch hold = new CountDownLatch(1);
        BACKGROUND.submit(() -> { hold.await(); return null; });
        MarketInfoActivity grid = open(MarketInfoActivity.class,
                new Intent().putExtra("id", "11").putExtra("name", "Majors"));
        hold.countDown();
        BACKGROUND.submit(() -> { }).get(); // the first snapshot has come, with 3 rows
        // Adds USDAED to the Majors symbols; only a later request can bring the fourth row.
        edit("\"USDJPY\"]", "\"USDJPY\", \"USDAED\"]");
        LinearLayout cells = grid.findViewById(R.id.linearLl);
        waitFor("4 rows", () -> cells.getChildCount() == 4);
        assertEquals("3.6728", text(cell(grid, 3, 0)));
    }

    @Test
    public void editedCellsAreHighlightedAndAChangedPercentGetsItsArrow() throws Exception {
        Global.M_GLOBAL.setHighlightcolor(0xffFF9900);
        MarketInfoActivity grid = openGrid("11", "Majors", 3);
        // The edit waits until the screen is refreshing, so the new values arrive through a
        // refresh and not the first snapshot.
        waitFor("a refresh request", () -> server.log.toString().contains("refreshw"));
        // Raises row 0's LTrade and turns a negative ChangeInP positive; the percent waited for
        // below is row 1, column 8.
        edit("\"LTrade\": \"1.0850\"", "\"LTrade\": \"1.0901\"",
                "\"ChangeInP\": \"-0.24\"", "\"ChangeInP\": \"0.35\"");
        waitFor("the new price", () -> text(cell(grid, 0, 0)).equals("1.0901"));
        // Only the changed cell gets the highlight background; column 1 of the same row has none.
        assertEquals(0xffFF9900, ((ColorDrawable) cell(grid, 0, 0).getBackground()).getColor());
        assertNull(cell(grid, 0, 1).getBackground());
        waitFor("the new percent", () -> text(cell(grid, 1, 8)).equals("0.35"));
        ImageView arrow = (ImageView) ((FrameLayout) ((ViewGroup) ((ViewGroup) grid
                .findViewById(R.id.linearLl)).getChildAt(1)).getChildAt(8)).getChildAt(1);
        // A percent going from -0.24 to 0.35 must show the platform's up arrow, checked by the
        // resource it was created from.
        assertEquals(android.R.drawable.arrow_up_float, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTappedNameJoinsTheWatchCategory() throws Exception {
        MarketInfoActivity grid = openGrid("21", "Metals", 2);
        ((ViewGroup) grid.findViewById(R.id.linearlayout_cname)).getChildAt(1).performClick();
        // Tapping the name in row 1 of Metals (Silver) must make it the only watch entry.
        assertEquals("[{\"id\":\"XAGUSD\",\"subcategory\":\"Silver\"}]", ScreensTest.prefs().getString("watch", null));

        // The id "watch" makes the grid ask for the watched codes: a wcategory request with
        // itemCount 1 and code1 XAGUSD must reach the server.
        MarketInfoActivity watch = openGrid("watch", "Watch", 1);
        assertTrue(server.log.toString().contains("\"lookingFor\":\"wcategory\",\"itemCount\":\"1\",\"code1\":\"XAGUSD\""));
        assertEquals("Silver", text(((ViewGroup) ((ViewGroup) watch.findViewById(R.id.linearlayout_cname))
                .getChildAt(0)).getChildAt(1)));
    }

    @Test
    public void newsListsSearchesAndOpensItsItems() throws Exception {
        NewsActivity news = open(NewsActivity.class, null);
        ListView list = news.findViewById(R.id.categoryList);
        waitFor("news", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Oil extends rally after supply cut", text(list.getAdapter().getView(2, null, list)
                .findViewById(R.id.heading)));

        EditText search = news.findViewById(R.id.et_news_search);
        shadowOf(news).setCurrentFocus(search); // the host hands focus to the field typed in
        // Text of only spaces counts as empty and is refused with a toast.
        search.setText("  ");
        news.search(null);
        assertEquals("Please enter search text...", ShadowToast.getTextOfLatestToast());
        search.setText("GOLD");
        news.search(null);
        // The list hides while the search runs and shows again when its reply arrives, which is
        // what waitFor watches for.
        assertEquals(View.GONE, list.getVisibility());
        waitFor("the search", () -> list.getVisibility() == View.VISIBLE);
        assertTrue(server.log.toString().contains("\"lookingFor\":\"newsSearch\",\"searchText\":\"GOLD\""));
        // the hits show in place of the news, which they do not join
        assertEquals(3, Global.M_GLOBAL.newList.size());
        assertEquals(1, list.getAdapter().getCount());
        View found = list.getAdapter().getView(0, null, list);
        assertEquals("Gold climbs on safe-haven demand", text(found.findViewById(R.id.heading)));

        // Position 0 of the hits must open n2, the id of the gold item shown, so positions index
        // the hits and not the full news.
        news.onItemClick(list, found, 0, 0);
        Intent detail = shadowOf(news).getNextStartedActivity();
        assertEquals("n2", detail.getStringExtra("id"));
        // The detail screen fetches the item by its id; the header fills in when the reply
        // arrives.
        NewsDetailActivity item = open(NewsDetailActivity.class, detail);
        waitFor("the item", () -> text(item.findViewById(R.id.headerTV)).length() > 0);
        assertEquals("Gold climbs on safe-haven demand", text(item.findViewById(R.id.headerTV)));
        assertTrue(text(item.findViewById(R.id.detailsTV)).startsWith("Gold rose"));
    }

    @Test
    @Config(qualifiers = "ja-rJP") // a language whose AM and PM are not the server's
    public void newsPollAsksForNewerItemsOnlyAndGoesOnAfterAPause() throws Exception {
        // Built here rather than with open() so the test can pause and resume it; it still joins
        // opened for the teardown pause.
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
        opened.add(news);
        ListView list = news.get().findViewById(R.id.categoryList);
        waitFor("news", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        news.pause();
        // Even after the pause a second poll reaches the server; its request must name a time
        // written with PM, as in the server's data, though the locale is Japanese.
        waitFor("the second poll", () -> server.log.toString().contains("14 02:05 PM"));
        // Waits until that poll's request has run on BACKGROUND.
        BACKGROUND.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle(); // its reply, which ends the poll
        assertEquals(3, Global.M_GLOBAL.newList.size()); // it asked for newer items only

        // Puts a newer item, n4, at the front of the news array.
        edit("\"news\": [", "\"news\": [{\"id\": \"n4\", \"time\": \"03/14 04:10 PM\", "
                + "\"heading\": \"Stocks close higher\", \"desc\": \"-\"},");
        // Resuming must start the poll again, and the new item must come first in Global's
        // newList.
        news.resume();
        waitFor("the new item", () -> list.getAdapter().getCount() == 4);
        assertEquals("n4", Global.M_GLOBAL.newList.get(0).get("id"));
    }

    @Test
    public void connectTaskReachesTheServerAndExitClosesTheConnection() throws Exception {
        // Runs ConnectTask on its own with a ping message; the server must log the message and
        // then a close.
        new ConnectTask().execute("{\"lookingFor\":\"ping\"}");
        waitFor("the message", () -> server.log.toString().contains("received: {\"lookingFor\":\"ping\"}"));
        waitFor("its close", () -> server.log.contains("closed"));

        MarketActivity market = open(MarketActivity.class, null);
        waitFor("categories", () -> server.log.toString().contains("\"lookingFor\":\"category\""));
        // Counts the closes so far, so the check below sees exactly one more, from exit.
        int closed = java.util.Collections.frequency(server.log, "closed");
        // exit must close the connection the screen's requests opened.
        market.exit(null);
        waitFor("the close", () -> java.util.Collections.frequency(server.log, "closed") == closed + 1);
        LoginActivity again = login("trader", "quotes2024"); // connects again after the close
        waitFor("markets", () -> shadowOf(again).peekNextStartedActivity() != null);
    }
}
