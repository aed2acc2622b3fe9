/*
 * Builds an after-sale complaint form for one order, passed in the arguments as "data", and
 * submits it. onCreateView finds the views, creates the shared RequestParams and checked map, then
 * calls loadData. loadData lists the order's items and fetches reason strings, which become
 * checkboxes; the last checkbox reveals a free-text field. Tapping one of four image slots saves
 * its id and opens ImagePicker, and onActivityResult loads the captured or picked file into that
 * slot. Submit joins the checked reasons, adds the filled slots as base64 PNG data URIs and posts
 * them. On errcode 0 it opens ComplainSuccessFragment with the same order.
 */
package com.talrino.mrfixclient.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.image.ImagePicker;
import com.talrino.mrfixclient.image2.BitmapRotator;
import com.talrino.mrfixclient.image2.ImageOptionsFactory;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.PersonalCenterOrderItem;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.view.ItemViewBuilder;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ComplainFragment extends BaseFragment implements
        View.OnClickListener {
    private ImageView backButton;
    /**
     * The four upload slots. A non-null tag, which is the file path stored by setImage, is what
     * marks a slot as filled at submit time.
     */
    ImageView image1View, image2View, image3View,
            image4View;
    private TextView submitButton, priceText, serviceText;

    UserInfo user;
    /**
     * One instance serves both requests. user_id, token and type put by loadData are still present
     * when submit adds its own keys and posts.
     */
    RequestParams params;
    CheckBox askForCheckBox;
    /**
     * Maps a reason checkbox index to its checked state. Every index is seeded false when the
     * reasons arrive, and submit reads it; it stays empty if the reason request fails.
     */
    HashMap<Integer, Boolean> checkedMap;
    /**
     * Holds the comma-joined reason text that submit rebuilds each time.
     */
    StringBuffer reasonBuffer;
    /**
     * Reasons from the server plus one appended entry at the end. That last entry's checkbox
     * toggles otherLayout. The list is null until the reason request succeeds.
     */
    List<String> reasonList;
    LinearLayout refundCauseLayout, otherLayout;
    EditText otherEdit;
    private LinearLayout itemContainer;

    /**
     * Returns early when there is no user or no order argument; then no item rows and no reason
     * checkboxes appear. Item rendering sits in its own try, so a malformed order is logged and
     * the reason request is still sent.
     */
    private void loadData() {
        if (user == null) {
            return;
        }
        if (getArguments() == null
                || getArguments().getSerializable("data") == null) {
            return;
        }
        try {
            PersonalCenterOrder info = (PersonalCenterOrder) getArguments()
                    .getSerializable("data");
            // The service name is shown only for order type 5; for other types serviceText keeps
            // whatever the layout gives it.
            if (info.getType() == 5) {
                serviceText.setText(info.getOrder_name());
            }
            List<PersonalCenterOrderItem> list = info.getItems();
            int count = list.size();
            // Rows come from ItemViewBuilder: the count is set first, then each row view is
            // fetched by index and its three text fields are filled from the matching item.
            ItemViewBuilder builder = new ItemViewBuilder(itemContainer,
                    R.layout.apply_exit_money_fragment_layout_content_item);
            builder.setItemCount(count);
            for (int i = 0; i < count; i++) {
                PersonalCenterOrderItem item = list.get(i);
                ViewGroup layout = (ViewGroup) builder.getItemView(i);
                TextView goodsName = (TextView) layout
                        .findViewById(R.id.refund_goodsName);
                TextView goodsNum = (TextView) layout
                        .findViewById(R.id.refund_goodsNum);
                TextView goodsPrice = (TextView) layout
                        .findViewById(R.id.refund_goodsPrice);
                goodsName.setText(item.getGood_name());
                goodsNum.setText(item.getCount());
                goodsPrice.setText("" + item.getPrice());
            }
            priceText.setText("" + info.getSale_price());

        } catch (Exception e) {

            Log.e("ComplainFragment", "" + e, e);
        }
        // 初始化参数

        params.put("user_id", user.getId());
        params.put("token", user.getToken());
        params.put("type", 1);
        HttpHelper.post("/Api/Order/getAfterSaleReason", params,
                new TextHttpResponseHandler() {
                    @Override
                    public final void onFailure(int statusCode,
                                                Header[] headers, String response, Throwable error) {
                        // On failure the error is only logged. No reason checkboxes are built and
                        // reasonList stays null, which makes submit stop at its empty-reason
                        // check.
                        Log.e("ComplainFragment", "" + error, error);
                        if (getActivity() == null) {
                            return;
                        }
                    }

                    @Override
                    public final void onSuccess(int statusCode,
                                                Header[] headers, String response) {
                        // Ignores the reply once the fragment is detached, because the layouts it
                        // fills would no longer be shown.
                        if (getActivity() == null) {
                            return;
                        }
                        while (true) {
                            try {
                                JsonNode jsonTree = JsonUtils
                                        .toJsonNode(response);
                                int errCode = JsonUtils.readPathValue(jsonTree,
                                        Integer.class, "errcode");
                                reasonList = JsonUtils.readPathList(jsonTree,
                                        String.class, "list");
                                // The appended entry is the "other" option. Its index, count - 1,
                                // is the one the checkbox listener and submit treat specially.
                                reasonList.add("");

                                ItemViewBuilder builder = new ItemViewBuilder(
                                        refundCauseLayout,
                                        R.layout.apply_exit_money_fragment_layout_item);
                                // 创建checkbox
                                final int count = reasonList.size();
                                builder.setItemCount(count);
                                // Each reason gets one checkbox; for example, three server reasons
                                // give four boxes, indices 0 to 3, with box 3 controlling the
                                // free-text field.
                                for (int i = 0; i < count; i++) {
                                    ViewGroup layout = (ViewGroup) builder
                                            .getItemView(i);
                                    CheckBox check = (CheckBox) layout
                                            .findViewById(R.id.checkBox);
                                    check.setText(reasonList.get(i));
                                    // The tag carries the index, so the listener can update the
                                    // right map entry and recognise the last box.
                                    check.setTag(i);

                                    checkedMap.put(i, false);
                                    check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(
                                                CompoundButton buttonView,
                                                boolean isChecked) {
                                            checkedMap.put((Integer) buttonView
                                                    .getTag(), isChecked);
                                            // For the last box the field is toggled by its current
                                            // visibility, not by isChecked. Checking shows
                                            // otherLayout, and unchecking hides it and clears the
                                            // typed text so stale text is not submitted. Boxes
                                            // other than the last only update the map.
                                            if ((Integer) buttonView.getTag() == count
                                                    - 1
                                                    && otherLayout.getVisibility() == View.GONE) {
                                                otherLayout
                                                        .setVisibility(View.VISIBLE);
                                            } else if ((Integer) buttonView
                                                    .getTag() == count - 1
                                                    && otherLayout.getVisibility() == View.VISIBLE) {
                                                otherLayout
                                                        .setVisibility(View.GONE);
                                                otherEdit.setText("");
                                            }
                                        }
                                    });
                                }

                            } catch (Exception e) {

                                Log.e("ComplainFragment", "" + e, e);
                            }
                            return;
                        }
                    }
                });

    }

    /**
     * The path is stored as the tag before decoding, and the tag is what submit checks. The bitmap
     * is decoded with options from ImageOptionsFactory and passed through
     * BitmapRotator.correctOrientation before it is shown. A null view or path leaves the slot
     * untouched.
     */
    private void setImage(ImageView view, String filePath) {
        if (view == null) {
            return;
        }
        if (filePath == null) {
            return;
        }
        view.setTag(filePath);
        Bitmap bitmap = BitmapRotator.correctOrientation(filePath,
                ImageOptionsFactory.create(filePath, getResources()));
        view.setImageBitmap(bitmap);
    }

    /**
     * Returns null when the view, its drawable or its bitmap is missing. Otherwise it compresses
     * to PNG, where the quality value 100 has no effect because PNG is lossless. It then applies
     * Base64 with DEFAULT flags, which wrap lines, and prefixes the result as a data URI. The
     * drawable must be a BitmapDrawable or the cast throws.
     */
    static StringBuffer encodeImageBase64(ImageView view) {
        if (view == null) {
            return null;
        }
        if (view.getDrawable() == null) {
            return null;
        }
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("data:image/png;base64,");
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            String result = Base64.encodeToString(stream.toByteArray(),
                    Base64.DEFAULT);
            buffer.append(result);
            stream.flush();
            stream.close();
        } catch (IOException e) {
        }
        return buffer;
    }

    /**
     * Uses one fixed file in the external cache, so each capture overwrites the last. Earlier
     * slots are unaffected because each one holds its own decoded bitmap. This needs an attached
     * activity.
     */
    private String getCaptureFilePath() {
        return getActivity().getExternalCacheDir() + File.separator
                + "capture_photo_temp.png";
    }

    /**
     * View id of the slot tapped last. onActivityResult looks it up in getView(), because the
     * result arrives later without any reference to the slot.
     */
    private int selectedImageId;
    /**
     * onActivityResult treats 201 as a camera result stored at getCaptureFilePath() and 202 as a
     * picked image whose path ImagePicker reads from the returned intent.
     */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 201;
    private static final int REQUEST_CODE_IMAGE_PICKER = 202;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_CAPTURE:
                // A cancelled or failed result leaves the slot as it was.
                if (resultCode == Activity.RESULT_OK) {
                    ImageView view = (ImageView) getView().findViewById(
                            selectedImageId);
                    setImage(view, getCaptureFilePath());
                    Log.e("ComplainFragment",
                            "REQUEST_CODE_IMAGE_CAPTURE(filepath)" + getCaptureFilePath());

                }
                break;
            case REQUEST_CODE_IMAGE_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                    String path = ImagePicker.getPickedImagePath(getActivity(), data);

                    ImageView view = (ImageView) getView().findViewById(
                            selectedImageId);
                    setImage(view, path);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complain_img_01:
            case R.id.complain_img_02:
            case R.id.complain_img_03:
            case R.id.complain_img_04:
                // All four slots share this branch; only the saved id tells them apart when the
                // image comes back.
                selectedImageId = v.getId();
                Log.e("ComplainFragment", "" + selectedImageId);
                ImagePicker.pickImage(this, getCaptureFilePath());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载layout
        View view = inflater.inflate(R.layout.complain_fragment_layout,
                container, false);
        // The logged-in user from AppValueStore. When it is null, loadData does nothing.
        user = (UserInfo) AppValueStore.getValue("app_value_user_info");
        params = new RequestParams();
        backButton = (ImageView) view.findViewById(R.id.complain_back);
        submitButton = (TextView) view.findViewById(R.id.complain_btn);
        image1View = (ImageView) view.findViewById(R.id.complain_img_01);
        image2View = (ImageView) view.findViewById(R.id.complain_img_02);
        image3View = (ImageView) view.findViewById(R.id.complain_img_03);
        image4View = (ImageView) view.findViewById(R.id.complain_img_04);
        askForCheckBox = (CheckBox) view
                .findViewById(R.id.complain_ask_for_box);
        itemContainer = (LinearLayout) view.findViewById(R.id.back_itemlinear);
        refundCauseLayout = (LinearLayout) view
                .findViewById(R.id.refund_cause_linear);
        otherLayout = (LinearLayout) view.findViewById(R.id.other_linear);
        otherEdit = (EditText) view.findViewById(R.id.other_edit);
        priceText = (TextView) view.findViewById(R.id.price);
        reasonBuffer = new StringBuffer();
        checkedMap = new HashMap<Integer, Boolean>();
        serviceText = (TextView) view.findViewById(R.id.service);
        // Called only after every view and collection above is assigned, because loadData and its
        // reply handler use them.
        loadData();
        // 返回事件监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finishActivity();
            }
        });
        // 提交事件监听
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                params.put("user_id", user.getId());
                params.put("token", user.getToken());
                // Reads the order again from the arguments, so submit relies on "data" having been
                // passed.
                params.put("order_id", ((PersonalCenterOrder) getArguments().getSerializable("data")).getId());
                params.put("status", 6);
                // A checked ask-for box sends refund_type 0; an unchecked box sends 1.
                if (askForCheckBox.isChecked()) {
                    params.put("refund_type", 0);
                } else {
                    params.put("refund_type", 1);
                }
                // Only slots tagged by setImage are encoded, and each keeps its position key, so
                // filling slots 1 and 3 sends image1 and image3 only.
                if (image1View.getTag() != null) {
                    params.put("image1", encodeImageBase64(image1View));
                }
                if (image2View.getTag() != null) {
                    params.put("image2", encodeImageBase64(image2View));
                }
                if (image3View.getTag() != null) {
                    params.put("image3", encodeImageBase64(image3View));
                }
                if (image4View.getTag() != null) {
                    params.put("image4", encodeImageBase64(image4View));
                }
                // 重新提交时不重复拼接上次的原因
                reasonBuffer.setLength(0);
                // count is 0 when the reasons never loaded. Then the loop adds nothing and the
                // empty check below blocks the request.
                int count = reasonList == null ? 0 : reasonList.size();

                // Example: with reasons [A, B, C, other], checking A and C gives "A,C,". Checking
                // other as well with the text x gives "A,C,x". Only non-last reasons get a
                // trailing comma.
                for (int i = 0; i < count; i++) {
                    if (checkedMap.get(i) && i != count - 1) {
                        reasonBuffer.append(reasonList.get(i) + ",");
                    }
                    if (i == count - 1 && checkedMap.get(i)
                            && !otherEdit.getText().equals("")) {
                        reasonBuffer.append(otherEdit.getText().toString());
                    }
                }
                Log.e("ComplainFragment", "" + String.valueOf(reasonBuffer));
                // When no reason is selected, no request is sent; a toast is shown and the form
                // stays open.
                if (reasonBuffer.toString().equals("")) {
                    showToast("", true);
                    return;
                }
                params.put("reason", reasonBuffer);
                HttpHelper.post("/Api/Order/setAfterSale", params,
                        new TextHttpResponseHandler() {
                            @Override
                            public final void onFailure(int statusCode,
                                                        Header[] headers, String response, Throwable error) {
                                Log.e("ComplainFragment", "" + error, error);
                            }

                            @Override
                            public final void onSuccess(int statusCode,
                                                        Header[] headers, String response) {
                                if (getActivity() == null) {
                                    return;
                                }
                                while (true) {
                                    try {
                                        JsonNode jsonTree = JsonUtils
                                                .toJsonNode(response);
                                        int errCode = JsonUtils.readPathValue(
                                                jsonTree, Integer.class,
                                                "errcode");
                                        // With errcode 0 the success screen is pushed, carrying
                                        // the original order argument. Any other code shows a
                                        // toast and leaves the form filled for another try.
                                        if (errCode == 0) {
                                            ComplainSuccessFragment fragment = new ComplainSuccessFragment();
                                            Bundle args = new Bundle();

                                            args.putSerializable("data",
                                                    getArguments().getSerializable(
                                                            "data"));
                                            fragment.setArguments(args);
                                            FragmentContainerActivity
                                                    .addFragment(getActivity(),
                                                            fragment,
                                                            "ComplainSuccessFragment");
                                        } else {
                                            showToast("", true);
                                        }
                                    } catch (Exception e) {

                                        Log.e("ComplainFragment", "" + e, e);
                                    }
                                    return;
                                }
                            }
                        });
            }
        });
        // 上传图片事件监听
        image1View.setOnClickListener(this);
        image2View.setOnClickListener(this);
        image3View.setOnClickListener(this);
        image4View.setOnClickListener(this);
        return view;
    }
}
