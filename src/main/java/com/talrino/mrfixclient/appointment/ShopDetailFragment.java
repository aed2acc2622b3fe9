/*
 * Shows one shop's detail page: a list whose header holds a photo pager with dot indicator and the
 * shop's name, rating, contact, address, distance, introduction and notes, followed by the shop's
 * goods rows. onCreateView reads location and shop id from the arguments, wires the views, then
 * either rebinds a detail already held in shopDetail or calls loadShop. loadShop posts to the
 * server and, once the response parses, calls bindShopDetail to fill the header and goods adapter.
 * setFavorite adds or deletes the shop as a favorite, and collected and favoriteFlag carry that
 * state to the favorite and back buttons.
 */
package com.talrino.mrfixclient.appointment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.talrino.mrfixclient.model.ShopDetialsGoodsModel;
import com.talrino.mrfixclient.model.ShopDetialsModel;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;
import com.talrino.mrfixclient.utils.LoadingView;
import com.talrino.mrfixclient.view.ImagePagerAdapter;
import com.talrino.mrfixclient.view.PageClickListener;
import com.talrino.mrfixclient.view.PageIndexer;

import org.apache.http.Header;

import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @function:商家详情
 */
public class ShopDetailFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Inflated without a parent in onCreateView and added as the list's header; all header widgets
	 * are looked up inside it.
	 */
	private View headerView;
	private TextView introductionView;
	private TextView notesView;
	private ListView listView;
	private GoodsAdapter adapter;
	ViewPager viewPager;
	PageIndexer pageIndicator;
	/**
	 * Set only by a successful parse in loadShop; while null the header click handlers do nothing,
	 * and if still set when the view is recreated it is rebound without a new request.
	 */
	ShopDetialsModel shopDetail;
	UserInfo userInfo;
	LoadingView loadingView;
	private int shopId;
	double latitude;
	double longitude;
	/** 默认的图片加载options配置 */
	DisplayImageOptions options;
	TextView collectView;
	/**
	 * Whether the shop is currently a favorite; decides between add and del when the favorite
	 * button is tapped. Set from is_favorite on bind and from each successful favorite request.
	 */
	boolean collected = false;
	/**
	 * Number of non-empty shop image slots, recounted from zero on every bind; it sets the pager
	 * page count and the number of indicator dots.
	 */
	int imageCount = 0;
	/**
	 * Starts at 1, becomes 0 only after a successful delete and returns to 1 after a successful
	 * add; the back button returns a result only when it is 0.
	 */
	int favoriteFlag = 1;

	final void loadShop() {
		// The spinner is shown first; this method is also the loading view's retry action, and
		// each failure path leaves the view in its failed state so it can be tapped again.
		loadingView.showLoading();
		RequestParams p = new RequestParams();
		userInfo = (UserInfo) AppValueStore
				.getValue("app_value_user_info");
		// The user id is sent only when a user is stored, so a guest can still load the page.
		if (userInfo != null) {
			p.put("user_id", userInfo.getId());
		}
		p.put("", latitude);
		p.put("", longitude);
		p.put("", shopId);
		HttpHelper.post("/api/Client/getShop",
				p, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] header,
							String str) {
						// The response can arrive after the fragment has left its activity;
						// returning here avoids binding views that are no longer shown.
						if (getActivity() == null) {
							return;
						}
						shopDetail = JsonUtils.fromJsonPath(str,
								ShopDetialsModel.class, "list");
						if (shopDetail != null) {
							bindShopDetail();
							loadingView.hideLoading();
						} else {
							loadingView.showLoadingFailed();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						loadingView.showLoadingFailed();
					}
				});
	}

	final void bindShopDetail() {
		// Only is_favorite equal to 1 restyles the button as collected; any other value just
		// clears the flag and leaves the button's look unchanged.
		if (shopDetail.getIs_favorite()==1) {
			collectView.setTextColor(Color.rgb(250, 196, 52));
			collectView.setCompoundDrawablesWithIntrinsicBounds(
					 getResources().getDrawable(
							R.drawable.already_collected), null, null, null);
			collectView.setText("");
			collected = true;
		}else {
			collected = false;
		}

		// The nine image slots are compacted into imageUrls in slot order, skipping null or empty
		// ones, so page n shows the n-th non-empty image: with only image1 and image3 set,
		// imageCount is 2 and page 1 shows image3.
		imageCount = 0;
		final ArrayList<String> imageUrls = new ArrayList<String>();
		if (shopDetail.getImage1() != null
				&& !shopDetail.getImage1().equals("")) {
			imageCount += 1;
			imageUrls.add(shopDetail.getImage1());
		}
		if (shopDetail.getImage2() != null
				&& !shopDetail.getImage2().equals("")) {
			imageCount += 1;
			imageUrls.add(shopDetail.getImage2());
		}
		if (shopDetail.getImage3() != null
				&& !shopDetail.getImage3().equals("")) {
			imageUrls.add(shopDetail.getImage3());
			imageCount += 1;
		}
		if (shopDetail.getImage4() != null
				&& !shopDetail.getImage4().equals("")) {
			imageCount += 1;
			imageUrls.add(shopDetail.getImage4());
		}
		if (shopDetail.getImage5() != null
				&& !shopDetail.getImage5().equals("")) {
			imageCount += 1;
			imageUrls.add(shopDetail.getImage5());
		}
		if (shopDetail.getImage6() != null
				&& !shopDetail.getImage6().equals("")) {
			imageCount += 1;
			imageUrls.add(shopDetail.getImage6());
		}
		if (shopDetail.getImage7() != null
				&& !shopDetail.getImage7().equals("")) {
			imageCount += 1;
			imageUrls.add(shopDetail.getImage7());
		}
		if (shopDetail.getImage8() != null
				&& !shopDetail.getImage8().equals("")) {
			imageCount += 1;
			imageUrls.add(shopDetail.getImage8());
		}
		if (shopDetail.getImage9() != null
				&& !shopDetail.getImage9().equals("")) {
			imageCount += 1;
			imageUrls.add(shopDetail.getImage9());
		}

		// Every pager image opens the image screen with the whole shop detail as its argument.
		final View.OnClickListener imageClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				Bundle args = new Bundle();
				args.putSerializable("shop_detail", shopDetail);
				FragmentContainerActivity.startFragment(
						ShopDetailFragment.this, ShopImageFragment.class, args);
			}
		};
		ImagePagerAdapter adapter = new ImagePagerAdapter(this.getActivity()) {
			@Override
			public void bindImage(int position, ImageView imageView) {
				super.bindImage(position, imageView);
				if (imageCount > 0) {
					String imageUrl = null;
					switch (position) {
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
					case 4:
						imageUrl = imageUrls.get(4);
						break;
					case 5:
						imageUrl = imageUrls.get(5);
						break;
					case 6:
						imageUrl = imageUrls.get(6);
						break;
					case 7:
						imageUrl = imageUrls.get(7);
						break;
					case 8:
						imageUrl = imageUrls.get(8);
						break;
					default:
						break;
					}
					ImageLoader.getInstance().displayImage(imageUrl, imageView,
							options);
					imageView.setOnClickListener(imageClickListener);
				} else {
					imageView.setBackgroundResource(R.drawable.picture_big_gray);
				}
				viewPager.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		};
		// 12 density-independent pixels converted to pixels, rounded by adding 0.5 before
		// truncating: density 2.0 gives 24.5, so 24.
		int dotSize = (int) (12 * this.getResources().getDisplayMetrics().density + 0.5f);
		// With no images the pager still gets one page and one dot, so the placeholder page is
		// shown.
		if (imageCount == 0) {
			pageIndicator.initIndicators(1, dotSize, dotSize);
			adapter.setCount(1);
		} else {
			pageIndicator.initIndicators(imageCount, dotSize, dotSize);
			adapter.setCount(imageCount);
		}
		adapter.setScaleType(ImageView.ScaleType.FIT_CENTER);

		viewPager.setAdapter(adapter);
		// Pager swipes move the indicator and indicator taps move the pager, keeping the two in
		// step.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				pageIndicator.setCurrentPage(pos);
			}
		});
		pageIndicator.setPageClickListener(new PageClickListener() {

			@Override
			public void onPageClick(int pos) {
				viewPager.setCurrentItem(pos);
			}
		});

		TextView name = (TextView) headerView
				.findViewById(R.id.shop_detials_shop_name);
		name.setText(shopDetail.getName());

		RatingBar rb = (RatingBar) headerView
				.findViewById(R.id.shop_details_integral_bar);

		// 设置商家积分
		TextView points = (TextView) headerView
				.findViewById(R.id.shop_detials_integral);
		// An integral that truncates to 0, such as 0.7, shows a default rating of 4 and leaves the
		// points text as laid out; otherwise both show the real value.
		if ((int) shopDetail.getIntegral() == 0) {
			rb.setRating(4);
		} else {
			rb.setRating(shopDetail.getIntegral());
			points.setText(shopDetail.getIntegral() + "");
		}

		TextView contact = (TextView) headerView
				.findViewById(R.id.shop_detials_contact);
		contact.setText(shopDetail.getContact());
		TextView address = (TextView) headerView
				.findViewById(R.id.shop_detials_address);
		address.setText(shopDetail.getAddress());

		TextView distance = (TextView) headerView
				.findViewById(R.id.shop_detials_distance);
		// Values above 1000 are divided by 1000 with integer truncation, so 2500 shows as 2;
		// exactly 1000 is shown unchanged.
		if (shopDetail.getDistance() > 1000) {
			int dis = shopDetail.getDistance() / 1000;
			distance.setText(dis + "");
		} else {
			distance.setText(shopDetail.getDistance() + "");
		}

		introductionView = (TextView) headerView
				.findViewById(R.id.shop_detials_introduction);
		introductionView.setText(shopDetail.getIntroduction());
		notesView = (TextView) headerView
				.findViewById(R.id.shop_detials_notes);
		notesView.setText(shopDetail.getNotes());

		ImageView introductionImage = (ImageView) headerView
				.findViewById(R.id.shop_detials_drop_down_button);
		// These header controls are handled by this fragment's onClick, which tells them apart by
		// view id.
		introductionImage.setOnClickListener(this);
		ImageView notesImage = (ImageView) headerView
				.findViewById(R.id.shop_detials_notes_drop_down_button);
		notesImage.setOnClickListener(this);

		// 设置跳转到评价详情的按钮
		RelativeLayout evaluationLayout = (RelativeLayout) headerView
				.findViewById(R.id.shop_detials_evaluation_layout);
		evaluationLayout.setOnClickListener(this);

		RelativeLayout servicesLayout = (RelativeLayout) headerView
				.findViewById(R.id.shop_detials_services_layout);
		servicesLayout.setOnClickListener(this);

		// The detail's goods field is parsed by JsonUtils into goods models and passed to the list
		// adapter, which redraws the rows under the header.
		List<ShopDetialsGoodsModel> goods = JsonUtils.fromJsonPathList(
				shopDetail.getGoods(), ShopDetialsGoodsModel.class);
		this.adapter.setGoods(goods);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater
				.inflate(R.layout.local_bargain_price_detail, container, false);
		// Inflated with no parent so it can be added as a list header below; a fresh header is
		// created with each view.
		headerView = inflater.inflate(R.layout.shop_details_fragment_header,
				null);

		// 设置标题
		TextView tv = (TextView) root.findViewById(R.id.bargain_price_title);
		ImageView backImageView = (ImageView) root
				.findViewById(R.id.bargain_price_back_img);
		backImageView.setOnClickListener(this);
		collectView = (TextView) root.findViewById(R.id.bargain_price_collect);
		collectView.setOnClickListener(this);
		tv.setText("");

		// The arguments are expected to carry lat, lng and shop_id; Bundle returns 0 for a missing
		// key.
		Bundle args = getArguments();
		latitude = args.getDouble("lat");
		longitude = args.getDouble("lng");
		shopId = args.getInt("shop_id");

		viewPager = (ViewPager) headerView.findViewById(R.id.shop_detials_viewPager);
		pageIndicator = (PageIndexer) headerView
				.findViewById(R.id.shop_detials_pageIndexer);

		listView = (ListView) root
				.findViewById(R.id.bargain_price_detial_listview);

		adapter = new GoodsAdapter(getActivity());
		// The pager height is computed from the screen width by
		// BargainPriceDetailFragment.scaleHeight, so the photo area scales with the device.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// 按屏幕宽度设置图片高度
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, BargainPriceDetailFragment.scaleHeight(screenWidth)));
		// The header is added before setAdapter, which older ListView versions require; it also
		// occupies list position 0.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition accounts for the header, so position 1 maps to the first goods
				// model.
				ShopDetialsGoodsModel model = (ShopDetialsGoodsModel) parent
						.getItemAtPosition(position);
				// the list header has no goods behind it
				if (model == null) {
					return;
				}
				// The tapped goods' id and the same location are handed on to
				// BargainPriceDetailFragment.
				Bundle args = new Bundle();
				args.putDouble("lat", latitude);
				args.putDouble("lng", longitude);
				args.putInt("", model.getId());
				FragmentContainerActivity.startFragment(
						ShopDetailFragment.this,
						BargainPriceDetailFragment.class, args);
			}
		});

		loadingView = (LoadingView) root.findViewById(R.id.progress_layout);
		// Tapping the loading view, for example after a failure, repeats the shop request.
		loadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadShop();
			}
		});

		// A detail kept from an earlier view of this fragment instance is rebound directly,
		// skipping the network request.
		if (shopDetail != null) {
			bindShopDetail();
			loadingView.hideLoading();
		} else {
			loadShop();
		}

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built only once per fragment instance and reused by the pager's bindImage; RGB_565 uses
		// two bytes per pixel, and images are cached in memory and on disk.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.build();
		}
	}

	/**
	 * Sends type, target id and action, add or del, with the stored user's token and id; onClick
	 * calls it only when a user is stored, which this method relies on when reading the token.
	 */
	private void setFavorite(String type, int typeId, final String action) {
		showProgressDialogOnActivity(false);
		RequestParams p = new RequestParams();
		userInfo = (UserInfo) AppValueStore
				.getValue("app_value_user_info");
		p.put("token", userInfo.getToken());
		p.put("user_id", userInfo.getId());
		p.put("type", type);
		p.put("typeId", typeId);
		p.put("action", action);
		HttpHelper.post("/api/Client/favoriteSet", p,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] header,
							String str) {
						if (getActivity() == null) {
							return;
						}
						// A parsed result of 0 counts as success; any other value only dismisses
						// the dialog and shows a toast.
						int result = JsonUtils.fromJsonPath(str,
								Integer.class, "");
						if (result == 0) {
							dismissProgressDialog();
							if (action.equals("add")) {
								showToast("", false);
								// The cached favorite count is changed by one and the updated user
								// is stored back on the application object, then the button is
								// restyled to match.
								userInfo.setFavoriteCount(userInfo
										.getFavoriteCount() + 1);
								((MrFixClientApplication) getActivity()
										.getApplication())
										.setUserInfo(userInfo);
								collected = true;
								favoriteFlag = 1;
								collectView.setTextColor(Color.rgb(250, 196, 52));
								collectView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.already_collected), null, null, null);
								collectView.setText("");
							}else {
								showToast("", false);
								userInfo.setFavoriteCount(userInfo
										.getFavoriteCount() - 1);
								((MrFixClientApplication) getActivity()
										.getApplication())
										.setUserInfo(userInfo);
								collected = false;
								favoriteFlag = 0;
								collectView.setTextColor(Color.rgb(255, 255, 255));
								collectView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.star_hollow), null, null, null);
								collectView.setText("");
							}
						} else {
							dismissProgressDialog();
							showToast("", false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						dismissProgressDialog();
						showToast("", false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id among the header controls, the favorite button and the back
		// button.
		switch (v.getId()) {
		case R.id.shop_detials_drop_down_button:
			if (shopDetail != null) {
				// Expanding raises the line limit to 10 and sets the text again; no branch here
				// lowers the limit.
				introductionView.setMaxLines(10);
				introductionView.setText(shopDetail.getIntroduction());
			}
			break;
		case R.id.shop_detials_notes_drop_down_button:
			if (shopDetail != null) {
				notesView.setMaxLines(10);
				notesView.setText(shopDetail.getNotes());
			}
			break;
		case R.id.shop_detials_evaluation_layout:
			if (shopDetail != null) {
				Bundle args = new Bundle();
				args.putInt("shop_id", shopDetail.getId());
				FragmentContainerActivity.startFragment(ShopDetailFragment.this,
						EvaluationDetailsFragment.class, args);
			}
			break;
		case R.id.shop_detials_services_layout:
			if (shopDetail != null) {
				Bundle args = new Bundle();
				args.putDouble("lat", latitude);
				args.putDouble("lng", longitude);
				args.putInt("shop_id", shopDetail.getId());
				FragmentContainerActivity.startFragment(ShopDetailFragment.this,
						ServiceItemsFragment.class, args);
			}
			break;
		case R.id.bargain_price_collect:
			// Without a stored user the login screen opens instead; otherwise collected chooses
			// between adding and deleting.
			if (AppValueStore.getValue("app_value_user_info") == null) {
				FragmentContainerActivity.startFragment(this, LoginFragment.class, null);
			} else if (!collected) {
				setFavorite("shop", shopId, "add");
			}else {
				setFavorite("shop", shopId, "del");
			}
			break;
		case R.id.bargain_price_back_img:
			// After a favorite was removed, the position extra from the launching intent is
			// returned as the activity result with RESULT_OK; the activity is then finished in
			// either case.
			if (favoriteFlag == 0) {
				String pos = this.getActivity().getIntent().getExtras().getInt("position") + "";
				Intent intent=new Intent();  
				intent.putExtra("position",this.getActivity().getIntent().getExtras().getInt("position"));
				setActivityResult(Activity.RESULT_OK, intent);
			}
			if (getActivity() != null) {
				getActivity().finish();
			}
		default:
			break;
		}
	}
}
