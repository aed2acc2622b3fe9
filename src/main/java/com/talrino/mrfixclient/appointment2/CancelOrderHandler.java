/*
 * Handles the response to the cancel order request for AppointmentFragment. It shows a toast,
 * finishes the activity on success, and in most paths dismisses the progress dialog the fragment
 * opened.
 */
package com.talrino.mrfixclient.appointment2;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.net.JsonUtils;

import org.apache.http.Header;

final class CancelOrderHandler extends TextHttpResponseHandler{

    
    final AppointmentFragment owner;
    CancelOrderHandler(AppointmentFragment owner){
        this.owner = owner;
    }
    
    @Override
    public final void onFailure(final int statusCode, final Header[] headers,
            final String responseString, final Throwable throwable) {
        owner.showToast("", true);
        owner.dismissProgressDialog();
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers,
            final String responseString) {

        try {
            // Stops if the fragment is no longer attached to an activity; this return also skips
            // dismissing the progress dialog.
            if(owner.getActivity() == null){
            	return;
            }
            
            JsonNode node = JsonUtils.toJsonNode(responseString);
            // errcode 0 means the server accepted the cancellation; any other code shows the
            // server's errmsg text instead.
            int errcode = JsonUtils.readPathValue(node, Integer.class, "errcode");
            if (errcode == 0) {
            	owner.showToast("", true);
                owner.finishActivity();
            } else {
                String errmsg = JsonUtils.readPathValue(node, String.class, "errmsg");
                owner.showToast(errmsg, true);
            }

        } catch (Exception e) {
        	// A response that does not parse as expected ends up here and shows a toast, and the
        	// dialog is still dismissed below.
        	owner.showToast("", true);
        }
        owner.dismissProgressDialog();
    }
}
