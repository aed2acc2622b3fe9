/*
 * Lets the user rate and review an order through a rating bar, a text box held to 50 characters
 * and up to four photos, then posts the review to the server. onCreateView wires the views, reads
 * the order id and type from the arguments, and requests the order's items when none are held yet.
 * Tapping a photo slot stores its view id in pendingImageId and starts ImagePicker;
 * onActivityResult later loads the resulting file into that slot and tags the slot with the file
 * path. On submit the rating and text are checked, each tagged slot's bitmap is base64-encoded,
 * and the evaluation is posted; on success the cached user counters are updated and MainActivity,
 * an order list and the finished-order detail are started.
 */
package com.talrino.mrfixclient.personal_center.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.MainActivity;
import com.talrino.mrfixclient.MrFixClientApplication;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.image.ImagePicker;
import com.talrino.mrfixclient.image2.BitmapRotator;
import com.talrino.mrfixclient.image2.ImageOptionsFactory;
import com.talrino.mrfixclient.model.OrderItem;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.personal_center.OrderListFragment;
import com.talrino.mrfixclient.personal_center.finished_order.FinishedOrderDetailFragment;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class OrderEvaluateFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * View id of the photo slot that the next camera or picker result fills; stays 0 until a slot
     * is tapped.
     */
    private int pendingImageId = 0;
    private RatingBar ratingBar;
    private ImageView image1, image2, image3, image4;
    EditText evaluateText;
    /**
     * orderType comes from the "type" argument and is passed on unchanged as "order_type" to the
     * detail screen after a successful submit.
     */
    int orderId, orderType;
    /**
     * Stays null until the getItem request returns a parsable list; onCreateView only sends that
     * request while this is null.
     */
    List<OrderItem> orderItems;
    UserInfo userInfo;

    /**
     * Every capture uses this one file in the external cache, so a new photo overwrites the
     * previous one; the same path is handed to ImagePicker and read back for request code 201.
     */
    private String getCaptureFilePath() {
        return getActivity().getExternalCacheDir() + File.separator + "capture_photo_temp.png";
    }

    /**
     * Builds a "data:image/png;base64," string from the bitmap currently shown, or returns null
     * when the view, its drawable or its bitmap is missing; the cast relies on the drawable being
     * a BitmapDrawable, as it is for images set through setImageBitmap in showImage.
     */
    private static StringBuffer encodeImageToBase64(ImageView image) {

        if (image == null) {
            return null;
        }

        if (image.getDrawable() == null) {
            return null;
        }

        Bitmap bm = ((BitmapDrawable) image.getDrawable()).getBitmap();

        if (bm == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("data:image/png;base64,");
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output;
            // Base64.DEFAULT also wraps the encoded text with line breaks.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            sb.append(Base64.encodeToString(b, Base64.DEFAULT));

            baos.flush();
            baos.close();
        } catch (IOException ex) {

        }

        return sb;
    }

    private void showImage(ImageView image, String imageUrl) {
        if (image == null || imageUrl == null) {

            return;
        }

        // The tag marks the slot as filled; the submit handler sends only slots whose tag is set.
        image.setTag(imageUrl);

        // The bitmap is decoded with options from ImageOptionsFactory and then turned upright by
        // BitmapRotator before display.
        image.setImageBitmap(BitmapRotator.correctOrientation(imageUrl, ImageOptionsFactory.create(imageUrl, getResources())));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath = null;
        // Code 201 reads back the fixed capture path, while 202 takes the path from the picker's
        // result intent; any result other than RESULT_OK leaves the slot unchanged.
        switch (requestCode) {
            case 201:
                if (resultCode == Activity.RESULT_OK) {
                    imagePath = getCaptureFilePath();
                    Log.e("crisess", imagePath);
                    // If pendingImageId matches no view, findViewById returns null and showImage
                    // returns without doing anything.
                    ImageView image = (ImageView) getView().findViewById(pendingImageId);
                    showImage(image, imagePath);
                }

                break;
            case 202:
                if (resultCode == Activity.RESULT_OK) {
                    imagePath = ImagePicker.getPickedImagePath(getActivity(), data);
                    ImageView image = (ImageView) getView().findViewById(pendingImageId);
                    showImage(image, imagePath);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.service_appointment_detail_back_img:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.specail_goods_detail_img1:
            case R.id.specail_goods_detail_img2:
            case R.id.specail_goods_detail_img3:
            case R.id.specail_goods_detail_img4:
                // The slot id must be saved before the picker starts, because onActivityResult
                // uses it to find which slot to fill.
                pendingImageId = view.getId();
                ImagePicker.pickImage(this, getCaptureFilePath());
                break;
            case R.id.bargain_price_detial_order_button:
                // The progress dialog opens before validation, so every early exit below has to
                // dismiss it again.
                showProgressDialogOnActivity(false);
                // A rating below 1 star is refused and nothing is sent.
                float score = ratingBar.getRating();
                if (score < 1) {
                    showToast("", false);
                    progressHelper.dismissProgressDialog();
                    break;
                }
                // Only a completely empty text is refused; text made of spaces passes, since it is
                // not trimmed.
                if (evaluateText.getText().toString().equals("")) {
                    showToast("\u8bc4\u4ef7\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", false);
                    progressHelper.dismissProgressDialog();
                    break;
                }
                RequestParams requestParams = new RequestParams();
                // User info is read again from AppValueStore on every submit and is assumed to be
                // present, as its id and token are used at once.
                userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
                requestParams.put("", orderId);
                requestParams.put("user_id", userInfo.getId());
                requestParams.put("token", userInfo.getToken());
                requestParams.put("install_assessment", Float.valueOf(score));
                requestParams.put("evaluation", evaluateText.getText().toString());
                // Slots are chosen by tag rather than by drawable, so a slot showing only its
                // layout image is never uploaded.
                if (image1.getTag() != null) {
                    requestParams.put("image1", encodeImageToBase64(image1));
                }
                if (image2.getTag() != null) {
                    requestParams.put("image2", encodeImageToBase64(image2));
                }
                if (image3.getTag() != null) {
                    requestParams.put("image3", encodeImageToBase64(image3));
                }
                if (image4.getTag() != null) {
                    requestParams.put("image4", encodeImageToBase64(image4));
                }
                HttpHelper.post("/Api/Order/setEvaluation", requestParams,
                        new TextHttpResponseHandler() {
                            @Override
                            public final void onSuccess(int statusCode, Header[] headers, String responseString) {
                                // An "errcode" of 0 in the JSON reply means the evaluation was
                                // stored; any other value shows an error toast.
                                int error = JsonUtils.fromJsonPath(responseString, Integer.class, "errcode");
                                if (error == 0) {
                                    // The two counters below change on the cached UserInfo, which
                                    // is then set on the application object so other screens read
                                    // the new counts.
                                    dismissProgressDialog();
                                    //处理待评价--
                                    userInfo.setShopOrderEvaluate(userInfo.getShopOrderEvaluate() - 1);
                                    //处理已完成++
                                    userInfo.setShopOrderComplete(userInfo.getShopOrderComplete() + 1);
                                    ((MrFixClientApplication) rootView.getContext().getApplicationContext()).setUserInfo(userInfo);

                                    // The reply can arrive after the fragment is detached, so the
                                    // screens are only started while an activity is attached; they
                                    // start in this order: MainActivity, the order list with
                                    // order_type 5, then the detail for this order.
                                    if (getActivity() != null) {//ui fresh
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        startActivity(intent);
                                        Bundle listArgs = new Bundle();
                                        listArgs.putInt("order_type", 5);
                                        FragmentContainerActivity.startFragment(OrderEvaluateFragment.this, OrderListFragment.class,listArgs);
                                        Bundle detailArgs = new Bundle();
                                        detailArgs.putInt("order_type", orderType);
                                        detailArgs.putInt("order_id", orderId);
                                        FragmentContainerActivity.startFragment(OrderEvaluateFragment.this, FinishedOrderDetailFragment.class, detailArgs);
                                    }
                                } else {
                                    dismissProgressDialog();
                                    showToast("", true);
                                }
                            }

                            @Override
                            public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                dismissProgressDialog();
                                showToast("", true);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.personal_center_write_wating_crises_fragment, container, false);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.service_appointment_detail_title);
        titleTextView.setText("");
        ImageView backImg = (ImageView) rootView.findViewById(R.id.service_appointment_detail_back_img);
        backImg.setOnClickListener(this);
        Button commitButton = (Button) rootView.findViewById(R.id.bargain_price_detial_order_button);
        commitButton.setText("");
        commitButton.setOnClickListener(this);
        // getArguments() must be non-null and should carry "order_id" and "type"; a missing key
        // reads as 0.
        orderId = getArguments().getInt("order_id");
        orderType = getArguments().getInt("type");
        evaluateText = (EditText) rootView.findViewById(R.id.wating_crises_et);
        // Returns true only for events carrying the Enter key, which marks them as handled; editor
        // actions that come with a null event fall through to default handling.
        evaluateText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        evaluateText.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // onTextChanged receives the text after the change, so lastText holds the new
                // content that afterTextChanged checks.
                lastText = charSequence;
            }

            @Override
            public final void afterTextChanged(Editable editable) {

                // When the text passes 50 characters, the range from one before the caret start up
                // to the caret end is deleted; typing a 51st character at the end gives caret 51
                // and removes range 50 to 51, the character just typed.
                selectionStart = evaluateText.getSelectionStart();
                selectionEnd = evaluateText.getSelectionEnd();
                // keep the evaluation text at 50 characters at most
                if (lastText.length() > 50) {
                    editable.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    // setText runs this watcher again on the shortened text, which is then within
                    // the limit, so no further deletion happens.
                    evaluateText.setText(editable);
                    evaluateText.setSelection(tempSelection);
                }
            }
        });
        ratingBar = (RatingBar) rootView.findViewById(R.id.write_wating_crises_integral_bar);
        image1 = (ImageView) rootView.findViewById(R.id.specail_goods_detail_img1);
        image2 = (ImageView) rootView.findViewById(R.id.specail_goods_detail_img2);
        image3 = (ImageView) rootView.findViewById(R.id.specail_goods_detail_img3);
        image4 = (ImageView) rootView.findViewById(R.id.specail_goods_detail_img4);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);

        // The item request is only sent when no items are held, so rebuilding the view after a
        // successful fetch does not repeat it.
        if (orderItems == null) {
            RequestParams requestParams = new RequestParams();
            userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
            requestParams.put("token", userInfo.getToken());
            requestParams.put("user_id", userInfo.getId());
            requestParams.put("order_id", orderId);

            HttpHelper.post("/Api/Order/getItem", requestParams,
                    new TextHttpResponseHandler() {
                        @Override
                        public final void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // A null result from parsing is treated like a failed request and only
                            // shows a toast; the items are kept only when a list comes back.
                            orderItems = JsonUtils.fromJsonPathList(responseString, OrderItem.class, "");
                            if (orderItems != null) {
                                dismissProgressDialog();
                            } else {
                                dismissProgressDialog();
                                showToast("", false);
                            }
                        }

                        @Override
                        public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            dismissProgressDialog();
                            showToast("", false);
                        }
                    });
        }
        // The view returns at once; the item request finishes on its own callback later.
        return rootView;
    }
}
