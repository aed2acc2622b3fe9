package com.talrino.mrfixclient.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base of {@link BaseActivity}: the support library's fragment activity.
 */
public class SupportActivity extends FragmentActivity {
}
