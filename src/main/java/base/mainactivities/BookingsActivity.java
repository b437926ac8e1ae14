/*
 * Shows the user's bookings from a local database in an expandable list grouped as Active, History
 * and Future, and keeps their statuses current by polling a SOAP status service. onCreateView
 * picks the remote method from Client.APP, wires the two buttons and posts run(). run() redraws
 * the list, starts a background status loop and reschedules itself while isRunning is set. Each
 * loop asks the service about every active booking, writes the returned status (and, for two apps,
 * a changed fare) to the database, then posts a redraw to the UI thread. A fare change is held in
 * shared fields until the user acknowledges it in an alert.
 */
package base.mainactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import base.CommonVariables;
import base.adapters.MainBookingsAdapter;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.BookingDetailsModel;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The fragment is its own click listener and its own polling task, so `this` is what gets posted
 * to a Handler for each poll.
 */
public class BookingsActivity extends Fragment implements View.OnClickListener,
		Runnable {
	private ExpandableListView expandableList;
	private MainBookingsAdapter mAdapter;
	private DatabaseOperations mDatabaseOperations;
	/**
	 * Static, so it is shared by every instance; it is reassigned on each onCreateView before any
	 * loop reads it.
	 */
	private static String METHOD_NAME;
	/**
	 * Set in onCreateView and cleared in onDestroy; run() checks it before posting the next poll.
	 */
	private boolean isRunning;
	/**
	 * Holds the four JSON values in a fixed order: BookingStatus, Fares, DriverStatus, Listener,
	 * read back by index 0 to 2 in the loops.
	 */
	List<String> listmessang;
	/**
	 * Written per booking by the price-aware loops; 1 selects the one-way fare and any other value
	 * the return fare.
	 */
	private int journyType;
	/**
	 * fares_old, fares_updated and refNo_updated describe the one pending fare change shown in the
	 * alert and are cleared together by its OK button; refNo_current, fares_current and
	 * fares_compare are per-booking working values.
	 */
	private String fares_old, refNo_current, fares_current, fares_updated, refNo_updated, fares_compare;
	/**
	 * While fares_changed is true no further fare difference is recorded or written to the
	 * database, so a second changed booking waits until OK is pressed.
	 */
	private boolean fares_changed, fares_alert_shown;
	/** Runs the status loops one at a time, as they share the fields above. */
	private final ExecutorService mStatusExecutor = Executors.newSingleThreadExecutor();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.bookings_activity, container,
				false);
		// The same three app names are checked again in onClick and run() to choose the
		// price-aware loops.
		if ("hydeparkcars".equals(Client.APP) ||
		"churchillcars".equals(Client.APP) || ("simplycabs".equals(Client.APP))) {
			METHOD_NAME = "GetStatusWithPrice";
		} else {
			METHOD_NAME = "GetStatus";
		}
			
    
		try {
			ret.findViewById(R.id.menu_btn).setOnClickListener(this);
			ret.findViewById(R.id.btnRefresh).setOnClickListener(this);
			mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(
					getActivity()));
			isRunning = true;
			// Posting instead of calling run() directly defers the first refresh until this method
			// has returned, because refresh uses getView(), which is only set after onCreateView
			// returns.
			new Handler().post(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Rebuilds the whole adapter from the database on every call; the group order here must match
	 * the order of `children` and the indices passed to expandGroup.
	 */
	private void refresh(View ret) {
		try {

			expandableList = (ExpandableListView) ret
					.findViewById(R.id.expandableListView1);

			ArrayList<String> parents = new ArrayList<String>();
			parents.add("Active");
			parents.add("History");
			parents.add("Future");

			ArrayList<ArrayList<BookingDetailsModel>> children = new ArrayList<ArrayList<BookingDetailsModel>>();
			ArrayList<BookingDetailsModel> active = mDatabaseOperations
					.getActiveBookings();

			// Active bookings whose pickup is more than one day away go to Future, the rest to
			// Active.
			ArrayList<BookingDetailsModel> now = new ArrayList<BookingDetailsModel>(), future = new ArrayList<BookingDetailsModel>();
			for (int i = 0; i < active.size(); i++) {
				if (DaysBetween(active.get(i).getPickUpDate()) > 0) {
					future.add(active.get(i));
				} else {
					now.add(active.get(i));
				}
			}
			ArrayList<BookingDetailsModel> history = mDatabaseOperations
					.getHistoryBookings();
			children.add(now);
			children.add(history);
			children.add(future);

			// The delegate lets the adapter ask for the list to be rebuilt after it changes a
			// booking.
			mAdapter = new MainBookingsAdapter(parents, children,
					getActivity(), new MainBookingsAdapter.RefreshDelegate() {
						@Override
						public void update() {
							refresh(getView());
						}
					});
			expandableList.setAdapter(mAdapter);
			// Active is expanded if it has entries, otherwise History; Future is never expanded
			// automatically.
			if (now.size() > 0) {
				expandableList.expandGroup(0);
			} else if (history.size() > 0) {
				expandableList.expandGroup(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 when the pickup time is later than now plus one day, else 0, and also 0 when
	 * parsing fails. Example: at 10:00, a pickup at 09:00 tomorrow gives 0 (Active), one at 11:00
	 * tomorrow gives 1 (Future).
	 */
	private int DaysBetween(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					CommonVariables.getDateFormat(2), Locale.US);
			Calendar bookdate = format.getCalendar();
			Date parsedDate = format.parse(date);
			bookdate.setTime(parsedDate);
			Calendar now = Calendar.getInstance();
			now.add(Calendar.DAY_OF_MONTH, 1);
			return bookdate.after(now) ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The synchronized setup runs on the calling thread, but each call starts its own worker
	 * thread rather than using mStatusExecutor. The progress dialog stays up until the loop
	 * finishes.
	 */
	private synchronized void updateStatus(
			final ArrayList<BookingDetailsModel> models) {
		try {
			// Created on the calling UI thread, so the runnable posted from the worker later runs
			// on the UI thread.
			final Handler mHandler = new Handler();
			final ProgressDialog mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage("Please Wait..");
			mDialog.setTitle("Updating Status");
			mDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						for (BookingDetailsModel model : models) {
							String response = new SoapHelper.Builder(2)
									.setMethodName(METHOD_NAME, true)
									.addProperty("defaultClientId",
											CommonVariables.localid,
											PropertyInfo.INTEGER_CLASS)
									.addProperty("refNo",
											model.getRefrenceNo(),
											PropertyInfo.STRING_CLASS)
									.addProperty("hashKey", "",
											PropertyInfo.STRING_CLASS).getResponse();

							// A null or empty reply leaves that booking unchanged and moves on to
							// the next.
							if (response == null || response.isEmpty())
								continue;
							// Only the text before the first comma is stored as the status; for
							// "ARRIVED,x" the stored status is "ARRIVED".
							if (response.contains(",")) {
								String[] ParseResponse = response.split(",");
								mDatabaseOperations.UpdateBookingStatus(
										ParseResponse[0],
										model.getRefrenceNo());
							} else {
								mDatabaseOperations.UpdateBookingStatus(
										response, model.getRefrenceNo());
							}
						}
						// The list is redrawn once after every booking has been queried, not per
						// booking.
						if (mHandler != null)
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										refresh(getView());
										mDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even when a reply throws, so the dialog is closed on failure as
						// well.
						if (mDialog != null)
							mDialog.dismiss();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used for the refresh button when a price-aware app is active. The loop runs on the
	 * single-thread executor, so it never interleaves with updateStatusNoDialog over the shared
	 * fare fields.
	 */
	private synchronized void updateStatusWithPrice(
			final ArrayList<BookingDetailsModel> models) {
		try {
			final Handler mHandler = new Handler();
			final ProgressDialog mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage("Please Wait..");
			mDialog.setTitle("Updating Status");
			mDialog.show();
			mStatusExecutor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						for (BookingDetailsModel model : models) {

							// Stored in fields rather than locals because the fare comparison and
							// the alert read them later.
							journyType = model.getJournyType();

							refNo_current = model.getRefrenceNo();

							String response = new SoapHelper.Builder(2)
									.setMethodName(METHOD_NAME, true)
									.addProperty("defaultClientId",
											CommonVariables.localid,
											PropertyInfo.INTEGER_CLASS)
									.addProperty("refNo",
											model.getRefrenceNo(),
											PropertyInfo.STRING_CLASS)
									.addProperty("hashKey", "",
											PropertyInfo.STRING_CLASS).getResponse();

							if (response == null || response.isEmpty())
								continue;
							// In this path, replies that are not JSON objects are ignored and
							// change nothing.
							if (response.startsWith("{")) {
								final JSONObject obj = new JSONObject(response);
								final String BOOKING_STATUS = "BookingStatus",
										FARES = "Fares", DRIVER_STATUS = "DriverStatus",
												LISTENER = "Listener";
								listmessang = new ArrayList<String>();
								// getString throws if a key is missing, which ends the loop
								// through the outer catch and skips the remaining bookings.
								listmessang.add(obj.getString(BOOKING_STATUS));
								listmessang.add(obj.getString(FARES));
								listmessang.add(obj.getString(DRIVER_STATUS));
								listmessang.add(obj.getString(LISTENER));
								// A non-empty DriverStatus wins over BookingStatus; its first
								// comma part is mapped case-insensitively ("declined" to
								// "Cancelled", the other three to upper case) and any other value
								// is stored as it is.
								if (!listmessang.get(2).equals(""))
								{
									String[] ParseResponse = listmessang.get(2).split(",");
									if(ParseResponse[0].toLowerCase().equals("declined"))
										ParseResponse[0] = "Cancelled";
									else if(ParseResponse[0].toLowerCase().equals("onroute"))
										ParseResponse[0] = "ONROUTE";
									else if(ParseResponse[0].toLowerCase().equals("arrived"))
										ParseResponse[0] = "ARRIVED";
									else if(ParseResponse[0].toLowerCase().equals("completed"))
										ParseResponse[0] = "COMPLETED";
									mDatabaseOperations.UpdateBookingStatus(ParseResponse[0], refNo_current);
								}
								else{
								mDatabaseOperations.UpdateBookingStatus(
										listmessang.get(0), refNo_current);
								}
								// Only these two apps compare fares; simplycabs gets status
								// updates only.
								if(!"hydeparkcars".equals(Client.APP) && !"churchillcars".equals(Client.APP))continue;
								if (journyType == 1) {

									fares_current = model.getOneWayFare();

								} else {

									fares_current = model.getReturnFare();

								}

								// The last character of Fares must be a digit, or parseInt throws
								// and aborts the remaining bookings. When that digit is a 0 of a
								// decimal fare it is dropped before comparing. For example,
								// "12.50" is compared as "12.5", and "12.55" and "20" unchanged.
								String currency_new = listmessang.get(1)
										.substring(
												listmessang.get(1).length() - 1);
								int lastDigit = Integer.parseInt(currency_new);
								
								if(lastDigit==0 && listmessang.get(1).contains("."))
								{
									fares_compare = listmessang.get(1).substring(0, listmessang.get(1).length()-1);
								}
										
								else
									fares_compare = listmessang.get(1);

								
								// Compared as strings. Example: stored "20", server "25" records
								// fares_old "20", fares_updated "25", and the new fare goes to the
								// one-way or return column chosen by journyType.
								if (!fares_current.equals(fares_compare) && !fares_changed) {
									
									fares_old = fares_current;
									fares_updated = fares_compare;
									refNo_updated = refNo_current;
									
									try {

										if (journyType == 1) {

											mDatabaseOperations
													.UpdateBookingFares(fares_updated,
															refNo_updated);
										} else {

											mDatabaseOperations
													.UpdateBookingReturnFares(
															fares_updated,
															refNo_updated);
										}

										// If either write throws, the exception is dropped and
										// fares_changed stays false while the pending fields keep
										// the new values.
										fares_changed = true;
									} catch (Exception ex) {

									}
								}
							}
						}
						// mHandler is never null here, so the redraw and dismissal are always
						// posted.
						if (mHandler != null)
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										refresh(getView());
										mDialog.dismiss();
										// The alert can be raised both here and in the finally
										// block below, and again by the next poll until OK is
										// pressed; fares_alert_shown lets it show once.
										if((fares_updated != null && "hydeparkcars".equals(Client.APP))|| (fares_updated != null && "churchillcars".equals(Client.APP)))
										{
										// This already runs on the UI thread through mHandler, so
										// runOnUiThread executes the block at once.
										getActivity().runOnUiThread(new Runnable() {
								 			  @Override
								 			  public void run() {
								 				   if (fares_alert_shown) return;
								 				   fares_alert_shown = true;
								 				   new AlertDialog.Builder(getContext())
									                .setTitle("Fares Changed")
									                .setMessage("Booking Refrence # "+refNo_updated+" fares has been changed. Old fare was "+fares_old+" new fare is "+fares_updated)   // main message
									                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
									                    public void onClick(DialogInterface arg0, int arg1) {
									                    	// Clearing all five fields lets the next differing
									                    	// fare be recorded and alerted.
									                    	fares_old = null;
									                    	fares_updated = null;
									                    	refNo_updated = null;
									                    	fares_changed = false;
									                    	fares_alert_shown = false;
									                      }
									                  })
						               
									                .setCancelable(false)
									                .create()
										                .show();
									             }
								 			});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Dismisses the dialog even when the loop threw partway through.
						if (mDialog != null)
							mDialog.dismiss();
						// This runs on the worker thread, so the alert is posted to the UI thread,
						// where it is skipped when the fragment has been detached meanwhile.
						if((fares_updated != null && "hydeparkcars".equals(Client.APP))|| (fares_updated != null && "churchillcars".equals(Client.APP)))
						{
						// Posted even after a normal finish, so a pending change can reach the
						// alert code twice, once from each post.
						mHandler.post(new Runnable() {
				 			  @Override
				 			  public void run() {
				 				   if (fares_alert_shown || getActivity() == null) return;
				 				   fares_alert_shown = true;
				 				   new AlertDialog.Builder(getContext())
					                .setTitle("Fares Changed")
					                .setMessage("Booking Refrence # "+refNo_updated+" fares has been changed. Old fare was "+fares_old+" new fare is "+fares_updated)   // main message
					                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface arg0, int arg1) {
					                    	fares_old = null;
					                    	fares_updated = null;
					                    	refNo_updated = null;
					                    	fares_changed = false;
					                    	fares_alert_shown = false;
					                      }
					                  })
		               
					                .setCancelable(false)
					                .create()
						                .show();
					             }
				 			});
						}

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The polling variant used by run(): same per-booking logic as updateStatusWithPrice, but with
	 * no progress dialog and no alert from a finally block.
	 */
	private synchronized void updateStatusNoDialog(
			final ArrayList<BookingDetailsModel> models) {
		try {
			// Created on the UI thread that runs run(), so the final redraw is posted back there.
			final Handler mHandler = new Handler();			
			mStatusExecutor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						for (BookingDetailsModel model : models) {

							journyType = model.getJournyType();

							refNo_current = model.getRefrenceNo();

							String response = new SoapHelper.Builder(2)
									.setMethodName(METHOD_NAME, true)
									.addProperty("defaultClientId",
											CommonVariables.localid,
											PropertyInfo.INTEGER_CLASS)
									.addProperty("refNo",
											model.getRefrenceNo(),
											PropertyInfo.STRING_CLASS)
									.addProperty("hashKey", "",
											PropertyInfo.STRING_CLASS).getResponse();

							// Null or empty replies are skipped without touching the booking.
							if (response == null || response.isEmpty())
								continue;
							if (response.startsWith("{")) {
								final JSONObject obj = new JSONObject(response);
								final String BOOKING_STATUS = "BookingStatus",
										FARES = "Fares", DRIVER_STATUS = "DriverStatus",
												LISTENER = "Listener";
								listmessang = new ArrayList<String>();
								listmessang.add(obj.getString(BOOKING_STATUS));
								listmessang.add(obj.getString(FARES));
								listmessang.add(obj.getString(DRIVER_STATUS));
								listmessang.add(obj.getString(LISTENER));
								// Same DriverStatus over BookingStatus priority and mapping as in
								// updateStatusWithPrice.
								if (!listmessang.get(2).equals(""))
								{
									String[] ParseResponse = listmessang.get(2).split(",");
									if(ParseResponse[0].toLowerCase().equals("declined"))
										ParseResponse[0] = "Cancelled";
									else if(ParseResponse[0].toLowerCase().equals("onroute"))
										ParseResponse[0] = "ONROUTE";
									else if(ParseResponse[0].toLowerCase().equals("arrived"))
										ParseResponse[0] = "ARRIVED";
									else if(ParseResponse[0].toLowerCase().equals("completed"))
										ParseResponse[0] = "COMPLETED";
									mDatabaseOperations.UpdateBookingStatus(ParseResponse[0], refNo_current);
								}
								else{
								mDatabaseOperations.UpdateBookingStatus(
										listmessang.get(0), refNo_current);
								}
								// Fare checks run only for hydeparkcars and churchillcars.
								if(!"hydeparkcars".equals(Client.APP) && !"churchillcars".equals(Client.APP))continue;
								if (journyType == 1) {

									fares_current = model.getOneWayFare();

								} else {

									fares_current = model.getReturnFare();

								}

								String currency_new = listmessang.get(1)
										.substring(
												listmessang.get(1).length() - 1);
								// Throws unless the last character of Fares is a digit, which ends
								// the loop for the remaining bookings.
								int lastDigit = Integer.parseInt(currency_new);
								
								
								if(lastDigit==0 && listmessang.get(1).contains("."))
								{
									fares_compare = listmessang.get(1).substring(0, listmessang.get(1).length()-1);
								}
										
								else
									fares_compare = listmessang.get(1);

								
								// The first mismatch is recorded only when no earlier change is
								// still waiting for OK.
								if (!fares_current.equals(fares_compare) && !fares_changed) {
									
									fares_old = fares_current;
									fares_updated = fares_compare;
									refNo_updated = refNo_current;
									
									try {

										if (journyType == 1) {

											mDatabaseOperations
													.UpdateBookingFares(fares_updated,
															refNo_updated);
										} else {

											mDatabaseOperations
													.UpdateBookingReturnFares(
															fares_updated,
															refNo_updated);
										}

										fares_changed = true;
									} catch (Exception ex) {

									}

									
								}
							
							} 
						}
						// Each completed poll redraws the list and re-raises the alert while a
						// change is pending and not yet shown.
						if (mHandler != null)
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										// The redraw happens before the alert, so the list already
										// shows the new fare when the alert appears.
										refresh(getView());										
										if((fares_updated != null && "hydeparkcars".equals(Client.APP))|| (fares_updated != null && "churchillcars".equals(Client.APP)))
										{
										getActivity().runOnUiThread(new Runnable() {
								 			  @Override
								 			  public void run() {
								 				   if (fares_alert_shown) return;
								 				   fares_alert_shown = true;
								 				   new AlertDialog.Builder(getContext())
									                .setTitle("Fares Changed")
									                .setMessage("Booking Refrence # "+refNo_updated+" fares has been changed. Old fare was "+fares_old+" new fare is "+fares_updated)   // main message
									                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
									                    // Pressing OK resets the pending change so later
									                    // polls can report a new one.
									                    public void onClick(DialogInterface arg0, int arg1) {
									                    	fares_old = null;
									                    	fares_updated = null;
									                    	refNo_updated = null;
									                    	fares_changed = false;
									                    	fares_alert_shown = false;
									                      }
									                  })
						               
									                .setCancelable(false)
									                .create()
										                .show();
									             }
								 			});
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The menu button casts the host to MainActivityNew to open the drawer; the refresh button
	 * runs a loop that shows a progress dialog.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.menu_btn) {
				((MainActivityNew) getActivity()).toggleDrawer();
			} else if (v.getId() == R.id.btnRefresh) {
				ArrayList<BookingDetailsModel> models = mDatabaseOperations
						.getActiveBookings();
		      // Price-aware apps use the executor-backed loop; others use updateStatus.
		      if ("hydeparkcars".equals(Client.APP) ||
				"churchillcars".equals(Client.APP) || ("simplycabs".equals(Client.APP))) 
			    {				
				   updateStatusWithPrice(models);
			    }
		      else
		      {	
		    	 updateStatus(models);
		      }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing this stops run() from rescheduling itself. A callback that is already posted
		// still runs once, and its status loop is refused by the stopped executor.
		isRunning = false;
		mStatusExecutor.shutdown();
	}

	/**
	 * Redraws from the database first, then starts a loop whose own redraw follows once the
	 * replies are written. The next poll is scheduled before that loop finishes.
	 */
	@Override
	public void run() {
		try {
			refresh(getView());
			ArrayList<BookingDetailsModel> models = mDatabaseOperations
					.getActiveBookings();

			if ("hydeparkcars".equals(Client.APP) ||
			"churchillcars".equals(Client.APP) || ("simplycabs".equals(Client.APP))) 
			{
			  updateStatusNoDialog(models);		
			  
			  if (isRunning) {
		     		// 30 seconds between polls for the price-aware apps.
		     		new Handler().postDelayed(this,30000);
			  }
			}
			else
			{
			  updateStatus(models);		
			  
			  if (isRunning) {
		     		// 60 seconds between polls for the other apps.
		     		new Handler().postDelayed(this,60000);
			  }			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
