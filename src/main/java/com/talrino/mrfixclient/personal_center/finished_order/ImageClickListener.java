/*
 * Opens EvaluationImageFragment with the review image URL list under "extra_image_url", whichever
 * thumbnail was tapped. It holds fillViews' list by reference, so URLs added after it was built
 * are included.
 */
package com.talrino.mrfixclient.personal_center.finished_order;

import android.os.Bundle;
import android.view.View;

import com.talrino.mrfixclient.appointment.EvaluationImageFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;

import java.util.ArrayList;

final class ImageClickListener implements View.OnClickListener {
    final FinishedOrderDetailFragment fragment;
    private final ArrayList imagesUrl;

    ImageClickListener(FinishedOrderDetailFragment fragment, ArrayList imagesUrl) {
        this.fragment = fragment;
        this.imagesUrl = imagesUrl;
    }

    @Override
    public final void onClick(View v) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_image_url", imagesUrl);
        FragmentContainerActivity.startFragment(fragment, EvaluationImageFragment.class, bundle);
    }

}
