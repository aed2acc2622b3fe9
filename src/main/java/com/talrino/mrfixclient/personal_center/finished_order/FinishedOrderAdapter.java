/*
 * Lists finished orders, each row showing shop, reserve date with a period label, price and one
 * sub-row per order item, plus a button that deletes the order on the server. The list is replaced
 * as a whole through setOrders; after a successful delete the handler removes the order from that
 * same list, refreshes the view, and lowers the user's completed count before storing the user
 * back in the application. Rows reuse a tagged FinishedOrderViewHolder, so each bind resets the
 * shown values and the button listener.
 */
package com.talrino.mrfixclient.personal_center.finished_order;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.talrino.mrfixclient.MrFixClientApplication;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.AppValueStore;
import com.talrino.mrfixclient.model.PersonalCenterOrder;
import com.talrino.mrfixclient.model.PersonalCenterOrderItem;
import com.talrino.mrfixclient.model.UserInfo;
import com.talrino.mrfixclient.net.HttpHelper;
import com.talrino.mrfixclient.net.JsonUtils;
import com.talrino.mrfixclient.view.ItemViewBuilder;

import org.apache.http.Header;

import java.util.List;

public final class FinishedOrderAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	/**
	 * Held as given to setOrders; the adapter removes entries from it in place when an order is
	 * deleted, so it must be a modifiable list.
	 */
	List<PersonalCenterOrder> orders;

	public FinishedOrderAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Passing null yields an empty list view, since getCount treats null as zero.
	 */
	public void setOrders(List<PersonalCenterOrder> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// order is final so the click handler below captures the order of this bind, not whatever
		// the recycled row later shows.
		final PersonalCenterOrder order = orders.get(position);
		List<PersonalCenterOrderItem> items = order.getItems();
		FinishedOrderViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new FinishedOrderViewHolder();
			convertView = inflater.inflate(R.layout.personal_center_alreadyfinishorder_listview_item, null);
			// 店铺名称
			viewHolder.shopNameText = (TextView) convertView.findViewById(R.id.alreadyfinish_shop_name);
			// 日期
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.alreadyfinish_date);
			// 服务价格
			viewHolder.priceText = (TextView) convertView.findViewById(R.id.alreadyfinish_show_price);
			// 内容
			viewHolder.itemsLayout = (LinearLayout) convertView.findViewById(R.id.alreadyfinish_linear);
			// 按钮
			viewHolder.actionButton = (Button) convertView.findViewById(R.id.alreadyfinish_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FinishedOrderViewHolder) convertView.getTag();
		}

		// A new listener is set on every bind, replacing the one left from the row's previous
		// position, so a recycled button acts on the order now shown.
		viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final UserInfo self = (UserInfo) AppValueStore.getValue("app_value_user_info");
				RequestParams params = new RequestParams();
				params.put("user_id", self.getId());
				params.put("token", self.getToken());
				params.put("", order.getId());
				HttpHelper.post("/Api/Order/delOrder", params, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							// Only errcode 0 removes the order; other codes just show a toast, and
							// a parse error is only logged. The failure callback is empty, so
							// network errors change nothing.
							int errcode = JsonUtils.readPathValue(JsonUtils.toJsonNode(responseString), Integer.class, "errcode");
							if (errcode == 0) {
								Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
								// Removes the captured instance from the shared list;
								// notifyDataSetChanged then redraws the shorter list.
								orders.remove(order);
								notifyDataSetChanged();
								self.setShopOrderComplete(self.getShopOrderComplete() - 1);
								((MrFixClientApplication) context.getApplicationContext()).setUserInfo(self);
							} else {
								Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Log.e("FinishedOrderAdapter", "delOrder exception " + e, e);
						}
					}
				});
			}
		});

		viewHolder.shopNameText.setText(orders.get(position).getShop_name());
		viewHolder.shopNameText.setTextColor(Color.parseColor("#2f4159"));

		String period = "";
		// Reserve time 1 and 2 pick their own period labels; any other value falls to the last
		// branch.
		if (orders.get(position).getReserve_time() == 1) {
			period = "";
		} else if (orders.get(position).getReserve_time() == 2) {
			period = "";
		} else {
			period = "";
		}

		viewHolder.dateText.setText(order.getReserve_date() + " " + period);
		viewHolder.dateText.setTextColor(Color.parseColor("#2f4159"));

		viewHolder.priceText.setText(order.getPrice() + "");

		// Items may be null; the count then stays 0 and no sub-rows are built.
		int orderSize = items == null ? 0 : items.size();
		if (orderSize > 0 && items != null) {
			// The builder receives the item count first, then each sub-row view is requested by
			// index from 0 to count minus 1 and filled from the item at that index.
			ItemViewBuilder itemViewBuilder = new ItemViewBuilder(viewHolder.itemsLayout, R.layout.personal_center_order_detail_item_layout);
			itemViewBuilder.setItemCount(orderSize);
			for (int i = 0; i < orderSize; i++) {
				PersonalCenterOrderItem item = items.get(i);
				ViewGroup itemLayout = (ViewGroup) itemViewBuilder.getItemView(i);
				TextView content = (TextView) itemLayout.findViewById(R.id.detail_content);
				TextView contentPrice = (TextView) itemLayout.findViewById(R.id.detail_price);
				TextView contentNums = (TextView) itemLayout.findViewById(R.id.detail_num);

				content.setText(item.getGood_name());
				content.setTextColor(Color.parseColor("#2f4159"));
				contentPrice.setText(item.getPrice() + "");
				contentPrice.setTextColor(Color.parseColor("#cb2d2d"));
				contentNums.setText(item.getCount() + "");
				contentNums.setTextColor(Color.parseColor("#2f4159"));
			}
		}

		return convertView;
	}

}
