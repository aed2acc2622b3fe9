package com.talrino.mrfixclient.app;

/**
 * Notify Activity and Fragment when the Activity call {@link Activity#onBackPressed()}.
 */
public interface BackPressedListener {
    /**
     * Handle this method in Activity and Fragment to process the back key.
     * 
     * @return if the handler processed the back key.
     */
    boolean handleBackPressed();
}
