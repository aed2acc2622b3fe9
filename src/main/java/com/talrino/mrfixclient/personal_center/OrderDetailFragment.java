/*
 * Fills the shared order detail screen of OrderDetailBaseFragment from one PersonalCenterOrder,
 * which loadOrder takes from the arguments under order_detail. Most hooks read that order and
 * leave their view untouched when it is null, so they depend on loadOrder having run first. Click
 * hooks navigate with the order or its shop data. The QR code and cancel hooks open
 * OrderCancelFragment, onGoToPayClick opens NavigationFragment at the shop's coordinates, and
 * onOrderInfoClick opens ShopDetailFragment. The shop name opens a confirm dialog whose confirm
 * button places a call to the order's phone number.
 */
package com.talrino.mrfixclient.personal_center;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.PersonalCenterOrderItem;
import com.talrino.mrfixclient.rescue.NavigationFragment;

import java.util.List;

/**
 * Shows the details of a single order passed in under "order_detail".
 */
public class OrderDetailFragment extends OrderDetailBaseFragment implements View.OnClickListener {
    /**
     * Created on the first shop name tap and reused afterwards; onClick dismisses it.
     */
    private Dialog dialog;
    /**
     * Assigned only by loadOrder; it stays null when the arguments lack order_detail.
     */
    private PersonalCenterOrder order;

    @Override
    public final void loadOrder() {
        // Assigns only when the entry exists; otherwise order keeps its previous value.
        if (getArguments() != null && getArguments().getSerializable("order_detail") != null) {
            this.order = (PersonalCenterOrder) getArguments().getSerializable("order_detail");
        }
    }

    @Override
    public final void setPayButtonText(Button payBtn) {
        // A null order is treated like any type other than 3.
        if (this.order == null || this.order.getType() != 3) {
            payBtn.setText("");
        } else {
            payBtn.setText("");
        }
    }

    @Override
    public final void loadServiceImage(ImageView image) {
        // Uses the order's image1 for the service picture; with no URL, the view keeps whatever it
        // already showed.
        if (this.order != null && !TextUtils.isEmpty(this.order.getImage1())) {
            ImageLoader.getInstance().displayImage(this.order.getImage1(), image);
        }
    }

    @Override
    public final void setTitleText(TextView title) {
        title.setText("");
    }

    @Override
    public final void setCancelButtonText(Button cancelButton) {
        // Type 3 hides the cancel button; every other type, and a null order, keeps the button and
        // sets its text.
        if (this.order == null || this.order.getType() != 3) {
            cancelButton.setText("");
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setShopName(TextView shopName) {
        if (this.order != null) {
            // Puts the blue_phone drawable to the right of the name; tapping the name runs
            // onShopNameClick, which opens the call dialog.
            shopName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_phone, 0);
            shopName.setText(this.order.getShop_name());
        }
    }

    @Override
    public final void setStartDateLabel(TextView startDateLabelText) {
    }

    @Override
    public final void setStartDateText(TextView startDateText) {
        if (this.order != null) {
            // The base class's reserveText turns the date and the time slot into the displayed
            // text.
            startDateText.setText(reserveText(this.order.getReserve_date(), this.order.getReserve_time()));
        }
    }

    @Override
    public final void hideEndDateLabel(TextView endDateLabel) {
    }

    /**
     * With back_to_list set, the order list opens with order_type 2 before this screen finishes;
     * without it, the screen just finishes. getBoolean returns false when the key is absent.
     */
    @Override
    public final void onBackClick() {
        if (getArguments().getBoolean("back_to_list")) {
            Bundle args = new Bundle();
            args.putInt("order_type", 2);
            FragmentContainerActivity.startFragment(this, OrderListFragment.class, args);
        }
        finishActivity();
    }

    @Override
    public final void setEndDateText(TextView endDateText) {
        if (this.order != null) {
            endDateText.setText(this.order.getValidity_date());
        }
    }

    /**
     * Builds the dialog once from official_install_service_dialog, with this fragment handling
     * both of its buttons, then shows the same instance on every tap. setCancelable(true) lets the
     * back key dismiss it.
     */
    @Override
    public final void onShopNameClick() {
        if (this.dialog == null) {
            this.dialog = new Dialog(getActivity(), R.style.CustomDialog);
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.official_install_service_dialog, null);
            ((TextView) layout.findViewById(R.id.prompt_txt)).setText("");
            this.dialog.setContentView(layout);
            layout.findViewById(R.id.confirm_btn).setOnClickListener(this);
            layout.findViewById(R.id.canel_btn).setOnClickListener(this);
            this.dialog.setCancelable(true);
        }
        this.dialog.show();
    }

    /**
     * Fixed layout choices: the bottom, pay time, QR code and support layouts are shown, and the
     * check-way button is not.
     */
    @Override
    public final boolean shouldShowBottomLayout() {
        return true;
    }

    @Override
    public final void setOrderNumber(TextView orderNumberText) {
        if (this.order != null) {
            orderNumberText.setText(this.order.getSn());
        }
    }

    @Override
    public final void setPayTime(TextView payTimeText) {
        if (this.order != null) {
            payTimeText.setText(this.order.getPay_time());
        }
    }

    @Override
    public final boolean shouldShowPayTimeLayout() {
        return true;
    }

    @Override
    public final void setRawPrice(TextView priceText) {
        // Only type 5 shows the original price, struck through. setFlags replaces the paint's
        // whole flag set with just the strike-through flag.
        if (this.order != null && this.order.getType() == 5) {
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceText.setText(this.order.getPrice() + "");
        }
    }

    @Override
    public final void setDiscountedPrice(TextView priceText) {
        if (this.order != null) {
            priceText.setText(this.order.getSale_price() + "");
        }
    }

    @Override
    public final void setServiceCategory(TextView serviceCategory) {
    }

    /**
     * Returns null both when there is no order and when the order has no items list.
     */
    @Override
    public final List<PersonalCenterOrderItem> getOrderItems() {
        return this.order != null ? this.order.getItems() : null;
    }

    @Override
    public final boolean shouldShowCheckWayButton() {
        return false;
    }

    @Override
    public final boolean shouldShowQrCodeButton() {
        return true;
    }

    /**
     * Opens OrderCancelFragment with the whole order, the same destination that onCancelOrderClick
     * uses.
     */
    @Override
    public final void onQrCodeClick() {
        if (this.order != null) {
            Bundle args = new Bundle();
            args.putSerializable("order_detail", this.order);
            FragmentContainerActivity.startFragment(this, OrderCancelFragment.class, args);
        }
    }

    @Override
    public final void onCheckWayClick() {
    }

    @Override
    public final boolean shouldShowSupportLayout() {
        return true;
    }

    /**
     * Handles the shop dialog's buttons: both dismiss it, and confirm then starts an ACTION_CALL
     * intent with the order's phone number. ACTION_CALL dials without showing the dialer and needs
     * the CALL_PHONE permission.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                this.dialog.dismiss();
                if (this.order != null) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("" + this.order.getTel())));
                    return;
                }
                return;
            case R.id.canel_btn:
                this.dialog.dismiss();
                return;
            default:
                return;
        }
    }

    /**
     * Opens NavigationFragment toward the shop, passing its name, longitude and latitude.
     */
    @Override
    public final void onGoToPayClick() {
        if (this.order != null) {
            Bundle args = new Bundle();
            args.putString("shop_name", this.order.getShop_name());
            args.putDouble("target_longitude", this.order.getShop_longitude());
            args.putDouble("target_latitude", this.order.getShop_latitude());
            FragmentContainerActivity.startFragment(this, NavigationFragment.class, args);
        }
    }

    /**
     * No null check here: a null order goes into the arguments as it is.
     */
    @Override
    public final void onCancelOrderClick() {
        Bundle args = new Bundle();
        args.putSerializable("order_detail", this.order);
        FragmentContainerActivity.startFragment(this, OrderCancelFragment.class, args);
    }

    /**
     * Opens the shop's detail page through the activity, passing the shop's coordinates as lat and
     * lng and its id as an int.
     */
    @Override
    public final void onOrderInfoClick() {
        if (this.order != null) {
            Bundle args = new Bundle();
            args.putDouble("lat", this.order.getShop_latitude());
            args.putDouble("lng", this.order.getShop_longitude());
            args.putInt("shop_id", Integer.valueOf(this.order.getShop_id()));
            FragmentContainerActivity.startFragmentFromActivity(getActivity(), ShopDetailFragment.class, args);
        }
    }
}
