/*
 * Lists shops for the selected services, sorted by distance, by evaluation, or by price in either
 * order. Each sort has its own cached list and paging offset. Choosing a sort shows its cached
 * list or, through checkDistrictChanged, starts loadShops; the ShopListResponseHandler then fills
 * that cache and offset back on this fragment, and it updates the adapter only if the sort
 * settings still match. The position comes from SimpleLocationHelper, falling back to
 * LocationHelper. The city comes from the last fix, and the district from a RegionDialogFragment
 * opened from the title bar's left button, which this page fills while visible and clears while
 * hidden.
 */
package com.talrino.mrfixclient.appointment2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.loopj.android.http.RequestParams;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.appointment.RegionDialogFragment;
import com.talrino.mrfixclient.appointment.ServiceAppointmentFragment;
import com.talrino.mrfixclient.appointment.install.ShopListAdapter;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.app.FragmentContainerActivity;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.dao.RegionDao;
import com.talrino.mrfixclient.model.ServiceShop;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.LocationHelper;
import com.talrino.mrfixclient.net.SimpleLocationHelper;
import com.talrino.mrfixclient.personal_center.login.LoginFragment;
import com.talrino.mrfixclient.utils.ListViewLoadMoreHelper;
import com.talrino.mrfixclient.utils.RefreshableLinearLayout;
import com.talrino.mrfixclient.utils.RefreshListener;
import com.talrino.mrfixclient.utils.RequestStateUtils;
import com.talrino.mrfixclient.utils.TextWithImage;

import java.util.List;

/**
 * 店列表
 */
public class ShopListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    final static String tag = ShopListFragment.class.getSimpleName();
    RefreshableLinearLayout refreshLayout;
    ShopListAdapter shopAdapter;
    /**
     * One cached list per sort. Null means not loaded and forces a request the next time that sort
     * is chosen; the response handler assigns these lists and appends to them.
     */
    List<ServiceShop> distanceShops, priceAscShops, priceDescShops, evaluateShops;
    String orderBy;// 排序字段
    String districtId;
    String sortOrder;
    /**
     * One of "flag_distance", "flag_price_asc", "flag_price_desc" and "flag_evaluate". It picks
     * the list and offset that loadShops and the handler use, and it is the key for
     * RequestStateUtils state.
     */
    String sortFlag;// 标记哪个网络请求
    /**
     * Starts as null, which "".equals treats as not ascending.
     */
    private String priceSortState;// "":升序 desc:降序
    /**
     * Next offset to request for each sort. The handler advances it by the page size of 10, and
     * reloadShops resets it to 0.
     */
    int distanceOffset, priceAscOffset, priceDescOffset, evaluateOffset;
    private RadioGroup filterRadioGroup;
    private RadioButton distanceButton, evaluateButton, priceConditionButton;
    private SpannableString cityTitle;
    private RegionDialogFragment districtDialog;
    private LinearLayout filterLayout;
    /**
     * Created once per fragment instance and rebound to the new ListView when the view is
     * recreated; its callback loads the next page of the current sort without reset.
     */
    ListViewLoadMoreHelper loadMoreHelper;
    private String cityName;
    private String districtName = "";
    private RegionDao regionDao;
    int priceUpIcon = R.drawable.price_up;
    boolean priceSorted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(
                R.layout.belt_parts_install_list_fragment, container, false);
        regionDao = new RegionDao(getActivity());
        // Locating starts with the view, pauses and resumes in onHiddenChanged, and is destroyed
        // in onDestroyView.
        SimpleLocationHelper.init(getActivity());
        SimpleLocationHelper.startLocating();
        distanceButton = ((RadioButton) contentView
                .findViewById(R.id.distance_condition));
        evaluateButton = ((RadioButton) contentView
                .findViewById(R.id.evaluate_condition));
        priceConditionButton = ((RadioButton) contentView
                .findViewById(R.id.price_condition));
        // These per-button listeners only swap icons. Loading for distance and evaluation comes
        // from the group listener set below. Price loading comes from the click listener, because
        // tapping an already checked radio button again reports no check change, yet it must still
        // flip the order.
        priceConditionButton.setOnCheckedChangeListener(checkedChangeListener);
        evaluateButton.setOnCheckedChangeListener(checkedChangeListener);
        distanceButton.setOnCheckedChangeListener(checkedChangeListener);
        priceConditionButton.setOnClickListener(clickListener);
        TextWithImage.setTextWithImage(evaluateButton, "", R.drawable.deep_blue_down);
        TextWithImage.setTextWithImage(priceConditionButton, "", R.drawable.price_normal);
        ListView shopList = (ListView) contentView.findViewById(R.id.shop_list);
        refreshLayout = (RefreshableLinearLayout) contentView
                .findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                ShopListFragment.this.reloadShops();
            }
        });
        if (loadMoreHelper == null) {
            loadMoreHelper = new ListViewLoadMoreHelper(shopList,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Load-more requests the next page of whichever sort is current.
                            ShopListFragment.this.loadShops(SimpleLocationHelper.getLastLocation() == null ? LocationHelper
                                    .getLastLocation() : SimpleLocationHelper.getLastLocation(), false);
                        }
                    }
            );
        } else {
            loadMoreHelper.rebindListView(shopList);
        }
        // If neither helper has a fix, cityName stays null and setCityTitle leaves the bar
        // untouched.
        if (SimpleLocationHelper.getLastLocation() != null)
            cityName = SimpleLocationHelper.getLastLocation().getCity();
        else if (LocationHelper.getLastLocation() != null)
            cityName = LocationHelper.getLastLocation().getCity();
        setCityTitle(cityName, districtName);
        filterRadioGroup = (RadioGroup) contentView
                .findViewById(R.id.filter_radio_group);
        shopAdapter = new ShopListAdapter(getActivity());
        shopList.setAdapter(shopAdapter);
        // The group listener is attached before distanceButton is checked, so on a fresh view that
        // check runs onCheckedChanged and starts the first distance load.
        filterRadioGroup.setOnCheckedChangeListener(this);
        shopList.setOnItemClickListener(this);
        distanceButton.setChecked(true);
        filterLayout = (LinearLayout) contentView
                .findViewById(R.id.belt_parts_install_list_layout);
        return contentView;
    }

    /**
     * 排序升降彰显
     */
    final void sortByPrice(boolean desc) {
        // Each call flips the price order. Trace with the button checked (desc true):
        // priceSortState is null, so the else branch gives ascending and sets the state to ""; the
        // next call takes the first branch and gives descending with state "desc"; the call after
        // that returns to ascending.
        List<ServiceShop> current = null;
        if ("".equals(priceSortState)) {// 处于升序
            sortFlag = desc ? "flag_price_desc" : "flag_price_asc";
            sortOrder = desc ? "desc" : "";
            priceSortState = desc ? "desc" : "";
            current = desc ? priceDescShops : priceAscShops;
        } else {
            sortOrder = desc ? "" : "desc";
            priceSortState = desc ? "" : "desc";
            sortFlag = desc ? "flag_price_asc" : "flag_price_desc";
            current = desc ? priceAscShops : priceDescShops;
        }
        // With no cached list for the chosen order, a request is made; checkDistrictChanged skips
        // it if one for the same district is already pending.
        if (current == null) {
            checkDistrictChanged(sortFlag);
        } else {
            shopAdapter.setShops(current);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {//点击
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.price_condition:
                    orderBy = "price";
                    sortByPrice(priceConditionButton.isChecked());
                    // Ends any pull-to-refresh indicator left over from the previous sort.
                    refreshLayout.resetHeader();

                    break;
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {//切换
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String iconPath = "";
            int defaultIconId = 0;
            switch (buttonView.getId()) {
                case R.id.distance_condition:// 距离的点击事件
                    defaultIconId = isChecked ? R.drawable.white_up : R.drawable.deep_blue_up;
                    TextWithImage.setTextWithImage(buttonView, iconPath, defaultIconId);
                    break;

                case R.id.evaluate_condition:// 评价的点击事件
                    defaultIconId = isChecked ? R.drawable.white_down : R.drawable.deep_blue_down;
                    TextWithImage.setTextWithImage(buttonView, iconPath, defaultIconId);
                    break;

                case R.id.price_condition:// 价格的点击事件

                    // A checked price button shows priceUpIcon whichever order is active.
                    defaultIconId = isChecked ? priceUpIcon : R.drawable.price_normal;
                    TextWithImage.setTextWithImage(buttonView, iconPath, defaultIconId);
                    break;
            }
        }
    };

    /**
     * Blanks the shared title bar's left button that setCityTitle fills; used when this page is
     * hidden.
     */
    private void clearLeftBar() {
        TextView leftButton = (TextView) getActivity().findViewById(
                R.id.bar_left_btn);
        if (leftButton != null) {
            leftButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
            leftButton.setBackgroundDrawable(null);
            leftButton.setText(null);
            leftButton.setOnClickListener(null);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Whatever the base class does with the message, the pull-to-refresh header is reset
        // afterwards.
        refreshLayout.resetHeader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 only redraws the existing rows; nothing is reloaded.
        if (resultCode == 3) {
            shopAdapter.notifyDataSetChanged();
        }

        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                // Request code 1 matches setTargetFragment in onClick, so this is the district
                // dialog's answer.
                case 1:// 切换地市;
                    String districtNameResult = data.getStringExtra("region");
                    boolean changed = !districtName.equals(districtNameResult);
                    // Only a different district reloads. loadShops looks its id up again from
                    // districtName, so the new district is sent even though the districtId field
                    // is refreshed only in onCheckedChanged.
                    if (changed) {
                        districtName = districtNameResult;
                        reloadShops();
                        setCityTitle(cityName, districtName);
                    }
                    break;
                default:
                    break;
            }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // The district id is looked up again on every sort change. An unknown name becomes "", so
        // the value stored in RequestStateUtils and compared by the handler is never null.
        districtId = regionDao.findRegionIdByName(districtName);
        districtId = districtId == null ? "" : districtId;
        // Price has no case here; its loading goes through the click listener.
        switch (id) {
            case R.id.distance_condition:
                orderBy = "";
                sortFlag = "flag_distance";
                sortOrder = "";
                refreshLayout.resetHeader();
                if (distanceShops == null) {
                    checkDistrictChanged("flag_distance");
                } else {
                    shopAdapter.setShops(distanceShops);
                }
                break;

            case R.id.evaluate_condition:
                orderBy = "";
                sortFlag = "flag_evaluate";
                sortOrder = "desc";
                refreshLayout.resetHeader();
                if (evaluateShops == null) {
                    checkDistrictChanged("flag_evaluate");
                } else {
                    shopAdapter.setShops(evaluateShops);
                }
                break;
        }
    }

    /**
     * The key set prints as "[3, 7]", and cutting the first and last characters leaves "3, 7". The
     * result is null when nothing is selected.
     */
    private static String getServiceIds() {
        String serviceIds = null;
        if (InstallMapFragment.selectedServices != null && !InstallMapFragment.selectedServices.isEmpty()) {
            serviceIds = InstallMapFragment.selectedServices.keySet().toString();
            serviceIds = serviceIds.substring(1, serviceIds.length() - 1);
        }
        return serviceIds;
    }

    /**
     * 更换位置重新加载
     */
    public final void reloadShops() {
        // Every offset and cache is reset, but only the current sort is loaded now; the others
        // load when chosen again, since their lists are null.
        this.evaluateOffset = priceDescOffset = priceAscOffset = distanceOffset = 0;
        distanceShops = priceAscShops = priceDescShops = evaluateShops = null;// 各排序页显示时重新加载
        loadShops(SimpleLocationHelper.getLastLocation() == null ? LocationHelper
                .getLastLocation() : SimpleLocationHelper.getLastLocation(), true);
    }

    /**
     * RequestStateUtils keeps, per sort flag, the district of the last request and its state: 1
     * submitted, 2 in progress, 3 answered, 4 failed, 5 cancelled. A request starts for a new
     * district, or for the same district unless one is submitted or in progress. Example: picking
     * distance, then evaluation, then distance again before the first reply finds oldId equal and
     * state 2, so no second request is sent. Returns whether a request was started.
     */
    private boolean checkDistrictChanged(String sortFlag) {
        String oldId = (String) RequestStateUtils.getStateData(sortFlag);
        boolean districtChanged = false;
        if (districtId != null && districtId.equals(oldId)) {
            int state = RequestStateUtils.getState(sortFlag);
            // 同一地区的请求已提交或正在进行时不重复请求
            if (state != 1 && state != 2)
                districtChanged = true;
        } else {
            districtChanged = true;
        }
        if (districtChanged) {
            RequestStateUtils.setStateData(sortFlag, districtId);
            loadShops(SimpleLocationHelper.getLastLocation() == null ? LocationHelper
                    .getLastLocation() : SimpleLocationHelper.getLastLocation(), true);
        }
        return districtChanged;
    }

    private void setCityTitle(String city, String district) {
        if (getActivity() != null) {
            TextView leftButton = (TextView) getActivity().findViewById(R.id.bar_left_btn);
            if (leftButton != null) {
                if (city == null) {
                    return;
                }
                city = city.replaceAll("", "");
                // The title is the city, a tab, a space and the district; the span makes only the
                // city part 1.3 times larger.
                cityTitle = new SpannableString(city + "\t " + district);
                cityTitle.setSpan(new RelativeSizeSpan(1.3f), 0, city.length(), 0);
                leftButton.setText(cityTitle);
                // 设置背景
                int padLeft = getResources().getDimensionPixelOffset(
                        R.dimen.bar_left_btn_paddingLeft);
                int padRight = getResources().getDimensionPixelOffset(
                        R.dimen.bar_left_btn_paddingRight);
                leftButton.setBackgroundResource(R.drawable.region_right_down);
                // Tapping the city title reaches this fragment's onClick, which opens the district
                // dialog.
                leftButton.setOnClickListener(this);
                leftButton.setPadding(padLeft, 0, padRight, 0);
            }
        }
    }

    private void loadShops(BDLocation location, boolean reset) {
        // Without a location, neither coordinates nor city and district ids are sent.
        RequestParams requestParams = new RequestParams();
        requestParams.put("orderBy", orderBy);
        requestParams.put("", sortOrder);
        if (location != null) {
            requestParams.put("", location.getLongitude());
            requestParams.put("", location.getLatitude());

            String cityId = regionDao.findRegionIdByName(cityName);
            // This local variable shadows the field; the handler receives the field's value, which
            // is what it later compares with owner.districtId.
            String districtId = regionDao.findRegionIdByName(districtName);
            requestParams.put("city", cityId);
            requestParams.put("district", districtId);
        }
        // An unknown sortFlag sends no offset and hands the handler 0. The offset is passed on so
        // the handler can tell a reply for a page that is no longer next.
        int offset=0;
        if ("flag_distance".equals(sortFlag)) {
            offset=distanceOffset;
            requestParams.put("offset", distanceOffset);
        } else if ("flag_price_asc".equals(sortFlag)) {
            offset=priceAscOffset;
            requestParams.put("offset", priceAscOffset);
        } else if ("flag_price_desc".equals(sortFlag)) {
            offset=priceDescOffset;
            requestParams.put("offset", priceDescOffset);
        } else if ("flag_evaluate".equals(sortFlag)) {
            offset=evaluateOffset;
            requestParams.put("offset", evaluateOffset);
        }
        // Page size 10 matches the handler's offset step and its footer check.
        requestParams.put("limit", 10);
        String serviceIds = getServiceIds();
        requestParams.put("service_ids", serviceIds);
        HttpHelper.post("/api/Client/getShopList", requestParams,
                new ShopListResponseHandler(this,sortFlag,districtId,sortOrder,offset,reset));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_btn:// 切换城市
                // The dialog is built once, with the city and filter bar height known at that
                // time; request code 1 sends its result to onActivityResult.
                if (districtDialog == null) {
                    districtDialog = RegionDialogFragment.newInstance(cityName,
                            filterLayout.getHeight());
                    districtDialog.setTargetFragment(ShopListFragment.this, 1);
                }
                districtDialog.show(getChildFragmentManager(),
                        "dialog");
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A visible page takes over the title bar and resumes locating; a hidden page clears the
        // bar and stops locating.
        if (!hidden) {
            setCityTitle(cityName, districtName);
            SimpleLocationHelper.startLocating();
        } else {
            clearLeftBar();
            SimpleLocationHelper.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String serviceIds = getServiceIds();
        ServiceShop serviceShop = (ServiceShop) shopAdapter.getItem(position);
        UserInfo userInfo = (UserInfo) AppValueStore
                .getValue("app_value_user_info");
        // With no stored user, the login page opens instead of the appointment page.
        if (userInfo == null) {
            FragmentContainerActivity.startFragmentForResult(this,
                    LoginFragment.class, null, 2);
        } else {
            // Only opens the appointment page with at least one selected service; the shop's
            // position and id go along as arguments.
            if (!TextUtils.isEmpty(serviceIds)) {
                Bundle args = new Bundle();
                Double lat = Double.valueOf(serviceShop.getLatitude());
                Double lng = Double.valueOf(serviceShop.getLongitude());
                args.putInt("shop_id", serviceShop.getShop_id());
                args.putDouble("lng", lng);
                args.putDouble("lat", lat);
                args.putString("service_ids", serviceIds);
                FragmentContainerActivity.startFragment(this,
                        ServiceAppointmentFragment.class, args);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        shopAdapter = null;

        regionDao = null;

        // loadMoreHelper, the cached lists and the offsets are kept on the instance for a later
        // view.
        SimpleLocationHelper.destroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With desc false, sortByPrice keeps the current order: state "" stays ascending and
        // "desc" stays descending, while a null state becomes descending.
        if (filterRadioGroup.getCheckedRadioButtonId() == R.id.price_condition) {
            sortByPrice(false);
        }
        // The three icons are redrawn from the restored checked states so they match the
        // selection.
        String emptyPath = "";
        int defaultIconId = 0;

        // 距离的点击事件
        defaultIconId = distanceButton.isChecked() ? R.drawable.white_up : R.drawable.deep_blue_up;
        TextWithImage.setTextWithImage(distanceButton, emptyPath, defaultIconId);

        // 评价的点击事件
        defaultIconId = evaluateButton.isChecked() ? R.drawable.white_down : R.drawable.deep_blue_down;
        TextWithImage.setTextWithImage(evaluateButton, emptyPath, defaultIconId);

        // 价格的点击事件
        defaultIconId = priceConditionButton.isChecked() ? priceUpIcon : R.drawable.price_normal;
        TextWithImage.setTextWithImage(priceConditionButton, emptyPath, defaultIconId);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the fragment is already hidden when created, the shared left bar button is cleared
        // before anything else runs.
        if (isHidden()) {
            clearLeftBar();
        }
        super.onCreate(savedInstanceState);
    }

}
