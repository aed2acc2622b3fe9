package com.talrino.mrfixclient.app;

import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Android通用的Activity
 */
public class BaseActivity extends SupportActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();
    public ActivityHandler handler;

    /**
	 * 进度条对话框助手
	 */
    private ProgressDialogHelper progressHelper = new ProgressDialogHelper(
            getClass().getSimpleName()) {
        @Override
        public final FragmentActivity getHostActivity() {
            return BaseActivity.this;
        }
    };

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Caught and logged so a dialog failure cannot break activity teardown.
			progressHelper.destroyProgressDialog();
		} catch (Exception e) {
			Log.e(TAG, "destroy dialog failed : " + e, e);
		}
	}

	/**
	 * This method is implemented by sub classes to handle messages if an
	 * internal {@link ActivityHandler} is used.
	 * 
	 * @param msg
	 *            the Message object.
	 */
	public void handleMessage(Message msg) {}

}
