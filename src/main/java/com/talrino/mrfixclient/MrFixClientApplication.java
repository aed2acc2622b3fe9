/*
 * Sets up process-wide state once, before any activity runs. The logged-in user is kept in two
 * places: the AppValueStore entry "app_value_user_info" for this run, and a serialized file of the
 * same name in the app's private files directory for later runs. setUserInfo and logout change
 * both together.
 */
package com.talrino.mrfixclient;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.LocationHelper;
import com.talrino.mrfixclient.utils.ObjectFileUtils;

import java.io.File;

/**
 * Starts the app's parts: the server's base URL, the image loader, the shared location client and
 * the user kept from the last run.
 */
public class MrFixClientApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		HttpHelper.setBaseUrl(getString(R.string.server_base_url));
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		LocationHelper.init(this);
		File file = userFile();
		// With no file, null is stored, so readers see no user.
		AppValueStore.put("app_value_user_info", file.exists() ? ObjectFileUtils.loadObject(file.getPath()) : null);
	}

	/**
	 * Keeps the logged-in user for this run and the next ones.
	 */
	public void setUserInfo(UserInfo userInfo) {
		AppValueStore.put("app_value_user_info", userInfo);
		ObjectFileUtils.saveObject(userInfo, userFile().getPath());
	}

	public void logout() {
		AppValueStore.put("app_value_user_info", null);
		userFile().delete();
	}

	private File userFile() {
		return new File(getFilesDir(), "app_value_user_info");
	}
}
