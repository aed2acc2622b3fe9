/*
 * Shows one finished order's details by sending two independent POST requests, one for the order
 * record and one for its item list, and storing each parsed result in its own field. The layout is
 * filled only once both fields are non-null, so the two responses can arrive in either order.
 * Tapping the loading view restarts both requests. Tapping the shop row opens a shop detail
 * screen, and tapping an evaluation image opens an evaluation screen. The back button either just
 * finishes the activity or first relaunches the finished-order list, depending on a launch
 * argument.
 */
package com.talrino.mrfixclient.personal_center.finished_order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.appointment.EvaluationFragment;
import com.talrino.mrfixclient.appointment.ShopDetailFragment;
import com.talrino.mrfixclient.model.OrderDetailInfo;
import com.talrino.mrfixclient.model.OrderItem;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.utils.LoadingView;
import com.talrino.mrfixclient.view.ItemViewBuilder;

import org.apache.http.Header;

import java.util.List;

public class OrderDetailFragment extends BaseFragment implements OnClickListener
{
    private View rootView;
    private boolean  isEvaluation;
    private int orderId;
    LoadingView loadingView;
    /**
     * Kept on the fragment instance rather than the view, so if onCreateView runs again on the
     * same instance the stored data is redrawn without a new request.
     */
    OrderDetailInfo orderDetail;
    List<OrderItem> orderItems;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	rootView = inflater.inflate(R.layout.already_finish_bargainprice_detail, container, false);

	TextView titleView = (TextView) rootView.findViewById(R.id.service_appointment_detail_title);
	// "5", "2" and "1" pick the title; any other value, or none, leaves the title from the layout.
	String caozuoleibie = getArguments().getString("lelibie", "");
	if (caozuoleibie.equals("5")) {
	    titleView.setText("已完成特价套餐详情");
	} else if (caozuoleibie.equals("2")) {
	    titleView.setText("已完成上门安装详情");
	} else if (caozuoleibie.equals("1")) {
	    titleView.setText("已完成到店安装详情");
	}
	
	((ImageView)rootView.findViewById(R.id.service_appointment_detail_back_img)).setOnClickListener(this);
	// Read here and used only by the back button in onClick to choose between finishing and
	// relaunching the finished-order list.
	isEvaluation = getArguments().getBoolean("is_evaluation",false);
	// With no "order_id" argument Bundle.getInt returns 0, and 0 is then sent as the order id.
	orderId = getArguments().getInt("order_id");
	loadingView = (LoadingView)rootView.findViewById(R.id.progress_layout);
	// Retrying restarts both requests, including one that may already have succeeded.
	loadingView.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			loadDetail();
			loadItems();
		}
	});
	
	// Each cached field is reloaded only if it is missing. When both are cached, fillViews runs
	// twice and draws the same data again.
	if(orderDetail == null)
	    loadDetail();
	else
	    fillViews();
	
	if(orderItems == null)
	    loadItems();
	else
	    fillViews();
	
	return rootView;
    }

   /**
    * Shows the loading state and posts the stored user's token and id with the order id. The
    * parsed reply replaces orderDetail.
    */
   final void loadDetail()
    {
	loadingView.showLoading();
	
	RequestParams params = new RequestParams();
	// The current user comes from the app-wide store under this key, and the cast assumes a
	// UserInfo is stored there.
	UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
	params.put("token",userInfo.getToken());
	params.put("user_id",userInfo.getId());
	params.put("order_id",orderId);
	HttpHelper.post("/Api/Order/getInfo",params,new TextHttpResponseHandler()
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString)
		{
		    orderDetail = JsonUtils.fromJson(responseString,OrderDetailInfo.class);
		    // A reply that parses to null counts as a failure, the same as a network error.
		    if(orderDetail != null){
			fillViews();
			// The spinner stays up until the item list has also arrived; fillViews hides it once
			// both are present.
			if(orderItems != null)
			    loadingView.hideLoading();
		    }else{
			loadingView.showLoadingFailed();
		    }
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
		{
			loadingView.showLoadingFailed();
		}
	});
    }
    
   /**
    * Mirrors loadDetail for the item endpoint and fills orderItems instead.
    */
   final void loadItems()
    {
	loadingView.showLoading();
	
	RequestParams params = new RequestParams();
	UserInfo userInfo = (UserInfo) AppValueStore.getValue("app_value_user_info");
	params.put("token",userInfo.getToken());
	params.put("user_id",userInfo.getId());
	params.put("order_id",orderId);
	HttpHelper.post("/Api/Order/getItem",params,new TextHttpResponseHandler()
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString)
		{
		    // The items are read from the array under the "list" key of the JSON reply.
		    orderItems = JsonUtils.fromJsonPathList(responseString,OrderItem.class,"list");
		    if(orderItems != null){
			fillViews();
			if(orderDetail != null)
			    loadingView.hideLoading();
		    }else{
			loadingView.showLoadingFailed();
		    }
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
		{
			loadingView.showLoadingFailed();
		}
	});
    }
    
    /**
     * Writes every field of the screen from orderDetail and orderItems. It is called by both
     * loaders and by onCreateView, so it returns early while either is still null.
     */
    final void fillViews()
    {
	// Both the order detail and its items must have arrived before filling the views
	if(orderDetail == null || orderItems == null)
	    return;
	
	loadingView.hideLoading();
	
	((TextView)rootView.findViewById(R.id.order_id)).setText(orderDetail.getSn());
	TextView timeText = (TextView)rootView.findViewById(R.id.order_time);
	String time = null;
	// Maps the reservation slot code to a day-part word: 1 is morning, 2 afternoon, 3 evening, and
	// any other code falls back to morning. For example, code 2 gives the reserve date followed by
	// " 下午".
	switch(orderDetail.getReserve_time())
	{
	    case 1:
		time = "上午";
		break;
	    case 2:
		time = "下午";
		break;
	    case 3:
		time = "晚上";
		break;
	    default:
		time = "上午";
		break;
	}
	timeText.setText(orderDetail.getReserve_date()+" "+time);
	((TextView)rootView.findViewById(R.id.already_book_bargain_price_order_name)).setText(orderDetail.getOrder_name());;
	((TextView)rootView.findViewById(R.id.order_detail_shop_name)).setText(orderDetail.getShop_name());
	((TextView)rootView.findViewById(R.id.order_detail_contact)).setText(orderDetail.getShop_contact());
	((TextView)rootView.findViewById(R.id.order_detail_address)).setText(orderDetail.getShop_address());
	((TextView)rootView.findViewById(R.id.already_book_bargain_price_sale_price)).setText("¥ "+(int)orderDetail.getSale_price());
	
	RatingBar integralBar = (RatingBar)rootView.findViewById(R.id.order_detail_integral_bar);
	TextView integralText = (TextView)rootView.findViewById(R.id.order_detail_integral);
	// A shop score of 0 shows four stars and leaves the numeric label as laid out. Any other score
	// is shown as text and as the bar rating.
	if(orderDetail.getShop_assessment() == 0)
	    integralBar.setRating(4.0f);
	else{
	    integralText.setText(new StringBuilder().append(orderDetail.getShop_assessment()).toString());
	    integralBar.setRating(orderDetail.getShop_assessment());
	}
	
	    int size = orderItems.size();
	    ViewGroup vertical_views_container = (ViewGroup) rootView.findViewById(R.id.vertical_views_container);
	    ItemViewBuilder itemViewBuilder = new ItemViewBuilder(vertical_views_container, R.layout.special_goods_detail_item);
	    // The builder is sized only for a non-empty list; with no items the loop below does not
	    // run.
	    if (size > 0)
		itemViewBuilder.setItemCount(size);
	    // Each item price is a string parsed as a double and cast to int, which truncates, so
	    // "129.90" shows as "¥ 129".
	    for (int i = 0; i < size; i++) {
		View item = itemViewBuilder.getItemView(i);
		((TextView) item.findViewById(R.id.special_goods_detail_item_name)).setText(orderItems.get(i).getGood_name());
		((TextView) item.findViewById(R.id.special_goods_detail_item_num)).setText(new StringBuilder().append(orderItems.get(i).getCount()).append("次").toString());
		((TextView) item.findViewById(R.id.special_goods_detail_item_price)).setText("¥ "+(int)Double.parseDouble(orderItems.get(i).getPrice()));
		
	    }
	
	((TextView)rootView.findViewById(R.id.already_book_bargain_price_total_price)).setText("¥ "+orderDetail.getTotal_price());
	((LinearLayout)rootView.findViewById(R.id.order_detail_shop_layout)).setOnClickListener(this);
	
	
	   //星星
    	int install_assessment = (int) Double.parseDouble(orderDetail.getInstall_assessment());
    	ImageView star1 = (ImageView) rootView.findViewById(R.id.evaluation_details_item_star1);
	ImageView star2 = (ImageView) rootView.findViewById(R.id.evaluation_details_item_star2);
	ImageView star3 = (ImageView) rootView.findViewById(R.id.evaluation_details_item_star3);
	ImageView star4 = (ImageView) rootView.findViewById(R.id.evaluation_details_item_star4);
	ImageView star5 = (ImageView) rootView.findViewById(R.id.evaluation_details_item_star5);
	// The install score is a string parsed as a double and truncated, so "4.5" lights stars one to
	// four. Scores outside 1 to 5 leave all stars as laid out.
	switch (install_assessment) {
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
    	
    	TextView tv_score = (TextView) rootView.findViewById(R.id.evaluation_details_item_score);
    	// The label shows the raw score string, so "4.5" appears here even though only four stars
    	// are lit.
    	tv_score.setText(new StringBuilder().append(orderDetail.getInstall_assessment()).toString());
    	
    	TextView tv_time = (TextView) rootView.findViewById(R.id.evaluation_details_item_time);
    	tv_time.setText(orderDetail.getEvaluation_time());
    	
    	TextView tv_content = (TextView) rootView.findViewById(R.id.evaluation_details_item_content);
    	tv_content.setText(orderDetail.getEvaluation());
    	
    	
    	ImageView imgView1 = (ImageView) rootView.findViewById(R.id.img1);
	ImageView imgView2 = (ImageView) rootView.findViewById(R.id.img2);
	ImageView imgView3 = (ImageView) rootView.findViewById(R.id.img3);
	ImageView imgView4 = (ImageView) rootView.findViewById(R.id.img4);
	String strImg1 = orderDetail.getEvaluation_image1();
	String strImg2 = orderDetail.getEvaluation_image2();
	String strImg3 = orderDetail.getEvaluation_image3();
	String strImg4 = orderDetail.getEvaluation_image4();
	
	// Every image opens the same evaluation screen, passing the whole order detail as a serialized
	// extra.
	OnClickListener imgClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
		    Bundle bundle = new Bundle();
		    bundle.putSerializable("order_info", orderDetail);
		    FragmentContainerActivity.startFragment(OrderDetailFragment.this, EvaluationFragment.class, bundle);
		}
	    };
	
	// Only images with a non-empty URL are loaded and made clickable; the others keep their layout
	// state.
	if (strImg1 != null && !"".equals(strImg1)) {
	    ImageLoader.getInstance().displayImage(strImg1, imgView1);
	    imgView1.setOnClickListener(imgClickListener);
	}
	if (strImg2 != null && !"".equals(strImg2)) {
	    ImageLoader.getInstance().displayImage(strImg2, imgView2);
	    imgView2.setOnClickListener(imgClickListener);
	}
	if (strImg3 != null && !"".equals(strImg3)) {
	    ImageLoader.getInstance().displayImage(strImg3, imgView3);
	    imgView3.setOnClickListener(imgClickListener);
	}
	if (strImg4 != null && !"".equals(strImg4)) {
	    ImageLoader.getInstance().displayImage(strImg4, imgView4);
	    imgView4.setOnClickListener(imgClickListener);
	}
	
	LinearLayout replyLayout = (LinearLayout) rootView.findViewById(R.id.shop_reply_layout);
	
	// The shop reply section appears only when the reply is non-null and non-empty, and is removed
	// from layout otherwise.
	if (orderDetail.getReply() != null && !"".equals(orderDetail.getReply())) {
	    replyLayout.setVisibility(View.VISIBLE);
	    
	    TextView replyContent = (TextView) rootView.findViewById(R.id.shop_reply_content);
	    replyContent.setText(orderDetail.getReply());
	    
	} else {
	    replyLayout.setVisibility(View.GONE);
	}
    }

	@Override
	public void onClick(View view)
	{
	    switch (view.getId())
	    {
	    	case R.id.service_appointment_detail_back_img:
			// Without the evaluation flag, back just finishes the host activity. With it, back
			// starts the finished-order list and then finishes, so the user lands on that list.
			if (!isEvaluation){
				if (getActivity() != null)
					getActivity().finish();
			} else {
				if (getActivity() != null){
					FragmentContainerActivity.startFragment(this, FinishedOrderFragment.class,null);
					getActivity().finish();
				}
			}
			break;
	    	// This listener is attached only in fillViews after orderDetail is set, so the order's
	    	// coordinates and shop id are available here.
	    	case R.id.order_detail_shop_layout:
			    Bundle bundle = new Bundle();
			    bundle.putDouble("lat",orderDetail.getLatitude());
			    bundle.putDouble("lng",orderDetail.getLongitude());
			    bundle.putInt("shop_id",orderDetail.getShop_id());
			    FragmentContainerActivity.startFragment(this,ShopDetailFragment.class,bundle);
		    break;
	    }
	}

}
