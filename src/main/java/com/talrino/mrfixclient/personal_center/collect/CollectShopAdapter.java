/*
 * Backs a ListView of favourited shops, binding each shop's image, name, score, rating and address
 * into a recycled row. Rows have a checkbox panel that is shown only in edit mode. Ticking a box
 * records the shop's numeric id in checkedItems, which the owning fragment reads through the
 * getter to know what to delete. setShops, setEditMode and selectAll change state and then call
 * notifyDataSetChanged so that visible rows are rebound.
 */
package com.talrino.mrfixclient.personal_center.collect;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.model.PersonalCenterCollectionShop;
import com.talrino.mrfixclient.utils.TextWithImage;

import java.util.List;

import lombok.Getter;

public final class CollectShopAdapter extends BaseAdapter {
    private List<PersonalCenterCollectionShop> shops;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Keys are shop ids parsed from getShop_id, not list positions, so a selection survives rows
     * being removed. Only true values are stored, because an unticked box deletes its key.
     */
    @Getter
    SparseBooleanArray checkedItems;
    private boolean editMode;
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the shop id set in getView; a box that was never bound in edit mode
            // has no tag and is ignored.
            if (buttonView.getTag() != null) {
                int id = (int) buttonView.getTag();
                if (isChecked) {
                    checkedItems.put(id, isChecked);
                } else {
                    checkedItems.delete(id);
                }
            }
        }
    };

    public CollectShopAdapter(Context context) {
        super();
        this.context = context;
        checkedItems = new SparseBooleanArray();
        inflater = LayoutInflater.from(this.context);
    }

    public void setShops(List<PersonalCenterCollectionShop> shops) {
        this.shops = shops;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops the selection, so re-entering it starts with every box unticked.
        if (!editMode)
            checkedItems.clear();
        this.notifyDataSetChanged();
    }

    public void selectAll(boolean isSelected) {
        if (checkedItems == null || shops == null)
            return;
        if (isSelected) {
            for (int i = 0; i < shops.size(); i++) {
                // Integer.valueOf throws NumberFormatException if a shop id is not a decimal
                // integer string. getView uses the same parse, so the keys match.
                int shopId = Integer.valueOf(shops.get(i).getShop_id());
                checkedItems.put(shopId, isSelected);
            }
        } else {
            checkedItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shops == null ? 0 : shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PersonalCenterCollectionShop item = shops.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.personal_center_collect_shop_frament_listview_item, null);
            holder.shopImage = (ImageView) convertView.findViewById(R.id.shop_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.shop_name);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratinbar);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.operation_cbx);
            holder.operationLayout = (LinearLayout) convertView.findViewById(R.id.operation_layout);
            holder.addressView = (TextView) convertView.findViewById(R.id.address);
            holder.markView = (TextView) convertView.findViewById(R.id.mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset the placeholder and clear the bitmap first, so that a recycled row whose new shop
        // has no image does not keep the previous shop's picture.
        holder.shopImage.setBackgroundResource(R.drawable.picture_small_gray);
        holder.shopImage.setImageBitmap(null);
        holder.operationLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(shops.get(position).getShop_image1())) {
            ImageLoader.getInstance().displayImage(shops.get(position).getShop_image1(), holder.shopImage);
        }

        holder.nameView.setText(shops.get(position).getShop_name());
        // Appending "" turns the score into a String for setText; the same score also drives the
        // star count on the next line.
        holder.markView.setText(shops.get(position).getShop_integra() +"");
        holder.ratingBar.setRating(shops.get(position).getShop_integra());
        if (editMode) {
            holder.operationLayout.setVisibility(View.VISIBLE);
            // The tag is set before setChecked on purpose. If a listener is still attached from an
            // earlier bind of this recycled box, its callback fires with the new shop id and just
            // writes back the state that was read from checkedItems.
            holder.checkBox.setTag(Integer.valueOf(item.getShop_id()));
            holder.checkBox.setChecked(checkedItems.get(Integer.valueOf(item.getShop_id())));
            holder.checkBox.setOnCheckedChangeListener(checkListener);
        }
       TextWithImage.setTextWithImage(holder.addressView, shops.get(position).getShop_address(), shops.get(position).getShop_distance(), R.drawable.location01, 0);
        return convertView;
    }

}
