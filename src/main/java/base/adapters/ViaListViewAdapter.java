package base.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import base.miscutilities.AddressModel;

/**
 * The via points of a journey. A tap on a row offers to remove it; every addition through
 * addAddress and every removal tells the notifier, so the route can be redrawn.
 */
public class ViaListViewAdapter extends ArrayAdapter<AddressModel> implements View.OnClickListener {

    public interface OnListChangeNotifier {
        void onListChanged();
    }

    private OnListChangeNotifier mNotifier;

    /**
     * The resource is a row layout whose root is a TextView, for example
     * android.R.layout.simple_list_item_1.
     */
    public ViaListViewAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setNotifier(OnListChangeNotifier notifier) {
        // A null notifier turns the notifications off.
        mNotifier = notifier;
    }

    /**
     * Adds the via point and tells the notifier.
     */
    public void addAddress(AddressModel address) {
        add(address);
        // Runs after add, so the notifier sees the new item.
        notifyListChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses the row, and it throws when the root of the resource is
        // not a TextView.
        View row = super.getView(position, convertView, parent);
        AddressModel address = getItem(position);
        if (row instanceof TextView) {
            ((TextView) row).setText(address.toString());
        }
        // The row carries its address rather than its position, so a removal always takes the
        // address the row shows.
        row.setTag(address);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onClick(View v) {
        final AddressModel address = (AddressModel) v.getTag();
        if (address == null) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Remove via point?")
                .setMessage(address.toString())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ArrayAdapter.remove drops the first item equal to this address and
                        // refreshes the list view. The notifier runs afterwards, so it sees the
                        // shortened list.
                        remove(address);
                        notifyListChanged();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void notifyListChanged() {
        if (mNotifier != null) {
            mNotifier.onListChanged();
        }
    }

    /**
     * Joins the address lines 0 to getMaxAddressLineIndex() with ", ", skipping missing lines.
     * Returns "" for a null address or one without lines.
     */
    public static String getAddressAsString(Address address) {
        if (address == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // getMaxAddressLineIndex() is -1 when there are no lines, so the loop never runs. The
        // lines "1 High St", "" and "Town" give "1 High St, Town".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(line);
        }
        return builder.toString();
    }
}
