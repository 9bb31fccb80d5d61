/*
 * Puts each screen's layout inside a shared base layout and wires the navigation drawer to its
 * destinations. setContentView inflates the base and places the subclass layout into
 * content_frame, which also receives the equalizer fragment. initializeToolbar looks up the
 * toolbar, drawer and list in that base, so it must run after setContentView. A tap on a drawer
 * item closes the drawer and routes by position.
 */
package com.mellelio.india.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mellelio.india.R;

/**
 * Base of the browsing screens: wraps the screen's layout under a toolbar and a tab strip, and
 * holds the navigation drawer (Home, Favourites, Equalizer and the information pages).
 */
public class ActionBarCastActivity extends AppCompatActivity {

    // "show" extras of ActivityTermsOfUse, in the order of the info items that follow the first
    // three drawer items.
    private static final String[] INFO_PAGES = {"app_info", "features", "copy_right", "disclaimer", "source", "content"};

    /**
     * Set by initializeToolbar; item clicks use it to close the drawer before navigating.
     */
    private DrawerLayout mDrawerLayout;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        // Inflating with attachToRoot true adds the screen's layout straight into the base
        // layout's content frame.
        getLayoutInflater().inflate(layoutResID, findViewById(R.id.content_frame), true);
    }

    protected void initializeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                openDrawerItem(position);
            }
        });
    }

    /**
     * Positions 0 to 2 are fixed; from 3 on the position indexes INFO_PAGES, for example 4 gives
     * INFO_PAGES[1], "features". drawer_items must therefore hold at most nine entries, or the
     * index overruns the array.
     */
    private void openDrawerItem(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, ActivityLandingScreen.class));
                break;
            case 1:
                startActivity(new Intent(this, ActivityFavourite.class));
                break;
            case 2:
                // Shown over the current screen; back removes it.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, new FragmentEq())
                        .addToBackStack(null)
                        .commit();
                break;
            default:
                Intent intent = new Intent(this, ActivityTermsOfUse.class);
                // ActivityTermsOfUse reads this extra to choose which page to show.
                intent.putExtra("show", INFO_PAGES[position - 3]);
                startActivity(intent);
                break;
        }
    }

    protected void setToolbarVisibility(boolean visible) {
        // GONE also frees the toolbar's space in the layout, unlike INVISIBLE.
        findViewById(R.id.toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setTabLayoutVisibility(boolean visible) {
        findViewById(R.id.tab_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
