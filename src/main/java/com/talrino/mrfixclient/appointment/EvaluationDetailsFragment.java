/*
 * Shows a shop's evaluation page: a header with the overall score, star rating and per-star counts
 * and bars, above a paged list of evaluations drawn by an EvaluationAdapter. The shop and optional
 * goods ids come from the fragment arguments, and loadEvaluations posts them with the current
 * offset and page limit. Three triggers call it, a first load or a tap on the loading view,
 * pull-to-refresh, and scrolling to the end, each with its own progress and failure display. The
 * parsed response is kept so a recreated view is refilled without a new request.
 */
package com.talrino.mrfixclient.appointment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.model.EvaluationDetailsInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.utils.ListViewLoadMoreHelper;
import com.talrino.mrfixclient.utils.LoadingView;
import com.talrino.mrfixclient.utils.RefreshListener;
import com.talrino.mrfixclient.utils.RefreshableLinearLayout;

import org.apache.http.Header;

import java.util.ArrayList;

public class EvaluationDetailsFragment extends BaseFragment implements
		View.OnClickListener {

	EvaluationAdapter adapter;
	int shopId;
	int goodsId;

	/**
	 * Number of rows already loaded, sent as the request offset; reset to 0 before a first load or
	 * refresh and raised by each page's size on success.
	 */
	int offset;
	int limit;
	/**
	 * Last parsed response; after a load-more it is set back to the earlier response, whose list
	 * the adapter extends.
	 */
	EvaluationDetailsInfo details;
	/**
	 * Page size: sent as the request limit and passed to the load-more helper with each page's row
	 * count.
	 */
	private final int defaultLimit = 10;

	ListViewLoadMoreHelper loadMoreHelper;
	RefreshableLinearLayout refreshLayout;
	LoadingView loadingView;

	private DisplayImageOptions imageOptions;

	private View headerView;

	public EvaluationDetailsFragment() {
		this.limit = defaultLimit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Options are built once per fragment instance and used by the adapter for avatars:
		// RGB_565 bitmaps, memory and disk caching, and downsampling by a whole-number factor.
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluation_details_fragment_back_img:
			// The back arrow finishes the whole host activity.
			getActivity().finish();
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.evaluation_details_fragment,
				container, false);
		// The header is inflated without a parent because addHeaderView attaches it to the list
		// itself.
		headerView = inflater.inflate(
				R.layout.evaluation_details_fragment_header, null);
		((ImageView) rootView
				.findViewById(R.id.evaluation_details_fragment_back_img))
				.setOnClickListener(this);

		Bundle arguments = getArguments();
		// A missing shop_id falls back to 0 and a missing goods_id to -1, which loadEvaluations
		// treats as no goods filter.
		shopId = arguments.getInt("shop_id", 0);
		goodsId = arguments.getInt("goods_id", -1);

		// Mode 1 hides each row's divider; the override opens EvaluationImageFragment with the
		// tapped row's photo URLs under extra_image_url.
		adapter = new EvaluationAdapter(getActivity(), 1, imageOptions) {

			@Override
			public void onImagesClick(ArrayList<String> images) {
				Bundle args = new Bundle();
				args.putSerializable("extra_image_url", images);
				FragmentContainerActivity.startFragment(
						EvaluationDetailsFragment.this,
						EvaluationImageFragment.class, args);
			}

		};
		ListView lv = (ListView) rootView
				.findViewById(R.id.evaluation_details_fragment_listview);
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		lv.addHeaderView(headerView);

		lv.setAdapter(adapter);
		loadingView = (LoadingView) rootView.findViewById(R.id.progress_layout);
		loadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the loading view retries from the first page with the full-screen
				// loading display.
				offset = 0;
				loadEvaluations(shopId, limit, goodsId, false, false);

			}
		});
		// 下拉刷新
		refreshLayout = (RefreshableLinearLayout) rootView
				.findViewById(R.id.bargain_price_refresh_layout);
		refreshLayout.setRefreshListener(new RefreshListener() {

			@Override
			public void onRefresh() {
				offset = 0;
				loadEvaluations(shopId, limit, goodsId, true, false);
			}
		});

		// 上拉加载更多
		if (loadMoreHelper == null) {
			// The helper outlives the view, so after the view is recreated it is only rebound to
			// the new ListView; its callback requests the next page from the current offset.
			loadMoreHelper = new ListViewLoadMoreHelper(lv, new Runnable() {
				@Override
				public void run() {
					loadEvaluations(shopId, limit, goodsId, false, true);
				}
			});
		} else {
			loadMoreHelper.rebindListView(lv);
		}

		// Data already loaded survives view recreation in details, so the header and list are
		// refilled from it without a request.
		if (details != null) {
			showHeaderData();
			loadingView.hideLoading();
		} else {

			offset = 0;
			loadEvaluations(shopId, limit, goodsId, false, false);
		}

		return rootView;
	}

	final void showHeaderData() {
		((TextView) headerView
				.findViewById(R.id.evaluation_detials_header_score))
				.setText(details.getShop_integral() + "");
		// The reviewer count is the sum of the five per-star counts; it is also the divisor for
		// each bar.
		double total = details.getShop_integral_1() + details.getShop_integral_2()
				+ details.getShop_integral_3() + details.getShop_integral_4()
				+ details.getShop_integral_5();
		((TextView) headerView
				.findViewById(R.id.evaluation_details_header_people_number))
				.setText((int) total+"");

		// 设置header中顶部的星星
		((RatingBar) headerView.findViewById(R.id.evaluation_details_ratingbar))
				.setRating(details.getShop_integral());

		ProgressBar progress5 = (ProgressBar) headerView
				.findViewById(R.id.evaluation_detials_header_five_star_progress);
		// Each bar is that star's share in percent, truncated: counts of 6, 3, 0, 0 and 1 from
		// five down to one star give total 10 and bars 60, 30, 0, 0 and 10. With total 0 the
		// division yields NaN, which the int cast turns into 0.
		progress5.setProgress((int)(details.getShop_integral_5()/total*100));
		ProgressBar progress4 = (ProgressBar) headerView
				.findViewById(R.id.evaluation_detials_header_four_star_progress);
		progress4.setProgress((int)(details.getShop_integral_4()/total*100));
		ProgressBar progress3 = (ProgressBar) headerView
				.findViewById(R.id.evaluation_detials_header_three_star_progress);
		progress3.setProgress((int)(details.getShop_integral_3()/total*100));
		ProgressBar progress2 = (ProgressBar) headerView
				.findViewById(R.id.evaluation_detials_header_two_star_progress);
		progress2.setProgress((int)(details.getShop_integral_2()/total*100));
		ProgressBar progress1 = (ProgressBar) headerView
				.findViewById(R.id.evaluation_detials_header_one_star_progress);
		progress1.setProgress((int)(details.getShop_integral_1()/total*100));

		// 显示各个星级的数量
		((TextView) headerView
				.findViewById(R.id.evaluation_detials_header_five_star_num))
				.setText(details.getShop_integral_5()+"");
		((TextView) headerView
				.findViewById(R.id.evaluation_detials_header_four_star_num))
				.setText(details.getShop_integral_4()+"");
		((TextView) headerView
				.findViewById(R.id.evaluation_detials_header_three_star_num))
				.setText(details.getShop_integral_3()+"");
		((TextView) headerView
				.findViewById(R.id.evaluation_detials_header_two_star_num))
				.setText(details.getShop_integral_2()+"");
		((TextView) headerView
				.findViewById(R.id.evaluation_detials_header_one_star_num))
				.setText(details.getShop_integral_1()+"");

		// 显示评价list
		adapter.setEvaluations(details.getList());
	}

	/**
	 * 加载评价列表信息
	 */
	final void loadEvaluations(int shopId, int limit, int goodsId,
			final boolean isRefresh, final boolean isLoadMore) {

		// The flags pick the feedback: neither set means a first load with the full-screen loading
		// view, refresh uses a progress dialog, and load-more shows nothing here.
		if (!isRefresh && !isLoadMore) {
			loadingView.showLoading();
		} else if (isRefresh) {
			showProgressDialogOnActivity(false);
		}

		RequestParams params = new RequestParams();

		params.put("shop_id", shopId);
		// The offset field, not a parameter, decides which page is requested.
		params.put("offset", offset);
		params.put("limit", limit);
		// -1 is the no-goods value from the arguments, so only a real goods id narrows the query.
		if (goodsId != -1) {
			params.put("goods_id", goodsId);
		}

		HttpHelper.post(
				"/Api/Client/evaluationDetails",
				params, new TextHttpResponseHandler() {

	
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						// Both the pull header and the load-more footer are reset on any failure,
						// then the error is shown the same way the request was announced.
						refreshLayout.resetHeader();
						loadMoreHelper.addFooter(false);

						if (!isRefresh && !isLoadMore) {
							loadingView
									.setLoadingFailedHint1("");
							loadingView.showLoadingFailed();
						} else if (isRefresh) {

							dismissProgressDialog();
							showToast("", true);
						}

					}


					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {

						// The current details is kept before parsing, because a load-more response
						// carries only the next page and must not replace the object whose list
						// the adapter shows.
						EvaluationDetailsInfo shown = details;
						details = JsonUtils.fromJsonPath(responseBody, EvaluationDetailsInfo.class, "");
						refreshLayout.resetHeader();
						
						int loadedCnt=0;
						if(details != null)
						{
							if(details.getList()!=null)
							{
								loadedCnt = details.getList().size();
							}
						}
						// This page's row count, 0 when nothing parsed, is passed with the page
						// size of 10 to set the load-more footer.
						loadMoreHelper.updateFooterForPageSize(loadedCnt,
								defaultLimit);

						if (details != null) {
							// Load-more appends to the adapter and leaves the header as it is; a
							// first load or refresh redraws the header and replaces the list.
							if (isLoadMore) {
								adapter.addEvaluations(details.getList());
								// The details shown so far hold the adapter's list, now with this page too.
								details = shown != null ? shown : details;
							} else {
								showHeaderData();
							}
							// Offset moves past the rows received: after two full pages it is 20,
							// and a refresh starts again from 0.
							offset+=loadedCnt;
							if (!isRefresh && !isLoadMore)
								loadingView.hideLoading();
							else {
								if (isRefresh) {
									dismissProgressDialog();
								}
							}
						} else {
							// A response that does not parse is handled like a failed request, and
							// the load-more footer is turned off.
							if (!isRefresh && !isLoadMore) {
								loadingView
										.setLoadingFailedHint1("");
								loadingView.showLoadingFailed();
							} else if (isRefresh) {
								dismissProgressDialog();
								showToast("", true);
							}
							loadMoreHelper.addFooter(false);
						}
					}
				});
	}
}
