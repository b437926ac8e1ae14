package base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.raldanix.kingscars.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Values and helpers shared by the screens: the client id, the fonts and the date formats.
 */
public class CommonVariables {

	public enum FontType { Bold, Regular }

	public static Integer clientid = BuildConfig.clientid;
	/**
	 * Starts from the same build value as clientid.
	 */
	public static Integer localid = BuildConfig.clientid;

	/**
	 * Sets the typeface when the view is a TextView (an EditText is one); any other view is left
	 * as it is. The font file is read from assets on each call.
	 */
	public static void setFont(Context context, View view, FontType type) {
		if (!(view instanceof TextView) || context == null)
			return;
		String asset = type == FontType.Regular ? "font/PT_Sans-Web-Regular.ttf"
				: "font/PT_Sans-Web-Bold.ttf";
		((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), asset));
	}

	/**
	 * 1 gives the time pattern, 2 (or any other value) the date pattern. The date holds no '/',
	 * because date and time are joined with '/' and split again.
	 */
	public static String getDateFormat(int type) {
		if (type == 1)
			return "HH:mm";
		return "dd-MM-yyyy";
	}

	public static String getFormattedDate(Calendar cal, int type) {
		// A new formatter is made on each call because SimpleDateFormat keeps state and is not
		// thread-safe. Locale.US keeps the digits ASCII. Type 1 at 9:05 gives "09:05". Any other
		// type gives a two-digit day and month and a four-digit year.
		SimpleDateFormat format = new SimpleDateFormat(getDateFormat(type), Locale.US);
		return format.format(cal.getTime());
	}
}
