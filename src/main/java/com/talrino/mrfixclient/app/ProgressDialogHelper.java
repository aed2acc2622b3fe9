/*
 * Shows and dismisses a single reusable spinner ProgressDialog for a host activity, which
 * subclasses supply through getHostActivity. showProgressDialog builds the dialog on first use and
 * reuses it afterwards. It hands out a request id from a counter each time it really shows the
 * dialog, and uses -1 when there is no usable host or when the user cancels. destroyProgressDialog
 * dismisses the dialog and drops it, so the next show builds a fresh dialog with the current
 * message. Subclasses may override onProgressCancelled and onProgressDismissed to react to the
 * dialog's listeners.
 */
package com.talrino.mrfixclient.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于封装进度对话框的公共实现方法，供Activity和Fragment使用。
 * 注意：此帮助类只实现用{@link ProgressDialog}来显示进度，默认文本随语言环境为 "加载中..."、"加載中..." 或 "Loading..."。
 */
public abstract class ProgressDialogHelper {

	/**
	 * The log tag.
	 */
	final String logTag;
	/**
	 * Fixed log tag for every message; the per-instance logTag is written into the message text.
	 */
	static final String TAG = ProgressDialogHelper.class.getSimpleName();

	public ProgressDialogHelper() {
		this(null);
	}

	/**
	 * 构造函数
	 * 
	 * @param logTag
	 *            log tag is the flag of log message.
	 */
	public ProgressDialogHelper(String logTag) {
		// A null or empty tag falls back to the simple name of this instance's runtime class.
		if (logTag == null || logTag.equals("")) {
			logTag = this.getClass().getSimpleName();
		}
		this.logTag = logTag;
	}

	/**
	 * getHostActivity this method to return the host Activity to show
	 * ProgressDialog.
	 */
	public abstract FragmentActivity getHostActivity();

	/**
	 * 进度条对话框
	 */
	private ProgressDialog progressDialog;

	/**
	 * 消息字符串
	 */
	private CharSequence message;

	/**
	 * Listener to monitor cancel request on ProgressDialog.
	 */
	private DialogInterface.OnCancelListener cancelListener;

	private DialogInterface.OnDismissListener dismissListener;

	/**
	 * Id of the latest request; it starts at 0 and becomes -1 after a cancel or a refused show.
	 */
	int requestId = 0;

	/**
	 * Each real show takes the next value, so the first show returns 0 and the second returns 1.
	 */
	private final AtomicInteger requestCounter = new AtomicInteger(0);

	public final int showProgressDialog(Context context, boolean isCancelable) {
		// Both listeners are created once and reused, because the same dialog object is kept
		// across shows.
		if (cancelListener == null) {
			cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					onProgressCancelled();
					// The id is reset only after the hook runs, so onProgressCancelled still sees
					// the cancelled request's id through getRequestId.
					requestId = -1;
				}
			};
		}
		if (dismissListener == null) {
			dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public final void onDismiss(DialogInterface dialog) {
					onProgressDismissed();
				}
			};
		}

		// While the dialog is showing, the current id is returned without taking a new counter
		// value, and isCancelable is ignored.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			return requestId;
		} else {
            FragmentActivity hostActivity = getHostActivity();
            // The host is only checked here; the dialog itself is built from the context argument.
            if (hostActivity == null || hostActivity.isFinishing()) {
                requestId = -1;

                Log.w(TAG, logTag + " show ProgressDialog on activity null or activity"
                        + " isFinishing.");
                return requestId;
            }

			// The default text is picked once by locale and kept for later shows.
			if (message == null) {
				Locale locale = Locale.getDefault();
				String language = locale.getLanguage();
				String country = locale.getCountry();
				System.out.println("Default locale is " + language + "_" + country);
				// For example, zh_TW and zh_HK get the traditional text, zh_CN gets the simplified
				// text, and en_US gets Loading....
				if (language.equals("zh")) {
					if (country.equals("TW") || country.equals("HK"))
						message = "加載中...";
					else
						message = "加载中...";
				} else {
					message = "Loading...";
				}
			}
			// The message is applied only when the dialog is created; later setProgressMessage
			// calls change nothing until destroyProgressDialog drops this dialog.
			if (progressDialog == null) {
				// The dialog is built only on first use; later calls reuse it even when they pass
				// a different context.
				ProgressDialog dialog = new ProgressDialog(context);
				dialog.setTitle(null);
				dialog.setMessage(message);
				dialog.setIndeterminate(true);
				dialog.setCancelable(isCancelable);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog = dialog;
				progressDialog.setOnCancelListener(cancelListener);
				progressDialog.setOnDismissListener(dismissListener);
			}

			// Cancelability is set again on every show because the dialog is reused.
			progressDialog.setCancelable(isCancelable);

			progressDialog.show();

			// getAndIncrement returns the previous value, so with the counter at 2 this request
			// gets id 2 and the counter moves to 3.
			requestId = requestCounter.getAndIncrement();
		}
		return requestId;
	}

	/**
	 * Called when the progress dialog is cancelled by the user.
	 */
	public void onProgressCancelled() {
	}

	/**
	 * Callback on the progress is dismissed.
	 */
	public void onProgressDismissed() {
	}

	/**
	 * With no host activity it returns -1 without creating the listeners or the dialog.
	 */
	public final int showProgressDialogOnActivity(boolean isCancelable) {
        FragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null)
            return showProgressDialog(hostActivity, isCancelable);
        else {
            return -1;
        }
	}

	/**
	 * The dialog is dismissed only while it is showing and a host activity exists; any exception
	 * from dismiss is logged and swallowed.
	 */
	public final void dismissProgressDialog() {
        FragmentActivity hostActivity = getHostActivity();
        if ((progressDialog != null) && progressDialog.isShowing()){
            if (hostActivity != null) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                } catch (Exception e) {
                    Log.w(TAG, logTag + " dismissProgressDialog() failed : " + e);
                }
            }
        }
	}

	/**
	 * Passing null makes the next newly built dialog fall back to the locale default text.
	 */
	public final void setProgressMessage(CharSequence msg) {
		this.message = msg;
	}

	/**
	 * This may be -1 after a cancel or a refused show.
	 */
	public final int getRequestId() {
		return this.requestId;
	}

	/**
	 * Errors are logged rather than thrown so that teardown callers such as onDestroy keep
	 * running.
	 */
	final void destroyProgressDialog() {
		try {
			if (progressDialog != null) {
				dismissProgressDialog();
				progressDialog = null;
			}
		} catch (Exception e) {
			Log.e(TAG, logTag + " destroyProgressDialog() failed.", e);
		}
	}
}
