/*
 * Backs an expandable list of the user's bookings, where each group is a heading string and its
 * children are booking records, with group indexes 0, 1 and 2 handled as active, history and
 * future. Rows show pickup, drop-off, time, reference and a status coloured by its value, and
 * tapping a row opens a menu whose choices depend on the group. Menu actions open review or
 * tracking fragments over the host activity, copy a booking into local favourites, prefill a
 * rebooking for fifteen minutes from now, or run BookingStatusChangeTask to cancel through a SOAP
 * call or delete locally. When that task ends it calls RefreshDelegate.update so the host can
 * reload the lists, since the adapter never edits its own lists.
 */
package base.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.JobTracking;
import base.miscutilities.BookingDetailsModel;
import base.newui.ReviewBooking;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public class MainBookingsAdapter extends BaseExpandableListAdapter {

	/**
	 * These indexes must match the order of the heading list passed in: the click handler picks a
	 * menu by group index, not by heading text.
	 */
	private static final int ACTIVE = 0;
	private static final int HISTORY = 1;
	private static final int FUTURE = 2;

	private ArrayList<String> parentItems;
	/**
	 * One inner list per heading, at the same index, so childtems.get(g) holds the bookings shown
	 * under parentItems.get(g).
	 */
	private ArrayList<ArrayList<BookingDetailsModel>> childtems;
	private Context mContext;
	private RefreshDelegate mDelegate;
	
	
	/**
	 * Implemented by the host to reload bookings after a cancel or delete; the adapter itself
	 * never edits childtems.
	 */
	public interface RefreshDelegate{
		void update();
	}

	/**
	 * Both lists are required and must have equal sizes, otherwise group and child lookups would
	 * fall out of step; a null list throws NullPointerException and a size mismatch throws
	 * IllegalArgumentException.
	 */
	public MainBookingsAdapter(ArrayList<String> parents, ArrayList<ArrayList<BookingDetailsModel>> children,
			Context activity,RefreshDelegate delegate) {
		mContext = activity;
		this.parentItems = parents;
		mDelegate = delegate;
		if (parents == null || children == null)
			throw new NullPointerException();
		if (parents.size() != children.size())
			throw new IllegalArgumentException();
		this.childtems = children;
	}

	/**
	 * Binds one booking row. Fonts are set only when a row is first inflated, while text, status
	 * colour and click listener are set on every call because a recycled row still carries the
	 * values of the booking it showed before.
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ArrayList<BookingDetailsModel> child = childtems.get(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.main_booking_child, parent,false);
			CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_Address), CommonVariables.FontType.Bold);
			CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_drop), CommonVariables.FontType.Bold);
			CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_Time), CommonVariables.FontType.Bold);
			CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_Status), CommonVariables.FontType.Bold);
			CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_refNO), CommonVariables.FontType.Bold);
		}
		((TextView) convertView.findViewById(R.id.C_Address)).setText(child.get(
				childPosition).getFromAddress());
		((TextView) convertView.findViewById(R.id.C_drop)).setText(child.get(
				childPosition).gettoAddress());
		((TextView) convertView.findViewById(R.id.C_Time)).setText(child.get(
				childPosition).getPickUpDate()
				+ " "
				+ child.get(childPosition).getPickUpTime());
		((TextView) convertView.findViewById(R.id.C_Status)).setText(child
				.get(childPosition).getStatus());
		// Status is matched case-insensitively, so "Confirmed" lowers to "confirmed" and gets
		// green; onroute is yellow, cancelled red, arrived pink, and any other value the dark text
		// colour.
		if ((child.get(childPosition).getStatus().toLowerCase().equals("confirmed"))
				|| (child.get(childPosition).getStatus().toLowerCase().equals("completed"))) {

			((TextView) convertView.findViewById(R.id.C_Status))
					.setTextColor(ContextCompat.getColor(mContext,R.color.Green_textcolor));
		} else if (child.get(childPosition).getStatus().toLowerCase().equals("onroute")
				) {

			((TextView) convertView.findViewById(R.id.C_Status))
					.setTextColor(ContextCompat.getColor(mContext,R.color.Yellow_textcolor));
		} else if (child.get(childPosition).getStatus().toLowerCase().equals("cancelled")) {
			((TextView) convertView.findViewById(R.id.C_Status))
					.setTextColor(ContextCompat.getColor(mContext,R.color.red_textcolor));
		} else if (child.get(childPosition).getStatus().toLowerCase().equals("arrived")) {
			((TextView) convertView.findViewById(R.id.C_Status))
					.setTextColor(ContextCompat.getColor(mContext,R.color.pink_textcolor));
		} else {
			((TextView) convertView.findViewById(R.id.C_Status))
					.setTextColor(ContextCompat.getColor(mContext,R.color.txt_dark));
		}
		((TextView) convertView.findViewById(R.id.C_refNO)).setText(child
				.get(childPosition).getRefrenceNo());
		// The listener is replaced on each bind so it captures this row's current group and child
		// positions rather than those of an earlier booking.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (groupPosition) {
				case ACTIVE:
				case FUTURE:
					ShowDialog(childPosition, groupPosition);
					break;
				// History rows get a menu with delete and book-again in place of cancel and
				// tracking; after showing it, control falls into default, which only breaks.
				case HISTORY:
					ShowDialogHistory(childPosition);
				default:
					break;
				}

			}
		});
		return convertView;
	}

	/**
	 * BookingType is the group index, used to pick the child list; the menu positions 0 to 3 match
	 * the order of arr.
	 */
	private void ShowDialog(final int pos, final int BookingType) {
		final ArrayList<BookingDetailsModel> child = childtems.get(BookingType);
		final String ref = child.get(pos).getRefrenceNo();
		String[] arr = { "View Booking", "Cancel Booking",
				"Add To Favourites", "Tracking" };
		new AlertDialog.Builder(mContext)
				.setTitle("Booking View")
				.setItems(arr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Opened read-only (keyReviewOnly true) over the whole screen content
							// and added to the back stack so Back closes it; nothing opens if the
							// context is not a FragmentActivity.
							ReviewBooking booking = new ReviewBooking();
							Bundle args = new Bundle();
							args.putBoolean("keyReviewOnly", true);
							args.putSerializable("keyReviewBundle", child
									.get(pos));
							booking.setArguments(args);
							if(mContext instanceof FragmentActivity){
								((FragmentActivity)mContext).getSupportFragmentManager()
										.beginTransaction().setCustomAnimations(R.anim.fall,R.anim.fall_below,
												R.anim.fall,R.anim.fall_below)
										.add(android.R.id.content, booking, null)
										.addToBackStack(null).commit();
							}
							break;
						case 1:
							// Cancelling needs a second confirmation; only Yes starts the task,
							// with the pair {CANCEL, reference}.
							new AlertDialog.Builder(mContext)
									.setTitle("Confirm")
									.setMessage(
											"Are you sure you want to cancel this booking??")
									.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new BookingStatusChangeTask().execute(new String[][]{{BookingStatusChangeTask.TASK_CANCEL,ref}});
											
										}
									})
									.setNegativeButton("No", null)
									.show();
							break;
						case 2:
							// Copies the booking into the local favourites table, filling the
							// remaining columns with blanks and a Waiting status; the journey type
							// is turned into text by appending it to an empty string.
							BookingDetailsModel fav = child.get(pos);
							DatabaseOperations mDatabaseOperations = new DatabaseOperations(
									new DatabaseHelper(mContext));
							mDatabaseOperations.insertFavourites(fav
									.getRefrenceNo(), "", "", "", "", ""
									+ fav.getJournyType(), fav
									.getFromAddressDoorNO(), fav
									.gettoAddressDoorNO(), fav
									.getFromAddressFlightNo(), fav
									.getFromAddressCommingFrom(), fav
									.getFromAddress(), fav.gettoAddress(),
									fav.getCusomerName(), fav.getCusomerMobile(),
									fav.getCusomerPhone(),fav.getCar() , "", "Waiting",
									fav.getOneWayFare(), fav.getReturnFare(), fav
									.getFromAddressType(), fav
									.gettoAddressType(),fav.getDropLat(),fav.getDropLon(),
									fav.getPickupLat(), fav.getPickupLon(),fav.getViaPoints(),"");
							Toast.makeText(mContext, "Booking added to favourites", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							// Tracking receives the same booking under the same key as the review
							// screen.
							JobTracking tracking = new JobTracking();
							Bundle trackArgs = new Bundle();
							trackArgs.putSerializable("keyReviewBundle", child
									.get(pos));
							tracking.setArguments(trackArgs);
							if(mContext instanceof FragmentActivity){
								((FragmentActivity)mContext).getSupportFragmentManager()
										.beginTransaction().setCustomAnimations(R.anim.fall,R.anim.fall_below,
												R.anim.fall,R.anim.fall_below)
										.add(android.R.id.content, tracking, null)
										.addToBackStack(null).commit();
							}
							break;
						default:
							break;
						}		

					}
				}) .setNegativeButton("Cancel", null)
				.show();
	}

	/**
	 * Works only on the history list; the menu positions 0 to 3 match the order of arr.
	 */
	private void ShowDialogHistory(final int pos) {
		final ArrayList<BookingDetailsModel> child = childtems.get(HISTORY);
		final String ref = child.get(pos).getRefrenceNo();
		String[] arr = { "View Booking", "Delete Booking",
				"Add To Favourites", "Book Again" };
		new AlertDialog.Builder(mContext)
				.setTitle("Booking View")
				.setItems(arr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							ReviewBooking booking = new ReviewBooking();
							Bundle args = new Bundle();
							args.putBoolean("keyReviewOnly", true);
							args.putSerializable("keyReviewBundle", child
									.get(pos));
							booking.setArguments(args);
							if(mContext instanceof FragmentActivity){
								((FragmentActivity)mContext).getSupportFragmentManager()
										.beginTransaction().setCustomAnimations(R.anim.fall,R.anim.fall_below,
												R.anim.fall,R.anim.fall_below)
										.add(android.R.id.content, booking, null)
										.addToBackStack(null).commit();
							}
							break;
						case 1:
							// Delete needs no confirmation and, in the task, only removes the
							// local row; no server call is made.
							new BookingStatusChangeTask().execute(new String[][]{{BookingStatusChangeTask.TASK_DELETE,ref}});
							break;
						case 2:
							BookingDetailsModel fav = child.get(pos);
							DatabaseOperations mDatabaseOperations = new DatabaseOperations(
									new DatabaseHelper(mContext));
							mDatabaseOperations.insertFavourites(fav
									.getRefrenceNo(), "", "", "", "", ""
									+ fav.getJournyType(), fav
									.getFromAddressDoorNO(), fav
									.gettoAddressDoorNO(), fav
									.getFromAddressFlightNo(), fav
									.getFromAddressCommingFrom(), fav
									.getFromAddress(), fav.gettoAddress(),
									fav.getCusomerName(), fav.getCusomerMobile(),
									fav.getCusomerPhone(),fav.getCar() , "", "Waiting",
									fav.getOneWayFare(), fav.getReturnFare(), fav
									.getFromAddressType(), fav
									.gettoAddressType(),fav.getDropLat(),fav.getDropLon(),
									fav.getPickupLat(), fav.getPickupLon(),fav.getViaPoints(),"");
							Toast.makeText(mContext, "Booking added to favourites", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							// Both comparisons are between differing literals, so the negated test
							// is true and the direct rebooking below runs.
							if (!("alphataxi".equals("betataxi") || "alphataxi".equals("gammataxi"))) {
								// A copy is made so the history record shown in the list keeps its
								// own dates and status.
								BookingDetailsModel again = new BookingDetailsModel(child.get(pos));
								again.setReturnTime("");
								again.setReturnDate("");
								Calendar timeNow = Calendar.getInstance();
								// The new pickup is fifteen minutes from now; the date is
								// formatted with code 2 and the time with code 1.
								timeNow.add(Calendar.MINUTE,15);
								again.setPickUpDate(CommonVariables.getFormattedDate(timeNow,2));
								again.setPickUpTime(CommonVariables.getFormattedDate(timeNow,1));
								again.setStatus("Waiting");
								ReviewBooking bookAgain = new ReviewBooking();
								Bundle argsAgain = new Bundle();
								argsAgain.putSerializable("keyReviewBundle",again);
								// keyReviewOnly false opens the review screen for editing and
								// submitting; the entry is pushed under the back-stack name
								// "homeStack".
								argsAgain.putBoolean("keyReviewOnly", false);
								bookAgain.setArguments(argsAgain);
								if(mContext instanceof FragmentActivity){
									((FragmentActivity)mContext).getSupportFragmentManager()
											.beginTransaction().setCustomAnimations(R.anim.fall,R.anim.fall_below,
													R.anim.fall,R.anim.fall_below)
											.add(android.R.id.content, bookAgain, null)
											.addToBackStack("homeStack").commit();
								}
							} else {

								String[] arr = { "Same Booking",
										"Reverse Booking" };
								new AlertDialog.Builder(mContext)
										.setTitle("Booking View")
										.setItems(
												arr,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														BookingDetailsModel again = new BookingDetailsModel(child.get(pos));
														ReviewBooking bookAgain = new ReviewBooking();
														Bundle argsAgain = new Bundle();

														switch (which) {
														case 0: {
															again.
																	setReturnTime("");
															again.setReturnDate("");
															Calendar timeNow = Calendar.getInstance();
															timeNow.add(Calendar.MINUTE,15);
															again.setPickUpDate(CommonVariables.getFormattedDate(timeNow,2));
															again.setPickUpTime(CommonVariables.getFormattedDate(timeNow,1));
															again.setStatus("Waiting");

															argsAgain.putSerializable("keyReviewBundle",
																	again);
															argsAgain.putBoolean(
																	"keyReviewOnly",
																	false);

															bookAgain.setArguments(argsAgain);
															if(mContext instanceof FragmentActivity){
																((FragmentActivity)mContext).getSupportFragmentManager()
																		.beginTransaction().setCustomAnimations(R.anim.fall,R.anim.fall_below,
																				R.anim.fall,R.anim.fall_below)
																		.add(android.R.id.content, bookAgain, null)
																		.addToBackStack("homeStack").commit();
															}
															
															break;
														}
														case 1: {

															// The reverse choice differs from the same-booking
															// choice only by this ReverseBooking flag; the dates
															// and status are reset the same way.
															argsAgain.putBoolean("ReverseBooking", true);
															again.setReturnTime("");
															again.setReturnDate("");
															Calendar timeNow = Calendar.getInstance();
															timeNow.add(Calendar.MINUTE,15);
															again.setPickUpDate(CommonVariables.getFormattedDate(timeNow,2));
															again.setPickUpTime(CommonVariables.getFormattedDate(timeNow,1));
															again.setStatus("Waiting");

															argsAgain.putSerializable("keyReviewBundle",
																	again);
															argsAgain.putBoolean(
																	"keyReviewOnly",
																	false);

															bookAgain.setArguments(argsAgain);
															if(mContext instanceof FragmentActivity){
																((FragmentActivity)mContext).getSupportFragmentManager()
																		.beginTransaction().setCustomAnimations(R.anim.fall,R.anim.fall_below,
																				R.anim.fall,R.anim.fall_below)
																		.add(android.R.id.content, bookAgain, null)
																		.addToBackStack("homeStack").commit();
															}
															
															break;
														}
														default:
															break;
														}
													}
												}).show();

							}
							break;

						default:
							break;
						}

					}

				}).show();
	}

	/**
	 * The group view is the inflated layout itself used as a TextView, so the heading text is set
	 * on it directly.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.main_booking_parent,
					parent, false);
			CommonVariables.setFont(mContext, convertView, CommonVariables.FontType.Bold);
		}
		((TextView) convertView).setText(parentItems.get(groupPosition));
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return childtems.get(groupPosition).size();
	}

	/**
	 * Groups return null and ids 0, so callers must read headings from the list passed in, not
	 * through getGroup.
	 */
	public Object getGroup(int groupPosition) {
		return null;
	}

	public int getGroupCount() {
		return parentItems.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returning false keeps the list's own child selection off; taps are handled by the listener
	 * set on each row instead.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public BookingDetailsModel getChild(int groupPosition, int childPosition) {
		try {
			return childtems.get(groupPosition).get(childPosition);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}
	
	

	/**
	 * Takes one array {action, reference}, where the action is TASK_DELETE or TASK_CANCEL; dialogs
	 * and the refresh run on the UI thread, the database and network work in doInBackground.
	 */
	private class BookingStatusChangeTask extends AsyncTask<String[],Void,Void>{

		public static final String TASK_DELETE = "DELETE";
		public static final String TASK_CANCEL = "CANCEL";
		private ProgressDialog mProgressDialog;
		private static final String RESPONSE_SUCCESS = "success";
		private static final String HASH_KEY = "HASH_KEY_PLACEHOLDER";
		private String METHOD_NAME = "CancelBooking";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing the dialog is guarded so a context that cannot host a dialog does not stop
			// the task; onPostExecute dismisses it only if it was created.
			try{
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setTitle("Cancelling");
				mProgressDialog.setMessage("Please Wait...");
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
			}
			// The refresh runs whatever the outcome, so the host reloads the list after success
			// and after failure alike.
			if(mDelegate != null){
				mDelegate.update();
			}
		}
		
		@Override
		protected Void doInBackground(String[]... params) {
			// Only the first array is read; further arrays passed to execute are ignored.
			final String[] task = params[0];
			String response = null;
			// The third comparison is true, so the method name is always replaced with
			// CancelBookingApp before any request.
			if("alphataxi".equals("betataxi") || "alphataxi".equals("gammataxi") || "alphataxi".equals("alphataxi"))
				METHOD_NAME = "CancelBookingApp";
			
			if(task != null){
				DatabaseOperations mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(mContext));
				if(task[0].equals(TASK_DELETE)){
					 mDatabaseOperations.DeleteBooking(task[1]);
				}else if(task[0].equals(TASK_CANCEL)){
					
					try {
						if("alphataxi".equals("betataxi") || "alphataxi".equals("gammataxi") || "alphataxi".equals("alphataxi") ){
							// Sends the client id, the reference, a value formed by joining the
							// client id, the reference and HASH_KEY as text, and the posting
							// platform.
							response = new SoapHelper.Builder(2)
						 	.setMethodName(METHOD_NAME, true)
							.addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
							.addProperty("refNo", task[1],PropertyInfo.STRING_CLASS)
							.addProperty("uniqueValue", CommonVariables.localid+task[1]+HASH_KEY,PropertyInfo.STRING_CLASS)
							.addProperty("postedFrom", "android",PropertyInfo.STRING_CLASS)
							.getResponse();
						}else{
							response = new SoapHelper.Builder(2)
						 	.setMethodName(METHOD_NAME, true)
							.addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
							.addProperty("refNo", task[1],PropertyInfo.STRING_CLASS)
							.addProperty("hashKey", CommonVariables.localid+task[1]+HASH_KEY,PropertyInfo.STRING_CLASS)
							.getResponse();
						}
					
						// Only a reply equal to "success", ignoring case, counts as cancelled;
						// then the local row's status becomes Cancelled so the refreshed list
						// shows it.
						if (response != null && response.equalsIgnoreCase(RESPONSE_SUCCESS)) {
					
							try{
								// If the local update fails after the server accepted the cancel,
								// the user still sees the failure message.
								mDatabaseOperations.UpdateBookingStatus("Cancelled", task[1]);
							}catch(Exception e){
								((FragmentActivity)mContext).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(mContext, "Unable to cancel booking now, try again later.", Toast.LENGTH_LONG).show();
									}
								});
								
							}
					
						}else{
							try{
								((FragmentActivity)mContext).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(mContext, "Unable to cancel booking now, try again later.", Toast.LENGTH_LONG).show();
									}
								});
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}
					} catch (IOException | XmlPullParserException | NullPointerException e) {
						e.printStackTrace();
						((FragmentActivity)mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mContext, "Unable to cancel booking now, try again later.", Toast.LENGTH_LONG).show();
							}
						});
					}
					}
			
			}
			return null;
		}
	}
}
