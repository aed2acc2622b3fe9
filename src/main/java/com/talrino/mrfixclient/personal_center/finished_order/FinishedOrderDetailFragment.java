/*
 * Shows the detail screen of a completed order. It reads the order id and type from the arguments,
 * posts two requests (order header and order items), and renders once both results have arrived.
 * OrderInfoResponseHandler and OrderItemsResponseHandler write into the package-visible order and
 * orderItems fields, and each then calls fillViews. fillViews does nothing until both fields are
 * set, so the two responses can arrive in either order. Taps on the loading view retry both
 * requests through RetryClickListener. onClick routes taps on the order header, complaint link and
 * back arrow to the shop detail, the complaint screen or closing the activity.
 */
package com.talrino.mrfixclient.personal_center.finished_order;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.model.OrderItem;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.personal_center.ComplainFragment;
import com.talrino.mrfixclient.utils.LoadingView;
import com.talrino.mrfixclient.view.ItemViewBuilder;
import com.talrino.mrfixclient.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成订单
 */
public class FinishedOrderDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated layout. Every findViewById in fillViews goes through it, so fillViews can only draw
     * after onCreateView has run.
     */
    private View rootView;
    /**
     * Server id of the order, read from the "order_id" argument and sent with both requests.
     */
    private int orderId;
    /**
     * Order header set by OrderInfoResponseHandler. It is null until that request succeeds, and
     * fillViews draws nothing while it is null.
     */
    PersonalCenterOrder order;
    /**
     * Service lines set by OrderItemsResponseHandler. Null means not loaded yet, while an empty
     * list still counts as loaded.
     */
    List<OrderItem> orderItems;
    /**
     * Shared with both response handlers and RetryClickListener, which switch it between loading,
     * failed and hidden.
     */
    LoadingView loadingView;
    /**
     * Order kind from the "order_type" argument. fillViews treats 1 and 3 as service orders and 2
     * and 5 as goods with a struck-through list price. Any other value, including the 0 that
     * getInt returns for a missing key, leaves those views as the layout sets them.
     */
    private int orderType;

    /**
     * getArguments() must be non-null here. order and orderItems are each requested only while
     * still null, so when the fragment instance is reused with data in its fields, the new view is
     * refilled without a request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /**
         * 获取布局 初始化UI
         */
        rootView = inflater.inflate(R.layout.payment_refuns_already_finish_bargainprice_order, container, false);
        orderId = getArguments().getInt("order_id");
        orderType = getArguments().getInt("order_type");
        ImageView backImg = (ImageView) rootView.findViewById(R.id.service_appointment_detail_back_img);
        backImg.setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.service_appointment_detail_title);
        title.setText("已完成订单详情");
        loadingView = (LoadingView) rootView.findViewById(R.id.finished_order_detail_progress_layout);
        // Taps on the loading view re-send both requests through RetryClickListener.
        loadingView.setOnClickListener(new RetryClickListener(this));

        /**
         * 显示数据
         */
        if (order == null) {
            loadOrderInfo();
        } else {
            fillViews();
        }
        // Checked separately from order. If only one part is already held, the fillViews call
        // above returned early, and only the missing part is fetched here.
        if (orderItems == null) {
            loadOrderItems();
        } else {
            fillViews();
        }

        return rootView;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast. For example, 53 dp at density
     * 1.5 gives 79.5 + 0.5 = 80 px.
     */
    private int dpToPx(final float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Renders the whole screen, but only when both order and orderItems are non-null; an earlier
     * call returns without touching any view. It can run more than once, so it sets each value
     * outright and clears the image row before refilling it. The user stored under
     * "app_value_user_info" must be present. A non-numeric price or rating string throws, which
     * the response handlers catch because they call this inside their try blocks.
     */
    final void fillViews() {
        if (order != null && orderItems != null) {
            switch (orderType) {
                // Service orders: the category label is fixed and the list price view is hidden,
                // so only the sale price is shown.
                case 1:
                case 3: {
                    TextView serviceCategory = (TextView) rootView.findViewById(R.id.service_category);
                    // 折前标价的种类: 服务项目 或者配件名称
                    serviceCategory.setText("服务项目");
                    TextView orderMoneyRaw = (TextView) rootView.findViewById(R.id.order_money_raw);
                    orderMoneyRaw.setVisibility(View.GONE);
                    break;
                }
                // Goods orders: order.getPrice() is shown struck through beside the sale price,
                // and the label takes the order's own name.
                case 2:
                case 5: {
                    TextView orderMoneyRaw = (TextView) rootView.findViewById(R.id.order_money_raw);
                    // 商品折前标价
                    orderMoneyRaw.setText("¥ " + order.getPrice());
                    // ORs the strike-through bit into the paint's current flags so the flags
                    // already set are kept.
                    orderMoneyRaw.getPaint().setFlags(orderMoneyRaw.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    TextView serviceCategory = (TextView) rootView.findViewById(R.id.service_category);
                    // 折前标价的种类: 服务项目 或者配件名称
                    serviceCategory.setText(order.getOrder_name());
                    break;
                }
            }

            LinearLayout orderInfoLayout = (LinearLayout) rootView.findViewById(R.id.order_info_layout);
            // The header opens the shop detail in onClick. Its listener is attached only here,
            // after both parts have loaded.
            orderInfoLayout.setOnClickListener(this);
            // 订单折后价
            TextView orderMoneyDiscount = (TextView) rootView.findViewById(R.id.order_money_discount);
            orderMoneyDiscount.setText("¥ " + order.getSale_price());
            // 服务图片
            ImageView serviceImg = (ImageView) rootView.findViewById(R.id.service_img);
            // The picture is loaded only for a non-empty URL; otherwise the view keeps what the
            // layout gives it.
            if (order.getImage1() != null && !"".equals(order.getImage1())) {
                ImageLoader.getInstance().displayImage(order.getImage1(), serviceImg);
            }
            // 店铺名称(中间)
            TextView shopNameTxt = (TextView) rootView.findViewById(R.id.shop_name_txt);
            shopNameTxt.setText(order.getShop_name());
            // 服务时间类型(中间)
            TextView startDateLabel = (TextView) rootView.findViewById(R.id.start_date_label);
            // The shared middle row is relabelled for completion time, and its value comes from
            // getInstall_time().
            startDateLabel.setText("完成时间: ");
            // 服务时间(中间)
            TextView startDateTxt = (TextView) rootView.findViewById(R.id.start_date_txt);
            startDateTxt.setText(order.getInstall_time());
            // 服务有效期、支持退款
            LinearLayout overDateLayout = (LinearLayout) rootView.findViewById(R.id.over_date_layout);
            // INVISIBLE keeps the validity row's space in the layout, while GONE removes the
            // refund row entirely.
            overDateLayout.setVisibility(View.INVISIBLE);
            LinearLayout supportLayout = (LinearLayout) rootView.findViewById(R.id.support_layout);
            supportLayout.setVisibility(View.GONE);
            // 支付时间
            LinearLayout orderCompleteTimeLayout = (LinearLayout) rootView.findViewById(R.id.pay_time_layout);
            orderCompleteTimeLayout.setVisibility(View.VISIBLE);
            View dot = rootView.findViewById(R.id.dotted_line);
            dot.setVisibility(View.GONE);
            // 订单号 (中间布局)
            TextView orderNumTv = (TextView) rootView.findViewById(R.id.order_num);
            orderNumTv.setText(order.getSn());
            // 支付时间 (中间布局)
            TextView completeTimeTv = (TextView) rootView.findViewById(R.id.pay_time);
            completeTimeTv.setText(order.getPay_time());

            /**
             * 填充orderItem  (服务项目列表项)
             */
            final int size = orderItems.size();
            // 该容器内包含可以重复使用的item
            ViewGroup orderItemsContainer = (ViewGroup) rootView.findViewById(R.id.order_detail_vertical_views_container);
            // 将有重复的线性垂直布局的item包装进ItemViewBuilder
            ItemViewBuilder orderItemsBuilder = new ItemViewBuilder(orderItemsContainer, R.layout.order_detail_item);
            // With no items, setItemCount is skipped and the loop below runs zero times, leaving
            // the services footer text empty.
            if (size > 0) {
                // 确定生成item数目
                orderItemsBuilder.setItemCount(size);
            }

            // 填写取得的所有订单项目
            StringBuffer items = new StringBuffer();
            // Each pass fills one row view and appends the name to items, with '+' between names
            // and none after the last. For example, names A, B and C give A+B+C.
            for (int i = 0; i < size; i++) {
                View item = orderItemsBuilder.getItemView(i);
                TextView serviceName = (TextView) item.findViewById(R.id.service_name);
                serviceName.setText(orderItems.get(i).getGood_name());
                if (i != size - 1){
                    items.append(orderItems.get(i).getGood_name() + "+");
                } else {
                    items.append(orderItems.get(i).getGood_name());
                }

                TextView serviceNum = (TextView) item.findViewById(R.id.service_num);
                serviceNum.setText(orderItems.get(i).getCount() + "");
                TextView servicePrice = (TextView) item.findViewById(R.id.service_price);
                // The price string is parsed and then cast to int, which drops the fraction, so
                // "128.50" shows as ¥ 128.
                servicePrice.setText("¥ " + (int) Double.parseDouble(orderItems.get(i).getPrice()));
            }

            /**
             * 填充评论
             */
            // 评论者头像
            ImageView avatar = (ImageView) rootView.findViewById(R.id.evaluation_details_item_avatar);
            // The logged-in user's image is used as the reviewer avatar. A null URL falls back to
            // the gray placeholder, while an empty string is still passed to the loader.
            UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
            if (userInfo.getBrand_img() != null) {
                ImageLoader.getInstance().displayImage(userInfo.getBrand_img(), avatar);
            } else {
                avatar.setImageResource(R.drawable.picture_small_gray);
            }

            // The rating is parsed as a double and truncated, so "4.5" lights 4 stars while the
            // score text below still shows 4.5.
            int installAssessment = (int) Double.parseDouble(order.getInstall_assessment());
            // 星星
            ImageView star1 = (ImageView) rootView.findViewById(R.id.evaluation_details_item_star1);
            ImageView star2 = (ImageView) rootView.findViewById(R.id.evaluation_details_item_star2);
            ImageView star3 = (ImageView) rootView.findViewById(R.id.evaluation_details_item_star3);
            ImageView star4 = (ImageView) rootView.findViewById(R.id.evaluation_details_item_star4);
            ImageView star5 = (ImageView) rootView.findViewById(R.id.evaluation_details_item_star5);


            // Each case turns the first n stars yellow and leaves the rest as the layout sets
            // them. A value of 0, a negative value or one above 5 matches no case, so no star
            // changes.
            switch (installAssessment) {
                case 1:
                    star1.setImageResource(R.drawable.star02_yellow);
                    break;
                case 2:
                    star1.setImageResource(R.drawable.star02_yellow);
                    star2.setImageResource(R.drawable.star02_yellow);
                    break;
                case 3:
                    star1.setImageResource(R.drawable.star02_yellow);
                    star2.setImageResource(R.drawable.star02_yellow);
                    star3.setImageResource(R.drawable.star02_yellow);
                    break;
                case 4:
                    star1.setImageResource(R.drawable.star02_yellow);
                    star2.setImageResource(R.drawable.star02_yellow);
                    star3.setImageResource(R.drawable.star02_yellow);
                    star4.setImageResource(R.drawable.star02_yellow);
                    break;
                case 5:
                    star1.setImageResource(R.drawable.star02_yellow);
                    star2.setImageResource(R.drawable.star02_yellow);
                    star3.setImageResource(R.drawable.star02_yellow);
                    star4.setImageResource(R.drawable.star02_yellow);
                    star5.setImageResource(R.drawable.star02_yellow);
                    break;
            }

            // 评分
            TextView tv = (TextView) rootView.findViewById(R.id.evaluation_details_item_score);
            tv.setText(order.getInstall_assessment() + "");
            // 评论时间
            TextView commentTime = (TextView) rootView.findViewById(R.id.evaluation_details_item_time);
            commentTime.setText(order.getEvaluation_time());
            // 评论内容
            TextView commentContent = (TextView) rootView.findViewById(R.id.evaluation_details_item_content);
            commentContent.setText(order.getEvaluation());

            // 评论图片
            LinearLayout imgContainer = (LinearLayout) rootView.findViewById(R.id.finished_order_detail_imgs_layout);
            // Cleared first so that a repeated fillViews call does not add the review thumbnails
            // twice.
            imgContainer.removeAllViews();
            int imageCount = 0;
            // Filled as each thumbnail is added below. The listener built next holds this same
            // list, so it sees every URL added after its construction.
            ArrayList<String> imagesUrl = new ArrayList<String>();
            String evaluationImage1 = order.getEvaluation_image1();
            String evaluationImage2 = order.getEvaluation_image2();
            String evaluationImage3 = order.getEvaluation_image3();
            String evaluationImage4 = order.getEvaluation_image4();

            // One listener is shared by all thumbnails, so tapping any of them opens the same full
            // list of URLs.
            ImageClickListener listener = new ImageClickListener(this, imagesUrl);

            // Each of the four slots adds a 68x53 dp center-cropped thumbnail only when its URL is
            // non-empty, keeping slot order. Slot 1 gets no left margin and no gray background.
            // Slots 2 to 4 get an 8 dp left margin and the gray background, so if slot 1 is empty
            // the row starts 8 dp in.
            if (evaluationImage1 != null && !"".equals(evaluationImage1)) {
                imageCount++;
                ImageView commentImg = new ImageView(getActivity());
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(dpToPx(68),
                        dpToPx(53));
                commentImg.setLayoutParams(imgParams);
                commentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgContainer.addView(commentImg);
                ImageLoader.getInstance().displayImage(order.getEvaluation_image1(), commentImg);
                commentImg.setOnClickListener(listener);
                imagesUrl.add(evaluationImage1);
            }

            if (evaluationImage2 != null && !"".equals(evaluationImage2)) {
                imageCount++;
                ImageView commentImg = new ImageView(getActivity());
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(dpToPx(68),
                        dpToPx(53));
                imgParams.setMargins(dpToPx(8), 0, 0, 0);
                commentImg.setLayoutParams(imgParams);
                commentImg.setBackgroundResource(R.drawable.picture_small_gray);
                commentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgContainer.addView(commentImg);
                ImageLoader.getInstance().displayImage(order.getEvaluation_image2(), commentImg);
                commentImg.setOnClickListener(listener);
                imagesUrl.add(evaluationImage2);
            }

            if (evaluationImage3 != null && !"".equals(evaluationImage3)) {
                ImageView commentImg = new ImageView(getActivity());
                imageCount++;
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(dpToPx(68),
                        dpToPx(53));
                imgParams.setMargins(dpToPx(8), 0, 0, 0);
                commentImg.setLayoutParams(imgParams);
                commentImg.setBackgroundResource(R.drawable.picture_small_gray);
                commentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgContainer.addView(commentImg);
                ImageLoader.getInstance().displayImage(order.getEvaluation_image3(), commentImg);
                commentImg.setOnClickListener(listener);
                imagesUrl.add(evaluationImage3);
            }

            if (evaluationImage4 != null && !"".equals(evaluationImage4)) {
                ImageView commentImg = new ImageView(getActivity());
                imageCount++;
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(dpToPx(68),
                        dpToPx(53));
                imgParams.setMargins(dpToPx(8), 0, 0, 0);
                commentImg.setLayoutParams(imgParams);
                commentImg.setBackgroundResource(R.drawable.picture_small_gray);
                commentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgContainer.addView(commentImg);
                ImageLoader.getInstance().displayImage(order.getEvaluation_image4(), commentImg);
                commentImg.setOnClickListener(listener);
                imagesUrl.add(evaluationImage4);
            }

            // 如果无图片
            if (imageCount == 0) {
                // With no review images, the empty row is removed from the layout.
                imgContainer.setVisibility(View.GONE);
            }

            // 车型
            TextView modelTv = (TextView) rootView.findViewById(R.id.finished_order_detail_footer_model);
            modelTv.setText("车型: " + order.getModels());
            // 服务项目
            TextView serviceItemsTv = (TextView) rootView.findViewById(R.id.finished_order_detail_footer_services);
            // Only type 1 recolors the services footer; other types keep the layout's color.
            if (orderType == 1) {
                serviceItemsTv.setTextColor(Color.parseColor("#ff6b9bbe"));
            }
            serviceItemsTv.setText("服务项目: " + items);

            /**
             * 点击投诉
             */
            TextView complain = (TextView) rootView.findViewById(R.id.finished_order_detail_complain_tv);
            // The complaint link gets its listener only here, once order has loaded, so onClick
            // has a loaded order to send.
            complain.setOnClickListener(this);

            // 店家回复
            TextView shopReply = (TextView) rootView.findViewById(R.id.shop_reply_content);
            // The reply row is set visible or gone explicitly in both branches, because fillViews
            // may run again with a different order.
            if (order.getReply() != null && !"".equals(order.getReply())) {
                shopReply.setVisibility(View.VISIBLE);
                shopReply.setText("店铺回复:" + order.getReply());
            } else {
                shopReply.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the loading state and posts the stored user's token and id with orderId. The result
     * goes to OrderInfoResponseHandler, which sets order and calls fillViews. order is not cleared
     * first, so an earlier result stays until a response replaces it.
     */
    final void loadOrderInfo() {
        loadingView.showLoading();

        RequestParams params = new RequestParams();
        // token
        UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
        params.put("token", userInfo.getToken());
        // userID
        String userId = userInfo.getId();
        params.put("user_id", userId);
        // orderID
        params.put("order_id", orderId);
        HttpHelper.post("/Api/Order/getInfo", params, new OrderInfoResponseHandler(this));
    }

    /**
     * Sends the same parameters as loadOrderInfo to the item endpoint, and
     * OrderItemsResponseHandler sets orderItems from the result. Either request failing leaves the
     * loading view in its failed state until a retry.
     */
    final void loadOrderItems() {
        loadingView.showLoading();
        RequestParams params = new RequestParams();
        // token
        UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
        params.put("token", userInfo.getToken());
        // userID
        String userId = userInfo.getId();
        params.put("user_id", userId);
        // orderID
        params.put("order_id", orderId);
        HttpHelper.post("/Api/Order/getItem", params, new OrderItemsResponseHandler(this));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the three views that register this fragment as their click
        // listener.
        switch (v.getId()) {
            // 点击投诉
            case R.id.finished_order_detail_complain_tv: {
                Bundle bundle = new Bundle();
                // The loaded PersonalCenterOrder is passed whole to the complaint screen under
                // "data".
                bundle.putSerializable("data", order);
                FragmentContainerActivity.startFragment(this, ComplainFragment.class, bundle);
                break;
            }
            // 前往店铺详情
            case R.id.order_info_layout: {
                if (order != null) {
                    Bundle bundle = new Bundle();
                    // Coordinates are optional. A missing one is left out of the bundle instead of
                    // being sent as a number.
                    if (order.getLatitude() != null) {
                        bundle.putDouble("lat", order.getLatitude());
                    }
                    if (order.getLongitude() != null) {
                        bundle.putDouble("lng", order.getLongitude());
                    }
                    // The shop id arrives as a string and is parsed here; a non-numeric id throws
                    // NumberFormatException.
                    bundle.putInt("shop_id", Integer.parseInt(order.getShop_id()));
                    FragmentContainerActivity.startFragment(this, ShopDetailFragment.class, bundle);
                }
                break;
            }
            case R.id.service_appointment_detail_back_img: {
                // getActivity() is null once the fragment is detached, and in that case the tap is
                // ignored.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            }
        }
    }
}
