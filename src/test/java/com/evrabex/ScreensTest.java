/*
 * Drives the app's screens under Robolectric and checks what each one shows, which screen each
 * menu item, button or intent opens, and what the settings screen writes to the "cqs" preferences
 * and to the shared Global object. Several tests go full circle: they change a setting, pause the
 * settings screen, check the stored value, then set up MarketActivity and check that Global holds
 * the value again. AsyncTasks started here run on the same single background thread as
 * ServerJobsTest, and tests that leave polling screens running pause them at the end.
 */
package com.evrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoro.global.Constants;
import com.obnoro.global.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void shareTheBackgroundThread() {
        // Routes every AsyncTask these screens start to ServerJobsTest's one background thread, so
        // their work runs in order with that class's requests.
        ShadowPausedAsyncTask.overrideExecutor(ServerJobsTest.BACKGROUND);
    }

    static SharedPreferences prefs() {
        // The preferences file the app reads and writes; ServerJobsTest reads it through this
        // method too.
        return RuntimeEnvironment.getApplication().getSharedPreferences("cqs", Context.MODE_PRIVATE);
    }

    private static String nextScreen(Activity activity) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the next
        // one; with nothing started it returns null and this call throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensLoginOrMarketsByTheLoginFlag() throws Exception {
        // With no "login" flag stored, the launcher must hand on to the login screen; the flag
        // written below switches the same launch to the markets screen.
        assertEquals(LoginActivity.class.getName(), StartApp.launch().getComponent().getClassName());

        prefs().edit().putBoolean("login", true).commit();
        assertEquals(MarketActivity.class.getName(), StartApp.launch().getComponent().getClassName());
    }

    @Test
    public void everyScreenOpensWithItsLayout() {
        Intent info = new Intent().putExtra("id", "11").putExtra("name", "Majors");
        // Each screen is paired by index with one view id from its layout; the two screens that
        // need an id and name get the same extras.
        ActivityController<?>[] screens = {
                Robolectric.buildActivity(LoginActivity.class).setup(),
                Robolectric.buildActivity(MarketActivity.class).setup(),
                Robolectric.buildActivity(MarketInfoActivity.class, info).setup(),
                Robolectric.buildActivity(NewsActivity.class).setup(),
                Robolectric.buildActivity(NewsDetailActivity.class, info).setup(),
                Robolectric.buildActivity(SettingsActivity.class).setup() };
        // Same order as screens: LoginActivity must hold passEdit, SettingsActivity must hold
        // watchLL, and so on.
        int[] views = { R.id.passEdit, R.id.categoryList, R.id.linearlayout_cname,
                R.id.et_news_search, R.id.detailsTV, R.id.watchLL };
        for (int i = 0; i < screens.length; i++) {
            Activity screen = (Activity) screens[i].get();
            assertNotNull(screen.getClass().getSimpleName(), screen.findViewById(views[i]));
        }
        // Index 2 is MarketInfoActivity, which must show the "Majors" name extra in its R.id.id
        // view.
        assertEquals("Majors", ((TextView) ((Activity) screens[2].get()).findViewById(R.id.id)).getText().toString());
        for (ActivityController<?> screen : screens) {
            screen.pause(); // ends the screens' request loops
        }
    }

    @Test
    public void menuAndButtonsOpenTheirScreens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // RoboMenu is Robolectric's in-memory Menu, so onCreateOptionsMenu can fill it and the
        // Settings item can be selected directly.
        Menu menu = new RoboMenu(login);
        assertTrue(login.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        login.onOptionsItemSelected(settings);
        assertEquals(SettingsActivity.class.getName(), nextScreen(login));

        SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The handler is called directly with a null View instead of through a click.
        set.change(null);
        Intent change = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), change.getComponent().getClassName());
        // The flags must equal CLEAR_TOP exactly, so the change-user intent may carry no other
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, change.getFlags());

        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        market.news(null);
        assertEquals(NewsActivity.class.getName(), nextScreen(market));
        market.set(null);
        assertEquals(SettingsActivity.class.getName(), nextScreen(market));
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
        news.get().market(null);
        assertEquals(MarketActivity.class.getName(), nextScreen(news.get()));
        news.pause(); // ends its polling
    }

    @Test
    public void loginFinishesOnAnExitIntent() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // newIntent delivers the intent through onNewIntent: exit false must leave the screen
        // running, exit true must make it finish.
        login.newIntent(new Intent().putExtra("exit", false));
        assertTrue(!login.get().isFinishing());
        login.newIntent(new Intent().putExtra("exit", true));
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void columnCheckboxWritesItsVisibility() {
        // Two columns in the ';'-separated "columns" string; the settings screen lists them in
        // that order, so row 1 is Bid and its first child is the CheckBox.
        prefs().edit().putString("columns", "LTrade;Bid;").commit();
        SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LinearLayout rows = set.findViewById(R.id.linearlayout_headeritem);
        CheckBox bid = (CheckBox) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        bid.performClick();
        // Unchecking Bid must store "BidVis" false and must not turn LTrade off.
        assertTrue(!prefs().getBoolean("BidVis", true));
        assertTrue(prefs().getBoolean("LTradeVis", true));
    }

    @Test
    public void eachColorButtonSetsOnlyItsColorAndRepaintsItsSwatch() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity set = controller.get();
        // buttons[i] opens the picker for the i-th color and swatches[i] shows that color; both
        // follow the order of colors().
        int[] buttons = { R.id.spn_defaultcolor, R.id.spn_positivecolor, R.id.spn_negitivecolor,
                R.id.spn_highlightcolor };
        int[] swatches = { R.id.btndefaultcolor, R.id.btnpositivecolor, R.id.btnnegativecolor,
                R.id.btnhighlightcolor };
        // The same colors in the same order as ColorPickerAdapter puts them in Global's list, so
        // grid position p must show palette[p].
        int[] palette = { Constants.BLACK, Constants.GREY, Constants.WHITE, Constants.BROWN,
                Constants.ORANGE, Constants.AMBER, Constants.YELLOW, Constants.GREEN,
                Constants.BLUE_GREY };
        for (int i = 0; i < buttons.length; i++) {
            // Snapshot of all four colors before the pick, so the check below proves that only
            // entry i changed.
            int[] before = colors();
            set.findViewById(buttons[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            GridView grid = dialog.findViewById(R.id.gridViewColors);
            assertEquals(palette.length, grid.getAdapter().getCount());
            for (int p = 0; p < palette.length; p++) {
                View swatch = grid.getAdapter().getView(p, null, grid);
                assertEquals(palette[p], ((ColorDrawable) swatch.getBackground()).getColor());
                assertEquals(255, swatch.getBackground().getAlpha()); // opaque, so it shows
            }
            // A different entry per button: default gets position 4 (ORANGE), positive 5 (AMBER),
            // negative 6 (YELLOW), highlight 7 (GREEN).
            int position = 4 + i;
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
            // Runs the main-thread work queued by the click, so the dialog's dismissal has
            // happened before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!dialog.isShowing());
            // Expected state: the snapshot with only entry i replaced by the picked color.
            before[i] = palette[position];
            assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(colors()));
            assertEquals(palette[position], ((ColorDrawable) set.findViewById(swatches[i]).getBackground()).getColor());
        }
        // The stored colors are read after pausing the settings screen: "dcolor" must hold ORANGE
        // (position 4) and "hcolor" GREEN (position 7).
        controller.pause();
        assertEquals(Constants.ORANGE, prefs().getInt("dcolor", 0));
        assertEquals(Constants.GREEN, prefs().getInt("hcolor", 0));
        // Clearing the default color in Global means the next check can pass only if
        // MarketActivity loads it again from the preferences.
        Global.M_GLOBAL.setDefaultColor(0);
        Robolectric.buildActivity(MarketActivity.class).setup();
        assertEquals(Constants.ORANGE, Global.M_GLOBAL.getDefaultColor());
        // Positive was set to position 5, AMBER.
        assertEquals(Constants.AMBER, Global.M_GLOBAL.getPositiveColor());
    }

    private static int[] colors() {
        // Default, positive, negative and highlight, the same order as buttons and swatches in the
        // color test.
        Global g = Global.M_GLOBAL;
        return new int[] { g.getDefaultColor(), g.getPositiveColor(), g.getNegativeColor(), g.getHighlightcolor() };
    }

    @Test
    public void fontDialogSetsTheFontNameAndTypefaceThatAreSaved() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity set = controller.get();
        set.findViewById(R.id.btn_fontstyle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView fonts = dialog.findViewById(R.id.listview_font);
        // Six fonts are listed, and row 3 must be named "Open Sans-Bold".
        assertEquals(6, fonts.getAdapter().getCount());
        View row = fonts.getAdapter().getView(3, null, fonts);
        assertEquals("Open Sans-Bold", ((TextView) row.findViewById(R.id.txt_fontname)).getText().toString());
        fonts.performItemClick(row, 3, 3);
        // The item click is handled through the main looper; idle runs it before Global and the
        // label button are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Open Sans-Bold", Global.M_GLOBAL.getTypefaceNameString());
        assertNotNull(Global.M_GLOBAL.getDefaultTypeface());
        Button label = set.findViewById(R.id.btn_fontstyletext);
        assertEquals("Open Sans-Bold", label.getText().toString());
        controller.pause();
        // After the pause the name is stored under "typestring", and a new MarketActivity must
        // rebuild both the name and a typeface from it.
        assertEquals("Open Sans-Bold", prefs().getString("typestring", null));
        Robolectric.buildActivity(MarketActivity.class).setup();
        assertNotNull(Global.M_GLOBAL.getDefaultTypeface());
        assertEquals("Open Sans-Bold", Global.M_GLOBAL.getTypefaceNameString());
    }

    @Test
    public void watchRowRemoveTakesThatEntryOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MarketActivity.addToWatch(context, "EURUSD", "EUR/USD");
        MarketActivity.addToWatch(context, "XAUUSD", "Gold");
        // Adding EURUSD a second time must not add a second entry, so the watch list shows two
        // rows.
        MarketActivity.addToWatch(context, "EURUSD", "EUR/USD");
        SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LinearLayout watch = set.findViewById(R.id.watchLL);
        assertEquals(2, watch.getChildCount());
        // Each watch row has its remove control at child 0 and its display name at child 1.
        ViewGroup first = (ViewGroup) watch.getChildAt(0);
        assertEquals("EUR/USD", ((TextView) first.getChildAt(1)).getText().toString());
        first.getChildAt(0).performClick();
        // Removing hides the row rather than detaching it, and rewrites "watch" as a JSON array of
        // the remaining id/subcategory pairs.
        assertEquals(View.GONE, first.getVisibility());
        assertEquals("[{\"id\":\"XAUUSD\",\"subcategory\":\"Gold\"}]", prefs().getString("watch", null));
    }

    /**
     * NATIVE graphics mode gives real text measurement, so measureText widths depend on the text
     * and the size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoFitTextViewShrinksItsTextToFitItsWidth() {
        AutoFitTextView view = new AutoFitTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 18 sp; size below reads it back in pixels, the unit AutoFitTextView works in.
        view.setTextSize(18);
        view.setMaxLines(1);
        float size = view.getTextSize();
        view.setText("Short");
        // 2000 px leaves room for "Short", so the size must stay unchanged.
        view.measure(MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        assertEquals(size, view.getTextSize(), 0);
        view.setText("A very long instrument name that cannot fit");
        // At 200 px the long name must shrink, and the shrunk text must measure no wider than 200.
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        assertTrue(view.getTextSize() < size);
        assertTrue(view.getPaint().measureText(view.getText().toString()) <= 200);
    }
}
