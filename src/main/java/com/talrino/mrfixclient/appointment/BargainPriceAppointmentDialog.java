/*
 * Shows a booking dialog where the user picks a day, from today up to three months ahead, and one
 * of three time slots, then books it for the shop and good given in the arguments. onCreateDialog
 * reads the arguments, starts the selection at today and loads today's slot counts. Picking a date
 * stores and reformats it and reloads the counts, and the slot buttons set reserveTime. Submitting
 * posts the booking, fetches the created order, opens OrderPayFragment with it and closes the
 * dialog. One non-cancelable ProgressDialog serves both requests, and onDestroyView dismisses it
 * and clears state.
 */
package com.talrino.mrfixclient.appointment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.OrderReserveCount;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.personal_center.OrderPayFragment;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class BargainPriceAppointmentDialog extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Slot counts for the selected day, filled by loadReserveCount and read by refreshCounts;
	 * cleared in onDestroyView so a rebuilt view fetches them again.
	 */
	OrderReserveCount reserveCount;
	/**
	 * Selected day as yyyy-MM-dd with zero-padded month and day, sent as reserve_date; month 3 and
	 * day 7 become "-03-07".
	 */
	String reserveDate;
	TextView dateText;
	ProgressDialog progressDialog;
	/**
	 * Selected day, with the month 1-based (1–12), unlike Calendar and DatePicker, which count
	 * months from 0; the commit-time range check reads these on older platforms.
	 */
	int year;
	int month;
	int dayOfMonth;
	/**
	 * Today's date, taken once in onCreateDialog with a 1-based month; the picker's start value
	 * and both range limits derive from it.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private TextView amCountView;
	private TextView pmCountView;
	private TextView nightCountView;
	/**
	 * Slot code sent as reserve_time: 1 for the am button, 2 for pm, 3 for night; it starts at 1
	 * to match amSelected starting true.
	 */
	private int reserveTime = 1;
	private Button amButton;
	private Button pmButton;
	private Button nightButton;
	/**
	 * Exactly one of these three flags is true at a time; onClick keeps them in step with the
	 * button styles and reserveTime.
	 */
	private boolean amSelected = true;
	private boolean pmSelected = false;
	private boolean nightSelected = false;
	private ColorStateList selectedTextColor;
	private ColorStateList normalTextColor;
	private DatePickerDialog datePickerDialog;

	/**
	 * Runs when the user confirms a date: the label shows "MM — dd", reserveDate gets yyyy-MM-dd,
	 * and the counts are reloaded for that day; shopId is read when the callback fires, after
	 * onCreateDialog has set it.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public final void onDateSet(final DatePicker datePicker,
				int selectYear, int selectMonth, int selectDay) {
			year = selectYear;
			// DatePicker reports months from 0, so the +1 keeps month 1-based like currentMonth.
			month = selectMonth + 1;
			dayOfMonth = selectDay;
			String m = month < 10 ? "0" + month : month + "";
			String d = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
			dateText.setText(m + " — " + d);
			reserveDate = year + "-" + m + "-" + d;
			loadReserveCount(shopId, reserveDate);
		}
	};
	int shopId;
	private String goodId;

	/** 获取DatePickerDialog可选的最大System.currentTimeMillis() */
	public static long computeMaxDateMillis(int currentYear, int currentMonth,
			int currentDay) {
		// Builds the day three calendar months after today, at local midnight, for the picker's
		// upper bound; currentMonth is 1-based, so setMonth(currentMonth + 2) in the 0-based Date
		// API lands three months on, e.g. currentMonth 1 gives setMonth(3).
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);
		date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.CHINA);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// From December, three months on is 0-based month 2 of the next year; that month has 31
		// days, so currentDay always fits without clamping.
		if (currentMonth == 12) {
			currentYear += 1;
			date.setYear(currentYear - 1900);
			date.setMonth(2);
			date.setDate(currentDay);
		} else {
			// The day is set to 1 before the month moves so the month change cannot spill into the
			// following month; then the day is clamped to the target month's length. Example:
			// currentMonth 11, currentDay 30 gives setMonth(13), which rolls to 0-based month 1 of
			// the next year, and the day becomes min(30, 28 or 29).
			date.setDate(1);
			date.setYear(currentYear - 1900);
			date.setMonth(currentMonth + 2);
			cal.setTime(date);
			date.setDate(Math.min(currentDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		// Formatting to MM/dd/yyyy and parsing back through the Date(String) constructor drops the
		// time of day, so the limit is local midnight of that day.
		return new Date(sdf.format(date)).getTime();
	}

	/**
	 * Tells whether a selected date, month 1-based, lies in the window ending on the same
	 * day-of-month three months later. For next-year dates the month gap is 12 - currentMonth +
	 * selectMonth: current 11 and select 1 give 2, so true; a gap of exactly 3 allows days up to
	 * currentDay.
	 */
	public static boolean isWithinThreeMonths(int selectYear,
			int selectMonth, int selectDay, int currentYear, int currentMonth,
			int currentDay) {
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		int diffYear = selectYear - currentYear;
		if (diffYear == 1) {
			if ((12 - currentMonth + selectMonth) < 3) {
				return true;
			} else {
				if ((12 - currentMonth + selectMonth) == 3) {
					return selectDay <= currentDay;
				}
				return false;
			}
		}
		// Same year: a later month less than 3 ahead is true; exactly 3 ahead needs selectDay <=
		// currentDay (current 1, select 4); the current month needs selectDay >= currentDay; an
		// earlier month gives a negative difference and ends as false.
		if (selectYear == currentYear) {
			// 比较月
			if (selectMonth > currentMonth) {
				// 3 > 1 diff = 2
				int diffMonth = selectMonth - currentMonth;
				if (diffMonth < 3) {
					return true;
				} else {
					if (selectMonth == currentMonth) {
						return selectDay >= currentDay;
					} else {
						// 4月 > 1月 diff = 3
						diffMonth = selectMonth - currentMonth;
						if (diffMonth == 3) {
							return selectDay <= currentDay;
						}
						return false;
					}
				}
			} else {
				if (selectMonth == currentMonth) {
					return selectDay >= currentDay;
				} else {
					int diffMonth = selectMonth - currentMonth;
					if (diffMonth == 3) {
						return selectDay <= currentDay;
					}
					return false;
				}
			}
		} else {
			// Any year before this one, or two or more years ahead, is rejected.
			return false;
		}
	}

	/**
	 * Asks the server how many bookings each slot has on the given day for this shop; the
	 * logged-in UserInfo stored under "app_value_user_info" supplies token and user_id. The result
	 * lands in reserveCount and the count views, while a failed request or a body that does not
	 * parse into OrderReserveCount shows a load-failure toast, skipped once the fragment has no
	 * activity.
	 */
	private void loadReserveCount(int shopId, String reserveDate) {
		RequestParams params = new RequestParams();
		UserInfo user = (UserInfo) AppValueStore
				.getValue("app_value_user_info");
		params.put("token", user.getToken());
		params.put("user_id", user.getId());
		params.put("shop_id", shopId);
		params.put("reserve_date", reserveDate);
		HttpHelper
				.get("/Api/Client/getOrderReserveCount", params,
						new TextHttpResponseHandler() {
							@Override
							public final void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								if (getActivity() != null) {
									Toast.makeText(getActivity(), "数据加载失败",
											Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public final void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								reserveCount = JsonUtils.fromJson(responseString,
										OrderReserveCount.class);
								if (reserveCount != null) {
									refreshCounts();
								} else {
									if (getActivity() != null) {
										Toast.makeText(getActivity(), "数据加载失败",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						});
	}

	/**
	 * Posts the booking with the current reserveDate and reserveTime and a fixed type of 5; the
	 * progress dialog is shown first and, being non-cancelable, blocks the booking dialog until a
	 * callback dismisses it.
	 */
	private void submitAppointment(final int shopId, final String goodId) {
		progressDialog.setMessage("正在提交");
		progressDialog.show();
		RequestParams params = new RequestParams();
		UserInfo user = (UserInfo) AppValueStore
				.getValue("app_value_user_info");
		params.put("token", user.getToken());
		params.put("user_id", user.getId());
		params.put("shop_id", shopId);
		params.put("reserve_date", reserveDate);
		params.put("reserve_time", reserveTime);
		params.put("type", 5);
		params.put("good_id", goodId);
		HttpHelper.post("/Api/Order/add", params,
				new TextHttpResponseHandler() {
					@Override
					public final void onFailure(final int statusCode,
							final Header[] headers, final String responseString,
							final Throwable throwable) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "提交失败，请重试",
									Toast.LENGTH_LONG).show();
						}
						Log.e("BargainPriceDetailAppointmentDialog",
								"预约订单失败", throwable);
					}

					@Override
					public final void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println(responseString);
						// Once the dialog has left its activity there is nothing to show the answer on.
						if (getActivity() == null) {
							return;
						}
						JsonNode node = JsonUtils.toJsonNode(responseString);
						Integer errcode = JsonUtils.readPathValue(node,
								Integer.class, "errcode");
						// errcode 0 marks a created order; any other value shows the submit-failed
						// toast and leaves the dialog open for another try.
						if (errcode == 0) {
							progressDialog.dismiss();
							Toast.makeText(getActivity(), "提交成功",
									Toast.LENGTH_SHORT).show();

							// 预约成功
							final int orderId = JsonUtils.readPathValue(node,
									Integer.class, "order_id");
							// The same ProgressDialog is shown again with a new message while the
							// new order is fetched by its order_id.
							progressDialog.setMessage("加载中...");
							progressDialog.show();

							RequestParams params = new RequestParams();
							UserInfo user = (UserInfo) AppValueStore
									.getValue("app_value_user_info");
							params.put("token", user.getToken());
							params.put("user_id", user.getId());
							params.put("order_id", orderId);

							HttpHelper
									.post("/Api/Order/getInfo", params,
											new TextHttpResponseHandler() {
												@Override
												public final void onFailure(
														final int statusCode,
														final Header[] headers,
														final String responseString,
														final Throwable throwable) {
													if (progressDialog != null) {
														progressDialog.dismiss();
													}
													if (getActivity() != null) {
														Toast.makeText(
																getActivity(),
																"数据加载失败",
																Toast.LENGTH_SHORT)
																.show();
													}
													Log.e("BargainPriceDetailAppointmentDialog",
															"获取单个订单", throwable);
													// dismiss() is called after the order fetch on both the
													// failure and success paths.
													dismiss();
												}

												@Override
												public final void onSuccess(
														final int statusCode,
														final Header[] headers,
														final String responseString) {
													try {
														// Returning here also skips the dismiss() after the
														// try block, since return leaves the whole method.
														if (getActivity() == null) {
															return;
														}
														progressDialog
																.dismiss();
														JsonNode node = JsonUtils
																.toJsonNode(responseString);
														Integer errorCode = JsonUtils
																.readPathValue(
																		node,
																		Integer.class,
																		"errcode");
														// The pay screen opens only for errcode 0 and a
														// parsed order; a nonzero errcode shows nothing
														// here, but the dialog is still dismissed below.
														if (errorCode == 0) {
															PersonalCenterOrder order = JsonUtils
																	.readPathValue(
																			node,
																			PersonalCenterOrder.class);
															if (order != null) {
																Bundle orderDetailbundle = new Bundle();
																// OrderPayFragment receives the order under the
																// key "order_detail".
																orderDetailbundle
																		.putSerializable(
																				"order_detail",
																				order);
																FragmentContainerActivity
																		.startFragmentFromActivity(
																				getActivity(),
																				OrderPayFragment.class,
																				orderDetailbundle);
															} else {
																if (getActivity() != null) {
																	Toast.makeText(
																			getActivity(),
																			"数据加载失败",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															}
														}
													} catch (Exception e) {
														// Any exception while parsing the reply or starting
														// the pay screen ends with the same load-failure
														// toast.
														progressDialog
																.dismiss();
														if (getActivity() != null) {
															Toast.makeText(
																	getActivity(),
																	"数据加载失败",
																	Toast.LENGTH_SHORT)
																	.show();
														}
														Log.e("BargainPriceDetailAppointmentDialog",
																"获取单个订单", e);
													}
													dismiss();
												}
											});
						} else {
							progressDialog.dismiss();
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "提交失败，请重试",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	/**
	 * Writes the three counts into the am, pm and night rows, and does nothing until reserveCount
	 * has been loaded.
	 */
	final void refreshCounts() {
		if (reserveCount != null) {
			amCountView.setText(reserveCount.getReserve_time1() + "人预约");
			pmCountView.setText(reserveCount.getReserve_time2() + "人预约");
			nightCountView.setText(reserveCount.getReserve_time3() + "人预约");
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View dialogView = layoutInflater.inflate(
				R.layout.local_bargain_price_detail_appointment_dialog, null);
		builder.setView(dialogView);
		AlertDialog dlg = builder.create();
		dlg.show();
		// The arguments must carry shop_id, good_id and the shop's opening and closing times; the
		// times are only shown as text.
		Bundle bundle = getArguments();
		shopId = bundle.getInt("shop_id");
		goodId = bundle.getString("good_id");
		final String openTime = bundle.getString("shop_open_time");
		final String closeTime = bundle.getString("shop_close_time");

		// Today is stored twice: the current* fields stay fixed as the range anchor, while
		// year/month/dayOfMonth start equal and then follow the picker. reserveDate also starts as
		// today, so committing without picking a date books today.
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);
		this.currentYear = cal.get(Calendar.YEAR);
		this.currentMonth = cal.get(Calendar.MONTH) + 1;
		this.currentDay = cal.get(Calendar.DAY_OF_MONTH);
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH) + 1;
		this.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		String tmpMonth = month < 10 ? "0" + month : month + "";
		String tmpDay = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
		reserveDate = year + "-" + tmpMonth + "-" + tmpDay;
		// White text goes on the filled background of the selected slot, blue on the outlined
		// background of the others.
		selectedTextColor = getResources().getColorStateList(R.color.white);
		normalTextColor = getResources().getColorStateList(R.color.blue);
		progressDialog = new ProgressDialog(getActivity());
		// Not cancelable, so the user cannot close it while a request is in flight.
		progressDialog.setCancelable(false);

		dateText = (TextView) dialogView
				.findViewById(R.id.bargain_price_appointment_dialog_date);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd",
				Locale.CHINA);
		// The label starts as today's MM-dd, without the " — " separator the date listener uses
		// later.
		dateText.setText(dateFormat.format(new Date()));
		dateText.setOnClickListener(this);

		((TextView) dialogView
				.findViewById(R.id.bargain_price_appointment_time_tv))
				.setText("( 营业时间:" + openTime + " — " + closeTime + " )");
		amButton = (Button) dialogView
				.findViewById(R.id.bargain_price_appointment_dialog_am_button);
		amButton.setOnClickListener(this);
		pmButton = (Button) dialogView
				.findViewById(R.id.bargain_price_appointment_dialog_pm_button);
		pmButton.setOnClickListener(this);
		nightButton = (Button) dialogView
				.findViewById(R.id.bargain_price_appointment_dialog_night_button);
		nightButton.setOnClickListener(this);
		Button commitButton = (Button) dialogView
				.findViewById(R.id.bargain_price_appointment_dialog_commit_button);
		commitButton.setOnClickListener(this);

		amCountView = (TextView) dialogView
				.findViewById(R.id.bargain_price_appointment_dialog_am_num);
		pmCountView = (TextView) dialogView
				.findViewById(R.id.bargain_price_appointment_dialog_pm_num);
		nightCountView = (TextView) dialogView
				.findViewById(R.id.bargain_price_appointment_dialog_night_num);
		// reserveCount lives only as long as the view, so a fresh view loads counts for today; the
		// date string built here equals reserveDate's starting value.
		if (reserveCount == null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			loadReserveCount(shopId, df.format(new Date()));
		} else {
			refreshCounts();
		}
		return dlg;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.bargain_price_appointment_dialog_date:
			// The picker is built once and then reused, so later opens keep the user's last
			// choice.
			if (datePickerDialog == null) {
				datePickerDialog = new DatePickerDialog(getActivity(),
						dateSetListener, currentYear, currentMonth - 1,
						currentDay);
				// From Honeycomb on, the picker itself limits choices to today through three
				// months ahead; older platforms get no limit here, so the commit branch checks the
				// range instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					DatePicker datePicker = datePickerDialog.getDatePicker();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"MM/dd/yyyy", Locale.CHINA);
					// The minimum is today's local midnight, made with the same format-and-parse
					// step as computeMaxDateMillis, so today stays selectable.
					datePicker.setMinDate(new Date(sdf
							.format(new Date())).getTime());
					datePicker.setMaxDate(computeMaxDateMillis(currentYear,
							currentMonth, currentDay));
				}
				datePickerDialog.show();
			} else {
				datePickerDialog.show();
			}
			break;
		// A slot button restyles itself and the other two only when it was not already selected;
		// tapping the selected slot again changes nothing, so one slot always stays chosen.
		case R.id.bargain_price_appointment_dialog_am_button:
			if (!amSelected) {
				amButton.setText("上午");
				amButton.setBackgroundResource(R.drawable.blue_filled_boxes);
				amButton.setTextColor(selectedTextColor);
				if (pmSelected) {
					pmButton.setText("下午");
					pmButton.setBackgroundResource(R.drawable.blue_boxes);
					pmButton.setTextColor(normalTextColor);
					pmSelected = false;
				}
				if (nightSelected) {
					nightButton.setText("晚上");
					nightButton.setBackgroundResource(R.drawable.blue_boxes);
					nightButton.setTextColor(normalTextColor);
					nightSelected = false;
				}
				reserveTime = 1;
				amSelected = true;
			}
			break;
		case R.id.bargain_price_appointment_dialog_pm_button:
			if (!pmSelected) {
				pmButton.setText("下午");
				pmButton.setBackgroundResource(R.drawable.blue_filled_boxes);
				pmButton.setTextColor(selectedTextColor);
				if (amSelected) {
					amButton.setText("上午");
					amButton.setBackgroundResource(R.drawable.blue_boxes);
					amButton.setTextColor(normalTextColor);
					amSelected = false;
				}
				if (nightSelected) {
					nightButton.setText("晚上");
					nightButton.setBackgroundResource(R.drawable.blue_boxes);
					nightButton.setTextColor(normalTextColor);
					nightSelected = false;
				}
				reserveTime = 2;
				pmSelected = true;
			}
			break;
		case R.id.bargain_price_appointment_dialog_night_button:
			if (!nightSelected) {
				nightButton.setText("晚上");
				nightButton.setBackgroundResource(R.drawable.blue_filled_boxes);
				nightButton.setTextColor(selectedTextColor);
				if (pmSelected) {
					pmButton.setText("下午");
					pmButton.setBackgroundResource(R.drawable.blue_boxes);
					pmButton.setTextColor(normalTextColor);
					pmSelected = false;
				}
				if (amSelected) {
					amButton.setText("上午");
					amButton.setTextColor(normalTextColor);
					amButton.setBackgroundResource(R.drawable.blue_boxes);
					amSelected = false;
				}
				reserveTime = 3;
				nightSelected = true;
			}
			break;
		case R.id.bargain_price_appointment_dialog_commit_button:
			// On those older platforms the picker allows any date, so an out-of-range choice stops
			// here with a toast and nothing is submitted.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (!isWithinThreeMonths(year, month, dayOfMonth,
						currentYear, currentMonth, currentDay)) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "只能选择3个月内的时间(包括今天)",
								Toast.LENGTH_LONG).show();
					}
					return;
				}
			}
			submitAppointment(shopId, goodId);
			break;
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Dismisses a progress dialog still showing and drops references; clearing reserveCount
		// makes the next created view reload counts instead of showing old ones.
		if (getActivity() != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		reserveCount = null;
		dateText = null;
	}
}
