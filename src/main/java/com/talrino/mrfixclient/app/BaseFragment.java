package com.talrino.mrfixclient.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

/**
 * Base class for all fragments. 请查看类 {@link ProgressDialogHelper} 的实现
 */
public class BaseFragment extends SupportFragment {

	private static final String TAG = BaseFragment.class.getSimpleName();
	/**
	 * 进度条对话框帮手
	 */
	public ProgressDialogHelper progressHelper = new ProgressDialogHelper(getClass().getSimpleName()) {
		// Host is getActivity(), which is null once detached, so shows then return -1.
		@Override
		public final FragmentActivity getHostActivity() {
			return BaseFragment.this.getActivity();
		}
	};

	/**
	 * 对话框管理器（Map实现）
	 */
	private DialogRegistry dialogHolder = new DialogRegistry() {
	};

	private View contentView;

	/**
	 * This method is implemented by sub classes to handle messages if an
	 * internal {@link FragmentHandler} is used.
	 * 
	 * @param msg
	 *            the Message object.
	 */
	public void handleMessage(Message msg) {

	}

	private FragmentHandler handler;

	public final void setActivityResult(int resultCode, Intent data) {
		if (this.getActivity() != null) {
			this.getActivity().setResult(resultCode, data);
		}
	}

	/**
	 * Internal handler, you may always use this handler to send message, the
	 * messages sent here will be handled in {@link BaseFragment#handleMessage(Message)}.
	 * For many cases you just rewrite the {@link BaseFragment#handleMessage(Message)}
	 * instead of create another internal Handler to get looper of UI thread.
	 */
	public final Handler getHandler() {
		// Created on first use and reused afterwards.
		return handler == null ? (handler = new FragmentHandler(this)) : handler;
	}

	/**
	 * Restores the hidden state saved in {@link #onSaveInstanceState(Bundle)}.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * Restore fragment visibility state from parent Fragment if any or from
		 * FragmentManager.
		 */
		if (savedInstanceState != null) {
			// The key must match the one written in onSaveInstanceState.
			boolean hidden = savedInstanceState.getBoolean("isFragmentHidden", false);
			// nested child fragment?
			if (hidden) {
				// A nested fragment goes through its parent fragment's manager, a top-level one
				// through its own.
				if (getParentFragment() == null)
					this.getFragmentManager().beginTransaction().hide(this).commit();
				else
					getParentFragment().getFragmentManager().beginTransaction().hide(this).commit();
			}
		}
		
	}

	/**
	 * Show a ProgressDialog on current ui thread.
	 * 
	 * @param context
	 *            to host the show ProgressDialog.
	 */
	public final int showProgressDialog(Context context) {
		// Always cancelable.
		return progressHelper.showProgressDialog(context, true);
	}

	public final void showToast(String text, boolean isShort) {
		if (this.getActivity() != null) {
			Toast.makeText(this.getActivity(), text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
		}
	}

	public final int showProgressDialogOnActivity(boolean cancelable) {
		return progressHelper.showProgressDialogOnActivity(cancelable);
	}

	public final void setProgressMessage(CharSequence msg) {
		progressHelper.setProgressMessage(msg);
	}

	public final int getRequestId() {
		return progressHelper.getRequestId();
	}

	public final void dismissProgressDialog() {
		progressHelper.dismissProgressDialog();
	}

	public final void finishActivity() {
		if (this.getActivity() != null) {
			this.getActivity().finish();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		/**
		 * Destroy dialogs.
		 */
		try {
			progressHelper.destroyProgressDialog();
			if (dialogHolder.entries != null) {
				// Size is read once before the loop; entries must not change while dialogs are
				// dismissed.
				int size = dialogHolder.entries.size();
				DialogEntry entry;
				for (int index = 0; index < size; index++) {
					entry = dialogHolder.entries.valueAt(index);
					if (entry.dialog.isShowing()) {
						entry.dialog.dismiss();
					}
				}
				dialogHolder.entries.clear();
				dialogHolder.entries = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "destroy dialog failed : " + e, e);
		}

		/**
		 * unbind the view from parent Fragment.
		 */
		try {
			if (contentView != null) {
				ViewParent parent = contentView.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(contentView);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "unbind Fragment view from parent failed : " + e, e);
		}
	}


	/**
	 * Save fragment visibility state to FragmentManager.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		boolean hidden = this.isHidden();
		// Written before super so the flag is in the bundle that onCreate later reads.
		outState.putBoolean("isFragmentHidden", hidden);

		super.onSaveInstanceState(outState);
	}
}
