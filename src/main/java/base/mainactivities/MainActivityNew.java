package base.mainactivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import base.OnSetResult;
import base.adapters.CustomListAdapter;
import base.miscactivities.PickupDateTime;
import base.newui.HomeFragment;

import com.raldanix.kingscars.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * The main screen: a side drawer whose rows swap the main fragment in R.id.content_frame (Home,
 * Bookings, Favourites, Settings) or open the pickup time dialog. It also owns the Google API
 * client the fragments share.
 */
public class MainActivityNew extends FragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * Boolean extra set by BookingConfirmed; the activity then opens on the bookings list instead
     * of Home.
     */
    public static final String KEY_BOOKING_CONFIRMED = "bookingConfirmed";

    /**
     * Drawer row indices. The rows built in onCreate must stay in this order, because onItemClick,
     * showMainFragment and changeDateInAdapter index by these values.
     */
    public static final int POSITION_HOME = 0;
    public static final int POSITION_PICKUP_TIME = 1;
    public static final int POSITION_BOOKINGS = 2;
    public static final int POSITION_FAVOURITES = 3;
    public static final int POSITION_SETTINGS = 4;

    private static final String TAG_MAIN_FRAGMENT = "mainFragment";
    private static final String TAG_PICKUP_TIME = "pickupTime";
    /**
     * setMiles and getMiles share this preferences file. Renaming it loses any miles stored under
     * the old name.
     */
    private static final String PREFS_MILES = "milesPrefs";
    private static final String PICKUP_TIME_LABEL = "Pickup Time: ";
    private static final String PICKUP_TIME_ASAP = "Pickup Time: ASAP";

    private DrawerLayout mDrawerLayout;
    private CustomListAdapter mDrawerAdapter;
    private CustomListAdapter.CustomListAdapterModel[] mDrawerItems;
    private GoogleApiClient mGoogleClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The drawer adapter is built before any fragment view exists, because HomeFragment's
        // onCreateView writes the pickup time into its row.
        mDrawerItems = new CustomListAdapter.CustomListAdapterModel[] {
                createDrawerItem("Home", R.drawable.menu_home),
                createDrawerItem(PICKUP_TIME_ASAP, R.drawable.menu_time),
                createDrawerItem("Bookings", R.drawable.menu_bookings),
                createDrawerItem("Favourites", R.drawable.favourites),
                createDrawerItem("Settings", R.drawable.menu_settings) };
        mDrawerAdapter = new CustomListAdapter(this, mDrawerItems);
        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(mDrawerAdapter);
        drawerList.setOnItemClickListener(this);

        getGoogleClient();

        // After a recreation the fragment manager restores the main fragment itself.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(KEY_BOOKING_CONFIRMED, false)) {
                showMainFragment(POSITION_BOOKINGS);
            } else {
                showMainFragment(POSITION_HOME);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connected only between onStart and onStop, so the client is connected while the activity
        // is visible.
        getGoogleClient().connect();
    }

    @Override
    protected void onStop() {
        getGoogleClient().disconnect();
        super.onStop();
    }

    /**
     * The drawer's item listener. Position 1 opens the pickup time dialog; the others swap the main
     * fragment. Parent and view may be null, as SettingsActivity calls this with position 0 to
     * return Home.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        if (position == POSITION_PICKUP_TIME) {
            showPickupTime();
        } else {
            // A position other than 0 to 4 reaches the default branch of showMainFragment and
            // changes nothing.
            showMainFragment(position);
        }
    }

    /**
     * Opens the drawer when it is closed and closes it when it is open.
     */
    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * The client is built on first use, so fragments restored before onCreate finishes still get
     * one.
     */
    public GoogleApiClient getGoogleClient() {
        if (mGoogleClient == null) {
            mGoogleClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        }
        return mGoogleClient;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when no network is active, or when the active one is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * Opens Settings in redirect mode: it shows the user details form at once and, once a name is
     * saved, calls onItemClick with position 0 to return Home.
     */
    public void showUserDetailsPopUp() {
        SettingsActivity settings = new SettingsActivity();
        Bundle args = new Bundle();
        args.putBoolean(SettingsActivity.KEY_REDIRECTED, true);
        settings.setArguments(args);
        // This has no same-class check, so a Settings screen already in the frame is still
        // replaced by one that carries the redirect argument.
        replaceMainFragment(settings);
    }

    /**
     * Shows the pickup time in the drawer row: "Pickup Time: " and the text, or "Pickup Time: ASAP"
     * when the text is empty.
     */
    public void changeDateInAdapter(String text) {
        if (mDrawerItems == null) {
            return;
        }
        // Text of only spaces counts as empty. For example, "10:30" shows "Pickup Time: 10:30",
        // and "  " shows "Pickup Time: ASAP".
        if (text == null || text.trim().isEmpty()) {
            mDrawerItems[POSITION_PICKUP_TIME].itemname = PICKUP_TIME_ASAP;
        } else {
            mDrawerItems[POSITION_PICKUP_TIME].itemname = PICKUP_TIME_LABEL + text;
        }
        // The ListView picks up the changed row only after this notify.
        mDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the journey mileage in shared preferences; MilageFragment stores it and HomeFragment
     * sends it with the quote.
     */
    public static void setMiles(String key, String value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_MILES, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply() writes to disk later, but the in-memory value changes at once, so an immediate
        // getMiles already sees it.
        editor.apply();
    }

    /**
     * Returns the stored mileage, or "" when none was stored, so the quote request never carries
     * the text "null".
     */
    public static String getMiles(String key, Context context) {
        return context.getSharedPreferences(PREFS_MILES, Context.MODE_PRIVATE).getString(key, "");
    }

    private static CustomListAdapter.CustomListAdapterModel createDrawerItem(String name, int icon) {
        CustomListAdapter.CustomListAdapterModel model = new CustomListAdapter.CustomListAdapterModel();
        model.itemname = name;
        model.imgid = icon;
        return model;
    }

    /**
     * Shows the fragment of a drawer position in the content frame. Nothing changes when a
     * fragment of that kind is already there, so Home keeps its form.
     */
    private void showMainFragment(int position) {
        Fragment fragment;
        switch (position) {
            case POSITION_HOME:
                fragment = new HomeFragment();
                break;
            case POSITION_BOOKINGS:
                fragment = new BookingsActivity();
                break;
            case POSITION_FAVOURITES:
                fragment = new FavouritiesActivity();
                break;
            case POSITION_SETTINGS:
                fragment = new SettingsActivity();
                break;
            default:
                return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Exact class match. The new instance built above is simply dropped when the same screen
        // is already shown.
        if (current != null && current.getClass() == fragment.getClass()) {
            return;
        }
        replaceMainFragment(fragment);
    }

    private void replaceMainFragment(Fragment fragment) {
        // commit() is queued to run later on the main thread. Called after the state has been
        // saved, it throws IllegalStateException.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, TAG_MAIN_FRAGMENT).commit();
    }

    /**
     * Opens the pickup time dialog. Its date and time go to Home as "date/time"; Home is shown
     * first when another screen is in the content frame.
     */
    private void showPickupTime() {
        PickupDateTime dialog = new PickupDateTime();
        dialog.setOnSetResultListener(new OnSetResult() {
            @Override
            public void setResult(Intent intent) {
                String date = intent.getStringExtra(PickupDateTime.KEY_DATE);
                String time = intent.getStringExtra(PickupDateTime.KEY_TIME);
                FragmentManager manager = getSupportFragmentManager();
                if (!(manager.findFragmentById(R.id.content_frame) instanceof HomeFragment)) {
                    showMainFragment(POSITION_HOME);
                    // The commit above is only queued. Without running it now, the lookup below
                    // would still find the old screen, and the date would be lost.
                    manager.executePendingTransactions();
                }
                Fragment home = manager.findFragmentById(R.id.content_frame);
                if (home instanceof HomeFragment) {
                    ((HomeFragment) home).setDateTime(date + "/" + time);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), TAG_PICKUP_TIME);
    }
}
