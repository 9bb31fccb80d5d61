/*
 * Robolectric tests that check the app's drawer navigation and its information pages. The first
 * test builds the landing, stations and favourites screens. On each one it checks the toolbar's
 * search and layout-switch items, then clicks all nine drawer positions and checks the activity
 * each click starts. The second test opens ActivityTermsOfUse once for each row of PAGES. It
 * checks the loaded asset URL, the asset file itself, the title, and that the home image finishes
 * the page. PAGES ties the drawer's later positions to the "show" extras, so both tests read the
 * same table.
 */
package com.mellelio.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellelio.india.ui.ActivityFavourite;
import com.mellelio.india.ui.ActivityLandingScreen;
import com.mellelio.india.ui.ActivityMediaBrowser;
import com.mellelio.india.ui.ActivityTermsOfUse;
import com.mellelio.india.ui.FragmentEq;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NavigationTest extends AppTest {

    /** The drawer's info items in order: "show" extra, asset, title. */
    private static final String[][] PAGES = {
            {"app_info", "app_info", "Application Release Information"},
            {"features", "features", "App Features"},
            {"copy_right", "copy_right", "Copy Rights"},
            {"disclaimer", "disclaimer", "Disclaimer"},
            {"source", "source_legal", "Legal Information Of Source Code"},
            {"content", "content_legal", "Legal Information Of Content Used"}};

    @Test
    public void eachScreenHasItsToolbarMenuAndADrawerToEveryPlace() {
        Intent language = new Intent(RuntimeEnvironment.getApplication(), ActivityMediaBrowser.class)
                .putExtra("mediaId", "__FM_BY_LANGUAGE__/Hindi");
        // setup() takes each activity through create, start and resume. The stations screen needs
        // a "mediaId" extra naming one language.
        AppCompatActivity[] screens = {Robolectric.buildActivity(ActivityLandingScreen.class).setup().get(),
                Robolectric.buildActivity(ActivityMediaBrowser.class, language).setup().get(),
                Robolectric.buildActivity(ActivityFavourite.class).setup().get()};
        for (AppCompatActivity screen : screens) {
            // Lets each screen's queued work run before its views are read.
            idleFor(100);
            Toolbar toolbar = screen.findViewById(R.id.toolbar);
            assertNotNull(screen.getSupportActionBar());
            assertNotNull(toolbar.getMenu().findItem(R.id.search));
            assertNotNull(toolbar.getMenu().findItem(R.id.menu_switch_layout));
            ListView drawer = screen.findViewById(R.id.drawer_list);
            // Positions 0 and 1 start the landing and favourites screens, and 2 swaps in the
            // equalizer fragment. Positions 3 to 8 open the PAGES rows in order; for example i = 5
            // maps to PAGES[2], "copy_right".
            for (int i = 0; i < 9; i++) {
                drawer.performItemClick(null, i, i);
                idleFor(100);
                // getNextStartedActivity removes the intent it returns, so each click is checked
                // on its own intent only.
                Intent next = shadowOf(screen).getNextStartedActivity();
                // The equalizer entry replaces the content frame in place and starts no activity.
                if (i == 2) {
                    assertNull(next);
                    assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentEq);
                    continue;
                }
                Class<?> target = i == 0 ? ActivityLandingScreen.class : i == 1 ? ActivityFavourite.class : ActivityTermsOfUse.class;
                assertEquals(target.getName(), next.getComponent().getClassName());
                // Only the info pages carry a "show" extra. For example i = 7 expects PAGES[4][0],
                // "source".
                assertEquals(i < 3 ? null : PAGES[i - 3][0], next.getStringExtra("show"));
            }
        }
    }

    @Test
    public void eachInfoPageShowsItsAssetWithItsTitleAndBackClosesIt() throws Exception {
        for (String[] page : PAGES) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTermsOfUse.class).putExtra("show", page[0]);
            ActivityTermsOfUse info = Robolectric.buildActivity(ActivityTermsOfUse.class, intent).setup().get();
            WebView web = info.findViewById(R.id.webView);
            // The URL is built from the asset column, not the "show" column. For "source" the file
            // is source_legal.html.
            assertEquals("file:///android_asset/html/" + page[1] + ".html", shadowOf(web).getLastLoadedUrl());
            // Opening the bundled asset throws if the file is missing, so the test fails even when
            // the URL matches.
            info.getAssets().open("html/" + page[1] + ".html").close();
            assertEquals(page[2], ((TextView) info.findViewById(R.id.title)).getText().toString());
            assertFalse(info.isFinishing());
            // The home image closes the page rather than starting a new screen.
            info.findViewById(R.id.img_home).performClick();
            assertTrue(info.isFinishing());
        }
    }
}
