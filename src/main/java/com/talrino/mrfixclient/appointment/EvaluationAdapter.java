/*
 * Binds a list of evaluation records to reusable list rows, filling each row's avatar, plate,
 * five-star rating, time, text, car model, service item, shop reply and up to four photos. Rows
 * are recycled through a view holder kept in the row's tag, so getView resets each view whose
 * state varies before filling it. The two constructors fix the row style for the adapter's life:
 * one takes a mode that can hide the divider, the other switches to shop mode. Tapping any photo
 * hands that row's photo URLs to onImagesClick, an empty hook for subclasses to override.
 */
package com.talrino.mrfixclient.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.EvaluationInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EvaluationAdapter extends BaseAdapter {

	/**
	 * Held by reference: setEvaluations keeps the caller's list and addEvaluations appends into
	 * it, so the caller's list grows too.
	 */
	private List<EvaluationInfo> evaluations;
	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	/** 为 1 时隐藏分隔线。 */
	private int itemMode=0;
	/**
	 * Set only by the two-argument constructor; it hides the service-item line and lets a
	 * non-empty reply make the reply view visible.
	 */
	private boolean shopMode=false;
	private Context context;
	/**
	 * 构造函数
	 * @param mode 为 1 时隐藏分隔线。
	 */
	public EvaluationAdapter(Context context, int mode ,DisplayImageOptions imageOptions) {
		// itemMode is read on each getView, so a value of 1 hides the divider in every row this
		// adapter binds.
		inflater = LayoutInflater.from(context);
		this.itemMode = mode;
		this.imageOptions = imageOptions;
		this.context = context;
	}
	
	/**
	 * 此模式下隐藏服务项目，有回复时显示商家回复。
	 */
	public EvaluationAdapter(Context context ,DisplayImageOptions imageOptions) {
		inflater = LayoutInflater.from(context);
		// itemMode stays 0 here, so dividers are left as the layout defines them.
		this.itemMode = 0;
		this.imageOptions = imageOptions;
		this.context = context;
		this.shopMode = true;
	}

	/**
	 * Replaces all rows; passing null makes the adapter show zero rows, since getCount treats a
	 * null list as empty.
	 */
	public final void setEvaluations(List<EvaluationInfo> evaluations) {
		this.evaluations = evaluations;
		notifyDataSetChanged();
	}

	/**
	 * Appends a page of rows in place; a list must already have been set through setEvaluations.
	 */
	public final void addEvaluations(List<EvaluationInfo> evaluations) {
		this.evaluations.addAll(evaluations);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return evaluations != null ? evaluations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Assumes a list has been set; with no list getCount returns 0, so no position is asked
		// for.
		return evaluations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids follow positions when setEvaluations replaces
		// the list.
		return position;
	}
	

	/**
	 * Hook called with the row's non-empty photo URLs, in slot order, when any of its photos is
	 * tapped; it does nothing unless a subclass overrides it.
	 */
	public void onImagesClick(ArrayList<String> images) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EvaluationInfo eInfo = evaluations.get(position);
		EvaluationViewHolder holder;
		// A fresh row is inflated and its child views looked up once; recycled rows take the
		// holder from the tag instead of searching again.
		if (convertView == null) {
			holder = new EvaluationViewHolder();
			convertView = inflater.inflate(
					R.layout.evaluation_details_fragment_item, parent, false);
			holder.divider = convertView.findViewById(R.id.evaluation_details_item_divider);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.evaluation_details_item_avatar);
			holder.plateNo = (TextView) convertView
					.findViewById(R.id.evaluation_details_item_plate_no);
			holder.star1 = (ImageView) convertView
					.findViewById(R.id.evaluation_details_item_star1);
			holder.star2 = (ImageView) convertView
					.findViewById(R.id.evaluation_details_item_star2);
			holder.star3 = (ImageView) convertView
					.findViewById(R.id.evaluation_details_item_star3);
			holder.star4 = (ImageView) convertView
					.findViewById(R.id.evaluation_details_item_star4);
			holder.star5 = (ImageView) convertView
					.findViewById(R.id.evaluation_details_item_star5);
			holder.score = (TextView) convertView
					.findViewById(R.id.evaluation_details_item_score);
			holder.time = (TextView) convertView
					.findViewById(R.id.evaluation_details_item_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.evaluation_details_item_content);
			holder.carType = (TextView) convertView
					.findViewById(R.id.evaluation_details_item_car_type);
			holder.serviceItems = (TextView) convertView
					.findViewById(R.id.evaluation_details_item_service_items);
			holder.shopReply = (TextView) convertView.findViewById(R.id.shop_reply_content);
			holder.imagesLayout = (LinearLayout) convertView
					.findViewById(R.id.evaluation_imgs_layout);
			holder.img1 = (ImageView) convertView
					.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView
					.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView
					.findViewById(R.id.img3);
			holder.img4 = (ImageView) convertView
					.findViewById(R.id.img4);

			convertView.setTag(holder);
		} else {
			holder = (EvaluationViewHolder) convertView.getTag();
		}

		if(itemMode == 1 )
		{
			holder.divider.setVisibility(View.GONE);
		}
		// A null or empty avatar URL gets the gray placeholder; otherwise the image is loaded with
		// the options given to the constructor.
		if (eInfo.getHead_img()==null||eInfo.getHead_img().equals("")) {
			holder.avatar.setImageResource(R.drawable.picture_small_gray);
		} else {
			ImageLoader.getInstance().displayImage(eInfo.getHead_img(),
					holder.avatar, imageOptions);
		}

		holder.plateNo.setText(eInfo.getPlate_no());

		// All five stars are reset to hollow first because a recycled row may still show an
		// earlier rating.
		holder.star1.setImageResource(R.drawable.star_hollow);
		holder.star2.setImageResource(R.drawable.star_hollow);
		holder.star3.setImageResource(R.drawable.star_hollow);
		holder.star4.setImageResource(R.drawable.star_hollow);
		holder.star5.setImageResource(R.drawable.star_hollow);
		// Stars fill from the left: a score of 3 turns star1 to star3 yellow and leaves star4 and
		// star5 hollow; a value outside 1 to 5 leaves all hollow while the number is still shown
		// below.
		switch (eInfo.getInstall_assessment()) {
		case 1:
			holder.star1.setImageResource(R.drawable.star02_yellow);
			break;
		case 2:
			holder.star1.setImageResource(R.drawable.star02_yellow);
			holder.star2.setImageResource(R.drawable.star02_yellow);
			break;
		case 3:
			holder.star1.setImageResource(R.drawable.star02_yellow);
			holder.star2.setImageResource(R.drawable.star02_yellow);
			holder.star3.setImageResource(R.drawable.star02_yellow);

			break;
		case 4:
			holder.star1.setImageResource(R.drawable.star02_yellow);
			holder.star2.setImageResource(R.drawable.star02_yellow);
			holder.star3.setImageResource(R.drawable.star02_yellow);
			holder.star4.setImageResource(R.drawable.star02_yellow);
			break;
		case 5:
			holder.star1.setImageResource(R.drawable.star02_yellow);
			holder.star2.setImageResource(R.drawable.star02_yellow);
			holder.star3.setImageResource(R.drawable.star02_yellow);
			holder.star4.setImageResource(R.drawable.star02_yellow);
			holder.star5.setImageResource(R.drawable.star02_yellow);
			break;
		default:
			break;
		}
		holder.score.setText(eInfo.getInstall_assessment()+"");

		SimpleDateFormat format = new SimpleDateFormat("", Locale.CHINA);

		String dateTime = format.format(eInfo.getEvaluation_time());
		holder.time.setText(dateTime);
		holder.content.setText(eInfo.getEvaluation());
		holder.carType.setText("" + eInfo.getModels());
		// Shop mode hides the service-item line; otherwise it is set visible and filled with the
		// order name.
		if (shopMode) {
			holder.serviceItems.setVisibility(View.GONE);
		}else{
			holder.serviceItems.setVisibility(View.VISIBLE);
			holder.serviceItems.setText("" + eInfo.getOrder_name());
		}
		
		// A null or empty reply hides the reply view; a non-empty one fills its text, and only
		// shop mode also makes it visible.
		if(eInfo.getReply()!=null&&!"".equals(eInfo.getReply())){
			if(shopMode){
				holder.shopReply.setVisibility(View.VISIBLE);
			}
			
			holder.shopReply.setText(""+eInfo.getReply());
		}else{
			holder.shopReply.setVisibility(View.GONE);
		}
		
		// 评价图片的处理

		String evaluation_image1 = eInfo.getEvaluation_image1();
		String evaluation_image2 = eInfo.getEvaluation_image2();
		String evaluation_image3 = eInfo.getEvaluation_image3();
		String evaluation_image4 = eInfo.getEvaluation_image4();

		// Collects only the non-empty photo URLs in slot order, closing gaps: with image1 empty
		// and image2 and image4 set, the list is [image2, image4] and the count is 2.
		final ArrayList<String> images = new ArrayList<String>();

		int imageCount = 0;

		// The listener is built before the list is filled but reads it only when tapped, so it
		// passes the full list; all four photo views share it, whichever one is tapped.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onImagesClick(images);

			}
		};
		if (evaluation_image1 != null && !"".equals(evaluation_image1)) {
			
			images.add(evaluation_image1);
			imageCount++;
		}
		if (evaluation_image2 != null && !"".equals(evaluation_image2)) {
			imageCount++;
			images.add(evaluation_image2);
		}
		if (evaluation_image3 != null && !"".equals(evaluation_image3)) {
			imageCount++;
			images.add(evaluation_image3);
		}
		if (evaluation_image4 != null && !"".equals(evaluation_image4)) {
			imageCount++;
			images.add(evaluation_image4);
		}
		
		// Every photo view is made visible again before the count decides which to hide, because a
		// recycled row may have hidden some.
		holder.imagesLayout.setVisibility(View.VISIBLE);
		holder.img2.setVisibility(View.VISIBLE);
		holder.img3.setVisibility(View.VISIBLE);
		holder.img4.setVisibility(View.VISIBLE);
		// Photos fill the first slots; unused slots become INVISIBLE rather than GONE so shown
		// photos keep their positions, and a count of 0 hides the whole strip. These loads use the
		// loader's default options, not the constructor's.
		switch (imageCount) {
		case 0:
			holder.imagesLayout.setVisibility(View.GONE);
			break;
		case 1:
			
			ImageLoader.getInstance().displayImage(images.get(0), holder.img1);
			holder.img4.setVisibility(View.INVISIBLE);
			holder.img3.setVisibility(View.INVISIBLE);
			holder.img2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			ImageLoader.getInstance().displayImage(images.get(0), holder.img1);
			ImageLoader.getInstance().displayImage(images.get(1), holder.img2);
			holder.img4.setVisibility(View.INVISIBLE);
			holder.img3.setVisibility(View.INVISIBLE);
			break;
		case 3:
			ImageLoader.getInstance().displayImage(images.get(0), holder.img1);
			ImageLoader.getInstance().displayImage(images.get(1), holder.img2);
			ImageLoader.getInstance().displayImage(images.get(2), holder.img3);
			holder.img4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			ImageLoader.getInstance().displayImage(images.get(0), holder.img1);
			ImageLoader.getInstance().displayImage(images.get(1), holder.img2);
			ImageLoader.getInstance().displayImage(images.get(2), holder.img3);
			ImageLoader.getInstance().displayImage(images.get(3), holder.img4);
			break;
		default:
			break;
		}
		
		holder.img1.setOnClickListener(listener);
		holder.img2.setOnClickListener(listener);
		holder.img3.setOnClickListener(listener);
		holder.img4.setOnClickListener(listener);

		return convertView;
	}
}
