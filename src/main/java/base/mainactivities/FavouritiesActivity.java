/*
 * Shows saved favourites on a two-page pager, with addresses on one page and bookings on the
 * other, and each page reads its list from the local database whenever its view is built. The host
 * fragment links two tab labels to the pager and keeps their selected state in step with the page.
 * The add button opens an address picker over the whole window. When the picker reports a result,
 * the address is written to the database and appended to the address page's adapter, which the
 * host reaches through a field the pager adapter keeps current. Tapping a row opens a dialog that
 * removes it from both the database and the list, or for a booking opens the review screen to view
 * or rebook it.
 */
package base.mainactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import base.CommonVariables;
import base.OnSetResult;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.LocAndField;
import base.newui.ReviewBooking;

import com.raldanix.kingscars.R;

import java.util.ArrayList;
import java.util.List;

public class FavouritiesActivity extends Fragment implements View.OnClickListener{

    /**
     * Maps pager positions to the two favourite pages. Any position other than 1 falls back to the
     * address page in both the title and the item lookup, so no position yields null.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(final FragmentManager fm) {
            super(fm);
            // Both pages are created once here and handed out by getItem. The adapter is built in
            // onCreateView, which means these fields point at the new instances on every view
            // rebuild, until instantiateItem hands back the page the pager really shows.
            mAddressFragment = new FavouriteAddressFragment();
            mBookingFragment = new FavouriteBookingFragment();
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, matching the only real cases, 0 and 1, in
            // getPageTitle and getItem.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            switch (position) {
                case 0:
                    return "Addresses";
                case 1:
                    return "Bookings";
                default:
                    return "Addresses";
            }
        }

        @Override
        public Fragment getItem(final int position) {
            switch (position) {
                case 0:
                    return mAddressFragment;
                case 1:
                    return mBookingFragment;
                default:
                    return mAddressFragment;
            }
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Pages restored from saved state come back here without getItem, so the host reaches
            // the address page that is shown, and its adapter, through this field.
            final Object page = super.instantiateItem(container, position);
            if (page instanceof FavouriteAddressFragment) {
                mAddressFragment = (FavouriteAddressFragment) page;
            }
            return page;
        }
    }

    /**
     * Set in onCreateView. onClick uses it to switch pages, so tab clicks depend on the view
     * having been created first.
     */
    private ViewPager mPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View ret = inflater.inflate(R.layout.favourities_activity,container,false);
        mPager = (ViewPager) ret.findViewById(R.id.pager);
        // The page fragments belong to this fragment's child manager, so they go with it.
        mPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // All four click targets share this fragment's onClick, which tells them apart by view id.
        ret.findViewById(R.id.btnAdd).setOnClickListener(this);
        ret.findViewById(R.id.menu_btn).setOnClickListener(this);
        ret.findViewById(R.id.txtTabFavouriteAddress).setOnClickListener(this);
        ret.findViewById(R.id.txtTabFavouriteBookings).setOnClickListener(this);
        // The tab selection state is kept by hand, so it must stay in step with setCurrentItem(0)
        // below, and the listener moves it when the user swipes.
        ret.findViewById(R.id.txtTabFavouriteAddress).setSelected(true);
        ret.findViewById(R.id.txtTabFavouriteBookings).setSelected(false);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                ret.findViewById(R.id.txtTabFavouriteAddress).setSelected(position == 0);
                ret.findViewById(R.id.txtTabFavouriteBookings).setSelected(position == 1);
            }
        });
        mPager.setCurrentItem(0,true);
        return  ret;
    }


    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one has
     * to stay public and empty.
     */
    public FavouritiesActivity() {
        super();
    }

    @Override
    public void onClick(View v) {
        // Opens the picker with two string arguments that the picker reads. It is added over the
        // whole window through this fragment's manager and put on the back stack, so Back closes
        // it.
        if(v.getId() == R.id.btnAdd){
            final NewBookingDetails newBooking = new NewBookingDetails();
            final Bundle extras = new Bundle();
            extras.putString("ShowFor","Pickup");
            extras.putString("ActivityString","Address");
            newBooking.setArguments(extras);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall,R.anim.fall_below,R.anim.fall,R.anim.fall_below)
                    .add(android.R.id.content, newBooking, null).addToBackStack(null)
                    .commit();
            // The listener is attached after commit. That still works because commit only
            // schedules the transaction on the main thread, so the picker has not started when the
            // listener is set.
            newBooking.setOnSetListener(new OnSetResult() {
                @Override
                public void setResult(Intent data) {
                    // The result intent carries the chosen address text, door number and
                    // coordinates as strings. The same four values go into the database row and
                    // into an in-memory LocAndField, so the list shows the new entry without
                    // reloading from the database.
                    final String address = data.getStringExtra("result");
                    final String door = data.getStringExtra("keyDoorNumber");
                    final String lat = data.getStringExtra("lat");
                    final String lon = data.getStringExtra("lon");
                    LocAndField field = new LocAndField();
                    field.setDoorNo(door);
                    field.setLat(lat);
                    field.setLon(lon);
                    field.setField(address);
                    DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
                    mDb.insertFavAdress(address,door,lat,lon);
                    // Adding to the ArrayAdapter redraws the address ListView at once. The adapter
                    // exists only after that page has built its view; before that, getAdapter
                    // returns null.
                    mAddressFragment.getAdapter().add(field);
                }
            });
        }
        else if(v.getId() == R.id.menu_btn){
            // Casts the host activity, so this fragment must be shown inside a MainActivityNew.
            final MainActivityNew main = (MainActivityNew) getActivity();
            main.toggleDrawer();
        }
        else if(v.getId() == R.id.txtTabFavouriteAddress){
            // A tab tap sets both labels by hand and then moves the pager. If the page actually
            // changes, the page listener sets the same states again.
            v.setSelected(true);
            getView().findViewById(R.id.txtTabFavouriteBookings).setSelected(false);
            mPager.setCurrentItem(0,true);
        }
        else if(v.getId() == R.id.txtTabFavouriteBookings){
            v.setSelected(true);
            getView().findViewById(R.id.txtTabFavouriteAddress).setSelected(false);
            mPager.setCurrentItem(1,true);
        }
    }

    /**
     * onClick reads mAddressFragment to reach the address list's adapter. mBookingFragment is only
     * handed to the pager.
     */
    private FavouriteAddressFragment mAddressFragment;
    private FavouriteBookingFragment mBookingFragment;

    /**
     * First pager page: a bare ListView over the favourite addresses. It is public and static so
     * the framework can re-create it from saved state, and it exposes its adapter so the host can
     * append new entries.
     */
    public static class FavouriteAddressFragment extends  Fragment{

        /**
         * Null until onCreateView runs, and replaced by a fresh adapter each time the view is
         * rebuilt.
         */
        private AddressListAdapter mAddresses;

        @Override
        public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
            final ListView addressList = new ListView(getActivity());
            final DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
            // The list is read again from the database on every view creation, so addresses added
            // while the page was gone appear when it returns.
            final ArrayList<LocAndField> fields = mDb.getFavAdress();
            mAddresses = new AddressListAdapter(getActivity(),R.layout.favourite_address_view,fields);
            addressList.setAdapter(mAddresses);
            return addressList;
        }

        public AddressListAdapter getAdapter(){
            return mAddresses;
        }

        /**
         * Shows each LocAndField by its field text. The base ArrayAdapter is given no text view
         * id, so the favourite_address_view layout must have a TextView at its root, which is also
         * why getView's cast holds.
         */
        public class AddressListAdapter extends ArrayAdapter<LocAndField>{

            public AddressListAdapter(final Context context, final int resource, final List<LocAndField> objects) {
                super(context, resource, objects);
            }

            @Override
            public View getView(final int position, @Nullable View convertView, final ViewGroup parent) {
            // Only new rows get the font and the click listener; recycled rows keep theirs and
            // just receive a new tag and text. For that reason the listener reads the position
            // from the tag instead of capturing it.
            if(convertView == null){
                TextView textView = (TextView) super.getView(position,convertView,parent);
                convertView = textView;
                CommonVariables.setFont(getActivity(),convertView, CommonVariables.FontType.Bold);
                // Example: a row first built for position 0 and later recycled for position 5 has
                // its tag reset to 5 in the else branch. A tap then removes item 5, not item 0.
                textView.setTag(position);
                textView.setText(getItem(position).getField());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Confirm")
                                .setMessage("Remove Item?")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
                                        // The position is read from the tag as it stands when OK
                                        // is pressed. The database row is deleted by its address
                                        // text, and then the matching entry is removed from the
                                        // adapter, which redraws the list.
                                        mDb.DeleteFavouriteADD(getItem((int) v.getTag()).getField());
                                        mAddresses.remove(getItem((int)v.getTag()));
                                    }
                                }).setNegativeButton("Cancel",null).show();

                    }
                });
            }
            else {
                convertView.setTag(position);
                ((TextView) convertView).setText(getItem(position).getField());
            }
                return convertView;
            }
        }

    }

    /**
     * The second pager page. It lists the favourite bookings read from the database when its view
     * is created. It sits in the host's child manager, so the screens it opens over the whole
     * window go through the activity's manager.
     */
    public static class FavouriteBookingFragment extends Fragment{

        /**
         * Used by the Remove choice to drop an entry from the list after its database row is
         * deleted.
         */
        private BookingsListAdapter mAdapter;
        @Nullable
        @Override
        public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
            final ListView bookingsList = new ListView(getActivity());
            final DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
            final ArrayList<BookingDetailsModel> bookings = mDb.getFavouriteBookings();
            mAdapter = new BookingsListAdapter(getActivity(),bookings);
            bookingsList.setAdapter(mAdapter);
            return bookingsList;
        }

        /**
         * Inflates favourites_booking_view for each row and fills in the car, the fare with a
         * pound sign, and the pickup and drop-off addresses. The adapter is also every row's click
         * listener and finds the booking through the position stored in the row's tag.
         */
        private class BookingsListAdapter extends ArrayAdapter<BookingDetailsModel> implements View.OnClickListener{

            public BookingsListAdapter(final Context context, final List<BookingDetailsModel> objects) {
                super(context, android.R.layout.simple_list_item_1, objects);
            }

            @Override
            public View getView(final int position, @Nullable View convertView, final ViewGroup parent) {
                if(convertView == null){
                    convertView = ((LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.favourites_booking_view,parent,false);
                    // A single listener, the adapter itself, serves every row. It is set only on
                    // new rows because recycled rows keep it.
                    convertView.setOnClickListener(this);
                }
                ((TextView)convertView.findViewById(R.id.txtCarName)).setText(getItem(position).getCar());
                // journey type 2 is a return journey
                if(getItem(position).getJournyType() == 2)
                    ((TextView)convertView.findViewById(R.id.txtFares)).setText("\u00A3" + getItem(position).getReturnFare());
                else
                    ((TextView)convertView.findViewById(R.id.txtFares)).setText("\u00A3" + getItem(position).getOneWayFare());
                ((TextView)convertView.findViewById(R.id.txtPickupAddress)).setText(getItem(position).getFromAddress());
                ((TextView)convertView.findViewById(R.id.txtDropoff)).setText(getItem(position).gettoAddress());
                // The tag is refreshed on every bind, recycled rows included, so onClick always
                // reads the position the row shows now.
                convertView.setTag(position);
                return convertView;
            }

            @Override
            public void onClick(final View v) {
                // The booking is looked up at click time. The dialog's which value indexes items:
                // 0 views the booking, 1 books again, 2 removes it.
                final int position = (int) v.getTag();
                final BookingDetailsModel model = getItem(position);
                final String[] items = {"View Booking","Book Again","Remove"};
                new AlertDialog.Builder(getActivity())
                        .setTitle("Confirm")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                switch (which){
                                    //View Booking
                                    case 0:
                                        // Passes the booking itself as a Serializable argument
                                        // with keyReviewOnly set to true. The review screen is
                                        // added over the whole window through the activity's
                                        // manager, on the back stack.
                                        final ReviewBooking review = new ReviewBooking();
                                        final Bundle args = new Bundle();
                                        args.putSerializable("keyReviewBundle",model);
                                        args.putBoolean("keyReviewOnly", true);
                                        review.setArguments(args);
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.fall,R.anim.fall_below,R.anim.fall,R.anim.fall_below)
                                                .add(android.R.id.content,review,null).addToBackStack(null).commit();
                                        break;
                                        //Book again
                                    case 1:
                                        // The screen and its argument bundle are created before
                                        // the branch, so the direct path and both inner chooser
                                        // options fill the same objects.
                                        final ReviewBooking bookagain = new ReviewBooking();
                                        final Bundle argsBook = new Bundle();
                                        // Only the hydeparkcars and churchillcars builds offer the
                                        // same-or-reverse chooser.
                                        if("hydeparkcars".equals(Client.APP) || "churchillcars".equals(Client.APP)){
                                        final String[] arr = {"Same Booking","Reverse Booking"};
                                        new AlertDialog.Builder(getActivity()).setTitle("Booking View")
                                                .setItems(arr, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                        switch (which){
                                                            case 0:
                                                                argsBook.putSerializable("keyReviewBundle",model);
                                                                argsBook.putBoolean("keyReviewOnly", false);
                                                                bookagain.setArguments(argsBook);
                                                                getActivity().getSupportFragmentManager().beginTransaction()
                                                                        .setCustomAnimations(R.anim.fall,R.anim.fall_below,R.anim.fall,R.anim.fall_below)
                                                                        .add(android.R.id.content,bookagain,null).addToBackStack(null).commit();
                                                                break;
                                                            case 1:
                                                                // Same as the first option, plus the ReverseBooking
                                                                // flag in the arguments.
                                                                argsBook.putBoolean("ReverseBooking",true);
                                                                argsBook.putSerializable("keyReviewBundle",model);
                                                                argsBook.putBoolean("keyReviewOnly", false);
                                                                bookagain.setArguments(argsBook);
                                                                getActivity().getSupportFragmentManager().beginTransaction()
                                                                        .setCustomAnimations(R.anim.fall,R.anim.fall_below,R.anim.fall,R.anim.fall_below)
                                                                        .add(android.R.id.content,bookagain,null).addToBackStack(null).commit();
                                                                break;
                                                        }
                                                    }
                                                }).show();
                                        }
                                        else {
                                        // Other builds go straight to the review screen with
                                        // keyReviewOnly false, the same as the Same Booking
                                        // option.
                                        argsBook.putSerializable("keyReviewBundle",model);
                                        argsBook.putBoolean("keyReviewOnly", false);
                                        bookagain.setArguments(argsBook);
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.fall,R.anim.fall_below,R.anim.fall,R.anim.fall_below)
                                                .add(android.R.id.content,bookagain,null).addToBackStack(null).commit();}
                                        break;
                                        //Remove booking
                                    case 2:
                                        // Deletes by reference number, then drops the booking from
                                        // the list. ArrayAdapter.remove finds the entry by equals,
                                        // and model is the very object taken from this adapter.
                                        final String refnumber = model.getRefrenceNo();
                                        final DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
                                        mDb.DeleteFavouriteBooking(refnumber);
                                        mAdapter.remove(model);
                                        break;
                                }
                            }
                        }).setNegativeButton("Cancel",null).show();
            }
        }

    }

}
