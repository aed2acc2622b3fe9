package com.talrino.mrfixclient.app;

import android.support.v4.app.Fragment;

/**
 * Base of {@link BaseFragment}: the support library's fragment.
 */
public class SupportFragment extends Fragment {
}
