/*
 * Shows the detail page of one discounted goods item: a list header with an image pager, prices,
 * contents, times and shop data, a list of evaluations, and a footer with an order button.
 * onCreateView builds the views and reads the location and goods id from the arguments, then
 * either rebinds a detail already held in the field or calls loadDetail, which fetches the model
 * and hands it to bindDetail. bindDetail fills the header, the pager and the evaluation adapter
 * from the shared detail field. Clicks on the collect button go through setFavorite, which posts
 * the change and keeps isFavorite, favoriteState and the button's look in step. The back button
 * reads favoriteState to decide whether to return a result before finishing.
 */
package com.talrino.mrfixclient.appointment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrino.mrfixclient.MrFixClientApplication;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.BargainPriceDetialModel;
import com.talrino.mrfixclient.model.EvaluationInfo;
import com.talrino.mrfixclient.model.SpecialGoodsInfo;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.utils.LoadingView;
import com.talrino.mrfixclient.view.ImagePagerAdapter;
import com.talrino.mrfixclient.view.ItemViewBuilder;
import com.talrino.mrfixclient.view.PageClickListener;
import com.talrino.mrfixclient.view.PageIndexer;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the single click listener for the collect, back, order, shop and evaluation views;
 * every branch that reads the loaded model checks detail for null first, since it stays null until
 * a load succeeds.
 */
public class BargainPriceDetailFragment extends BaseFragment implements
        OnClickListener
{
    ViewPager imagePager;
    PageIndexer pageIndexer;
    private ListView listView;
    /**
     * Evaluation list adapter created in onCreateView; bindDetail replaces its evaluations each
     * time a detail is bound.
     */
    private EvaluationAdapter listAdapter;
    LoadingView loadingView;

    /**
     * Loaded model, null until loadDetail succeeds; because it lives in a field, a recreated view
     * can be rebound from it without a new request.
     */
    BargainPriceDetialModel detail;
    /**
     * Keeps the pager at a 720:327 width-to-height ratio with integer truncation, e.g. a 720 px
     * screen gives 327 px and a 1080 px screen gives 353160 / 720 = 490 px.
     */
    public static int scaleHeight(int width){
    	return width	*327/ 720;

    }
    /**
     * Built once in onCreate and shared by the image pager and the evaluation adapter, so onCreate
     * has to run before onCreateView uses it.
     */
    DisplayImageOptions imageOptions;
    private double latitude;
    private double longitude;

    /**
     * List header inflated in onCreateView; bindDetail finds all of its text views and containers
     * through this view.
     */
    private View headerView;
    private int goodsId;
    /**
     * Chooses between the "add" and "del" actions when the collect button is clicked.
     */
    boolean isFavorite = false;
    TextView collectButton;
    UserInfo user;//当前登录的用户信息
	/**
	 * Starts at 1 and drops to 0 only after a successful removal; the back handler returns
	 * RESULT_OK with the position only when it is 0.
	 */
	int favoriteState = 1;

	/**
	 * 绑定商品信息
	 */
    int imageCount=0;
    /**
     * Needs detail, headerView, imagePager, pageIndexer, collectButton and listAdapter to be set,
     * which is why onCreateView assigns all of them before it can call this method.
     */
    final void bindDetail()
    {
        // Only the favorite case restyles the button; otherwise just isFavorite is cleared, so the
        // button keeps its layout look and favoriteState keeps whatever value it had.
        if (detail.getIs_favorite() == 1)
        {
            favoriteState = 1;
            collectButton.setTextColor(Color.rgb(250, 196, 52));
            // The drawable is looked up through the activity, so it is skipped when the fragment
            // is no longer attached.
            if (getActivity() != null)
            {
                collectButton.setCompoundDrawablesWithIntrinsicBounds(
                        getActivity().getResources().getDrawable(R.drawable.already_collected), null, null, null);
            }
            collectButton.setText("");
            isFavorite = true;
        } else
        {
            isFavorite = false;
        }
          
        // Reset first so a repeated bind counts the images afresh instead of adding to the
        // previous total.
        imageCount = 0;
        // Collects up to four URLs in field order, skipping null or empty ones; e.g. with only
        // image1 and image3 set, the list holds two URLs, imageCount is 2 and they appear at pages
        // 0 and 1.
        final ArrayList<String> imageUrls = new ArrayList<String>();
        if (detail.getGoods_image1() != null&&!detail.getGoods_image1().equals("")) {
        	imageCount ++;
            imageUrls.add(detail.getGoods_image1());
		}
        if (detail.getGoods_image2() != null&&!detail.getGoods_image2().equals("")) {
        	imageCount ++;
            imageUrls.add(detail.getGoods_image2());
		}
        if (detail.getGoods_image3() != null&&!detail.getGoods_image3().equals("")) {
        	imageCount ++;
            imageUrls.add(detail.getGoods_image3());
		}
        if (detail.getGoods_image4() != null&&!detail.getGoods_image4().equals("")) {
        	imageCount ++;
            imageUrls.add(detail.getGoods_image4());
		}
        
		// Any tap on a loaded image opens the image page with the whole detail model serialized
		// into the arguments.
		final OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {// 图片点击事件 
				Bundle arg = new Bundle();
				arg.putSerializable("bargain_price_detail", detail);
				FragmentContainerActivity.startFragment(BargainPriceDetailFragment.this, BargainPriceImageFragment.class, arg);
			}
		};

        // Converts 12 dp to pixels with rounding, e.g. density 2.0 gives 24.5 truncated to 24 and
        // density 1.5 gives 18.5 truncated to 18.
        int indexCircleSize = (int) ((12 * getResources().getDisplayMetrics().density) + 0.5f);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity())
        {
            @Override
            public void bindImage(int pos, ImageView imageView)
            {
                super.bindImage(pos, imageView);
                //设置默认图
                imageView.setBackgroundResource(R.drawable.picture_big_gray);
                // The gray background is set before this check so every page shows the placeholder
                // while its image loads or when there is no URL at all.
                if (imageCount>0) {
                    String imageUrl;
                    // The default label falls into case 0, so any position above 3 would show the
                    // first image; since the page count equals imageCount, positions stay inside
                    // the list.
                    switch (pos) {
                        default:
                        case 0:
                            imageUrl = imageUrls.get(0);
                            break;
                        case 1:
                            imageUrl = imageUrls.get(1);
                            break;
                        case 2:
                            imageUrl = imageUrls.get(2);
                            break;
                        case 3:
                            imageUrl = imageUrls.get(3);
                            break;
                    }
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions);
                    imageView.setOnClickListener(clickListener); 
				}else {
					imageView.setBackgroundResource(R.drawable.picture_big_gray);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
							ViewGroup.LayoutParams.FILL_PARENT));
				}
                imagePager.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        };
        // The pager always gets at least one page so the placeholder appears; the indicator count
        // is kept equal to the page count.
        if (imageCount==0) {
        	pageIndexer.initIndicators(1,indexCircleSize, indexCircleSize);
        	adapter.setCount(1);
		}else {
			pageIndexer.initIndicators(imageCount,indexCircleSize, indexCircleSize);
			adapter.setCount(imageCount);
		}
        adapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imagePager.setAdapter(adapter);
        // Keeps the indicator in step when the user swipes.
        imagePager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                pageIndexer.setCurrentPage(position);
            }
        });
        // A tap on an indicator moves the pager to that page, the reverse direction of the
        // listener above.
        pageIndexer.setPageClickListener(new PageClickListener() {

            @Override
            public void onPageClick(int position)
            {
                imagePager.setCurrentItem(position);

            }
        });

        TextView pdName = (TextView) headerView.findViewById(R.id.special_goods_detail_title);
        pdName.setText(detail.getGoods_title());

        TextView pdSellStatus = (TextView) headerView.findViewById(R.id.special_goods_detail_num);
        pdSellStatus.setTextColor(Color.parseColor("#cb2d2d"));
        // Shows sold and remaining counts, remaining being the total minus the sold figure, e.g. a
        // goods number of 100 with 30 sold shows 30 sold and 70 left.
        pdSellStatus.setText(Html.fromHtml("<html>已售"
                + "<font color=\"#cb2d2d\">"
                + detail.getGoods_total_number()
                + "</font>件 剩余"
                + "<font color=\"#cb2d2d\">"
                + (detail.getGoods_number() - detail.getGoods_total_number())
                + "</font>件" + "</html>"));

        TextView pdSingleGrade = (TextView) headerView.findViewById(R.id.special_goods_detail_score);
        pdSingleGrade.setText(detail.getGoods_score() + "");

        TextView pdTotalGrade = (TextView) headerView.findViewById(R.id.special_gooods_detail_total_evaluation);
        pdTotalGrade.setText("(" + detail.getGoods_order_count() + "");

        TextView pdSalePrice = (TextView) headerView.findViewById(R.id.special_goods_detail_sale_price);
        pdSalePrice.setText(detail.getGoods_sale_price() + "");

        TextView pdFavorablePrice = (TextView) headerView.findViewById(R.id.special_goods_detail_total_price);
        pdFavorablePrice.setText(detail.getGoods_total_price() + "");

        // The goods info string is parsed as JSON into rows, and each row fills one item view in
        // the vertical container.
        List<SpecialGoodsInfo> infoList = JsonUtils.fromJsonPathList(
                detail.getGoods_info(), SpecialGoodsInfo.class);
        int dataCount = infoList.size();

        ViewGroup verticalContainer = (ViewGroup) headerView.findViewById(R.id.vertical_views_container);
        ItemViewBuilder ivb = new ItemViewBuilder(verticalContainer, R.layout.special_goods_detail_item);
        // The builder's item count is only changed when there is at least one row.
        if (dataCount > 0) ivb.setItemCount(dataCount);

        View goods;
        for (int i = 0; i < dataCount; i++)
        {
            goods = ivb.getItemView(i);

            TextView pdItemName = (TextView) goods.findViewById(R.id.special_goods_detail_item_name);
            pdItemName.setText(infoList.get(i).getGoods_name());

            TextView pdItemCount = (TextView) goods.findViewById(R.id.special_goods_detail_item_num);
            String number = infoList.get(i).getNumber();
            // A missing or empty quantity is shown as 0.
            if (number == null||"".equals(number))
            {
                pdItemCount.setText("0");
            } else
            {
                pdItemCount.setText(number + "");//数量
            }

            TextView pdItemPrice = (TextView) goods.findViewById(R.id.special_goods_detail_item_price);
            pdItemPrice.setText(infoList.get(i).getGoods_price() + "");
        }

        TextView tvStartTime = (TextView) headerView.findViewById(R.id.special_goods_detail_starttime);
        String startTime = new SimpleDateFormat("", Locale.CHINA).format(detail.getGoods_starttime());
        String endTime = new SimpleDateFormat("", Locale.CHINA).format(detail.getGoods_endtime());
        tvStartTime.setText(startTime + "");

        TextView tvEndTime = (TextView) headerView.findViewById(R.id.special_goods_detail_endtime);
        tvEndTime.setText(endTime);

        TextView tvSpecialSession = (TextView) headerView.findViewById(R.id.special_goods_detail_sessions);
        tvSpecialSession.setText(detail.getGoods_special_sessions());

        TextView shopName = (TextView) headerView.findViewById(R.id.special_goods_detail_shop_name);
        shopName.setText(detail.getShop_name());

        TextView shopContact = (TextView) headerView.findViewById(R.id.special_goods_detail_contact);
        shopContact.setText(detail.getShop_contact());

        TextView shopAddress = (TextView) headerView.findViewById(R.id.special_goods_detail_shop_address);
        shopAddress.setText(detail.getShop_address());

        TextView tvshopDistance = (TextView) headerView.findViewById(R.id.special_goods_detail_shop_distance);
        // Distances above 1000 are divided by 1000 with truncation, e.g. 2500 shows 2; exactly
        // 1000 is not above the limit and shows 1000.
        int shopDistance = detail.getShop_distance();
        if (shopDistance > 1000)
        {
            int kilometer = shopDistance / 1000;
            tvshopDistance.setText(kilometer + "");
        } else
        {
            tvshopDistance.setText(shopDistance + "");
        }

        RelativeLayout bargainPriceShopDetailLayout = (RelativeLayout) headerView.findViewById(R.id.bargain_price_shop_detials_layout);
        RelativeLayout bargainPriceEvaluationDetailLayout = (RelativeLayout) headerView.findViewById(R.id.bargain_price_evaluation_details_layout);
        // Both rows route to this fragment's onClick, which opens the shop or evaluation page.
        bargainPriceShopDetailLayout.setOnClickListener(this);
        bargainPriceEvaluationDetailLayout.setOnClickListener(this);

        // The order list string is parsed into evaluation entries that feed the list below the
        // header.
        List<EvaluationInfo> evaluations = JsonUtils.fromJsonPathList(
                detail.getOrder_list(), EvaluationInfo.class);
        listAdapter.setEvaluations(evaluations);
    }

    /**
     * 设置收藏
     */
    private void setFavorite(final String type, int typeId, final String action)
    {
        // Shows the progress dialog; every success and failure branch below dismisses it.
        showProgressDialogOnActivity(false);
        RequestParams params = new RequestParams();
        // The user is read from the value store on every call and dereferenced at once, so a
        // stored user is required here.
        user = (UserInfo) AppValueStore.getValue("app_value_user_info");
        params.put("token", user.getToken());
        params.put("user_id", user.getId());
        params.put("type", type);
        params.put("typeId", typeId);
        params.put("action", action);

        HttpHelper.post("/api/Client/favoriteSet", params, new TextHttpResponseHandler() {              
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// A parsed status of 0 counts as success; any other status only shows a toast and
				// leaves the favorite state unchanged.
				int state =  JsonUtils.fromJsonPath(response, Integer.class,"");
				if(0==state){
					dismissProgressDialog();
					if (action.equals("add")) {
						showToast("", false);
						// The local favorite count is adjusted and the updated user is pushed to
						// the application object.
						user.setFavoriteCount(user.getFavoriteCount()+1);//收藏加1
						MrFixClientApplication app =(MrFixClientApplication)collectButton.getContext().getApplicationContext();
						app.setUserInfo(user);
						isFavorite = true;
						favoriteState = 1;
						// Favorite look: yellow text with the collected icon, the same styling
						// bindDetail applies.
						collectButton.setTextColor(Color.rgb(250, 196, 52));
						collectButton.setCompoundDrawablesWithIntrinsicBounds(
								collectButton.getResources().getDrawable(R.drawable.already_collected), null, null, null);
						collectButton.setText("");
					} else {
						showToast("", false);
						user.setFavoriteCount(user.getFavoriteCount()-1);//收藏减1
						MrFixClientApplication app =(MrFixClientApplication)collectButton.getContext().getApplicationContext();
						app.setUserInfo(user);
						isFavorite = false;
						favoriteState = 0;
						// Non-favorite look: white text with the hollow star icon.
						collectButton.setTextColor(Color.rgb(255, 255, 255));
						collectButton.setCompoundDrawablesWithIntrinsicBounds(
								collectButton.getResources().getDrawable(R.drawable.star_hollow), null, null, null);
						collectButton.setText("");
					}
				}else {
					dismissProgressDialog();
					showToast("", false);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// On a network failure only the dialog and toast change; isFavorite and
				// favoriteState stay as they were.
				dismissProgressDialog();
				showToast("", false);
			
			}
		});
    }

    /**
     * Sends the user id, the location and the goods id to the detail endpoint; it also serves as
     * the retry action when the loading view is clicked.
     */
    final void loadDetail()
    {
        loadingView.showLoading();

        RequestParams params = new RequestParams();
        user = (UserInfo) AppValueStore.getValue("app_value_user_info");
        params.put("user_id", user.getId());
        params.put("", latitude);
        params.put("", longitude);
        params.put("", goodsId);

        HttpHelper.get("/api/Client/localFavorableDetail", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String response)
                    {
                        // A null model counts as a failed load and shows the failure state instead
                        // of binding.
                        detail = JsonUtils.fromJsonPath(response,
                                BargainPriceDetialModel.class, "list");
                        if (detail != null)
                        {
                            // Binding happens before the loading view is hidden, so the list is
                            // already filled when it becomes visible.
                            bindDetail();
                            loadingView.hideLoading();
                        } else
                        {
                            loadingView.showLoadingFailed();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable)
                    {
                        loadingView.showLoadingFailed();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The null check keeps the options from being rebuilt for this instance.
        if (imageOptions == null) {
        	imageOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
		}
    }

    @Override
    public void onClick(View view)
    {
        // Each branch builds its own bundle for the page or dialog it opens.
        Bundle bundle = null;
        switch (view.getId())
        {
        // Passes the shop id, the goods id as a string and the shop's opening and closing times to
        // the appointment dialog.
        case R.id.bargain_price_detial_order_button:
            if (detail != null)
            {
                bundle = new Bundle();
                bundle.putInt("shop_id", detail.getShop_id());
                bundle.putString("good_id",
                        detail.getGoods_id() + "");
                bundle.putString("shop_open_time", detail.getShop_open_time());
                bundle.putString("shop_close_time",
                        detail.getShop_close_time());
                BargainPriceAppointmentDialog dialog = new BargainPriceAppointmentDialog();
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "appointmentDialog");
            }
            break;
        case R.id.bargain_price_shop_detials_layout:
            if (detail != null)
            {
                bundle = new Bundle();
                // The shop page receives the same location this page was opened with.
                bundle.putDouble("lat", latitude);
                bundle.putDouble("lng", longitude);
                bundle.putInt("shop_id", detail.getShop_id());
                FragmentContainerActivity.startFragment(this,
                        ShopDetailFragment.class, bundle);
            }
            break;
        case R.id.bargain_price_evaluation_details_layout:
            if (detail != null)
            {
                bundle = new Bundle();
                bundle.putInt("shop_id", detail.getShop_id());
                // The goods id comes from this page's arguments, not from the loaded model.
                bundle.putInt("goods_id", goodsId);
                FragmentContainerActivity.startFragment(this,
                        EvaluationDetailsFragment.class, bundle);
            }
            break;
        case R.id.bargain_price_back_img:
            // Only after a successful removal is a result returned; Bundle.getInt yields 0 when
            // the launching intent has no position extra.
            if (favoriteState == 0)
            {
            	String position = getActivity().getIntent().getExtras().getInt("position") + "";
            	Intent intent = new Intent();
            	intent.putExtra("position", getActivity().getIntent().getExtras().getInt("position"));
            	setActivityResult(Activity.RESULT_OK, intent);
            }
            if(getActivity()!=null){
            	getActivity().finish();
            }	
            break;
        case R.id.bargain_price_collect:

            // Toggles the favorite: sends "add" when not yet a favorite and "del" otherwise.
            if (!isFavorite)
                setFavorite("goods", goodsId, "add");
            else
                setFavorite("goods", goodsId, "del");
            break;

        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.local_bargain_price_detail, container, false);

        // Header and footer are inflated without a parent because the ListView attaches them.
        View listHeader = inflater.inflate(R.layout.local_bargain_price_detail_header, null);

        View listFooter = inflater.inflate(R.layout.local_bargain_price_detail_footer, null);

        TextView title = (TextView) contentView.findViewById(R.id.bargain_price_title);
        ImageView back = (ImageView) contentView.findViewById(R.id.bargain_price_back_img);
        collectButton = (TextView) contentView.findViewById(R.id.bargain_price_collect);
        collectButton.setOnClickListener(this);
        Button orderButton = (Button) listFooter.findViewById(R.id.bargain_price_detial_order_button);
        orderButton.setOnClickListener(this);
        back.setOnClickListener(this);
        title.setText("");

        headerView = listHeader;
        // The arguments must carry the location and goods id; bundle is dereferenced directly.
        Bundle bundle = getArguments();
        latitude = bundle.getDouble("lat");
        longitude = bundle.getDouble("lng");
        goodsId = bundle.getInt("");
        imagePager = (ViewPager) listHeader.findViewById(R.id.bargain_price_detial_viewPager);
        pageIndexer = (PageIndexer) listHeader.findViewById(R.id.bargain_price_detial_pageIndexer);
        listView = (ListView) contentView.findViewById(R.id.bargain_price_detial_listview);
        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(listHeader);
        listView.addFooterView(listFooter);
        
        int screenWidth =  getResources().getDisplayMetrics().widthPixels;
        // Pager height follows scaleHeight of the screen width so images keep the same aspect
        // ratio on every screen.
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, scaleHeight(screenWidth)); 
        imagePager.setLayoutParams(layoutParams);

        // Clicked evaluation images open the evaluation image page with the list of URLs.
        listAdapter = new EvaluationAdapter(getActivity(), imageOptions)
        {
            @Override
            public void onImagesClick(ArrayList<String> imageUrls)
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_image_url",
                        imageUrls);
                FragmentContainerActivity.startFragment(
                		BargainPriceDetailFragment.this,
                        EvaluationImageFragment.class, bundle);

            }
        };
        listView.setAdapter(listAdapter);

        // Clicking the loading view retries the request, which covers the failure state set by
        // loadDetail.
        loadingView = (LoadingView) contentView.findViewById(R.id.progress_layout);
        loadingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                loadDetail();
            }
        });

        // A detail kept from an earlier view is bound at once; only when none exists is a request
        // made.
        if (detail != null)
        {
            bindDetail();
            loadingView.hideLoading();
        } else
        {
            loadDetail();
        }

        return contentView;
    }
}
