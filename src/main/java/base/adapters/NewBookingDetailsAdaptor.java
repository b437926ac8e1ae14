/*
 * Shows a list of location fields as single text rows, each in upper case with the same icon drawn
 * to its left. A row is fully styled once when first built, with bold font, icon, padding and
 * black text; a recycled row only has its text replaced, since it keeps that styling.
 */
package base.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import base.CommonVariables;
import base.miscutilities.LocAndField;

import com.raldanix.kingscars.R;

import java.util.List;
import java.util.Locale;

public class NewBookingDetailsAdaptor extends ArrayAdapter<LocAndField> {
	/**
	 * Resource id of the icon drawn beside every row.
	 */
	private int mDrawable;

	public NewBookingDetailsAdaptor(Context context,
			List<LocAndField> objects,int Drawable) {
		super(context, android.R.layout.simple_list_item_1, objects);
		mDrawable = Drawable;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has font, icon and colour from its first build, so only the text
		// is refreshed.
		if (convertView != null) {
			TextView textView = (TextView) convertView;
			// Locale.US keeps casing the same on every device language, avoiding rules such as the
			// Turkish dotted i.
			textView.setText(getItem(position).getField().toUpperCase(Locale.US));
			return convertView;
		}
		Drawable mDrawable_temp = null;
		// From Lollipop on, getDrawable takes a theme, here null; older versions only offer the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mDrawable_temp=getContext().getResources().getDrawable(this.mDrawable, null);
		} else {
			mDrawable_temp=getContext().getResources().getDrawable(this.mDrawable);
		}
		TextView ret = (TextView) super.getView(position, convertView, parent);
		CommonVariables.setFont(getContext(), ret, CommonVariables.FontType.Bold);
		ret.setCompoundDrawablesWithIntrinsicBounds(mDrawable_temp, null, null, null);
		ret.setCompoundDrawablePadding((int) getContext().getResources().getDimension(R.dimen.drawable_padding));
		ret.setTextColor(Color.BLACK);
		ret.setText(getItem(position).getField().toUpperCase(Locale.US));
		return ret;
	}
}
