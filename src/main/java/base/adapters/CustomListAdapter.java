/*
 * Fills list rows from the mycustom_list layout, each showing a title and an icon taken from a
 * CustomListAdapterModel. A new layout is inflated only when no recycled view is passed in. The
 * title font is set again on each bind.
 */
package base.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldanix.kingscars.R;

public class CustomListAdapter extends ArrayAdapter<CustomListAdapter.CustomListAdapterModel> {
    public CustomListAdapter(Context context, CustomListAdapterModel[] model) {
        super(context, R.layout.mycustom_list, model);  }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.mycustom_list, parent, false);
        }
        TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

        // The typeface is loaded from assets on every getView call and applied to each row's
        // title, whether or not the row is recycled.
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "font/PT_Sans-Web-Bold.ttf");
        txtTitle.setTypeface(typeFace);
        txtTitle.setText(getItem(position).itemname);
        // imgid must be set to a drawable resource id, since a null Integer fails when it is
        // unboxed here.
        imageView.setImageResource(getItem(position).imgid);
        return rowView;
    }

    /**
     * Holds the data for one row: itemname becomes the title text and imgid the icon resource.
     */
    public static class CustomListAdapterModel {
        public String itemname;
        public Integer imgid;
    }
}
