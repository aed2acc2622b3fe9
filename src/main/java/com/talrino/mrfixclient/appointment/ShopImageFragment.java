/*
 * Shows a shop's images in a full-screen pager with a page indicator, under a title bar whose back
 * button finishes the activity. onCreateView builds the title bar and reads the shop model from
 * the "shop_detail" argument. onActivityCreated relies on that model and the created view: it
 * counts the filled image slots, sizes the pager adapter and indicator to that count, and links
 * the two in both directions. When no slot is filled, a single placeholder page is shown.
 */
package com.talrino.mrfixclient.appointment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrino.mrfixclient.R;
import com.talrino.mrfixclient.app.BaseFragment;
import com.talrino.mrfixclient.model.ShopDetialsModel;
import com.talrino.mrfixclient.view.ImagePagerAdapter;
import com.talrino.mrfixclient.view.PageClickListener;
import com.talrino.mrfixclient.view.PageIndexer;

/**
 * 店铺详情页：图片
 */
public class ShopImageFragment extends BaseFragment implements View.OnClickListener {
    ViewPager viewPager;
    ShopDetialsModel shop;
    int imageCount;
    DisplayImageOptions imageOptions;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_page_title_bar_back:
                // finishActivity comes from BaseFragment; the back button is the only id this
                // switch handles.
                this.finishActivity();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_detail_img, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        TextView backTxt = (TextView) view.findViewById(R.id.detail_page_title_bar_back);

        backTxt.setText("返回");
        backTxt.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.detail_page_title_bar_title);
        title.setText("店铺图片");
        View opt = view.findViewById(R.id.detail_page_title_bar_opt);
        opt.setVisibility(View.GONE);

        // Must be set before onActivityCreated, which reads shop without a null check.
        shop = (ShopDetialsModel) getArguments().getSerializable("shop_detail");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Options are built once per fragment instance, with RGB_565 bitmaps, memory and disk
        // caching, and integer subsampling to limit memory for large images.
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
        }

        // 统计非空图片的数量
        imageCount = 0;
        // Only non-null, non-empty slots count, and bindImage pages through those slots in order.
        if ((shop.getImage1() != null) && !shop.getImage1().equals(""))
            imageCount += 1;
        if ((shop.getImage2() != null) && !shop.getImage2().equals(""))
            imageCount += 1;
        if ((shop.getImage3() != null) && !shop.getImage3().equals(""))
            imageCount += 1;
        if ((shop.getImage4() != null) && !shop.getImage4().equals(""))
            imageCount += 1;
        if ((shop.getImage5() != null) && !shop.getImage5().equals(""))
            imageCount += 1;
        if ((shop.getImage6() != null) && !shop.getImage6().equals(""))
            imageCount += 1;
        if ((shop.getImage7() != null) && !shop.getImage7().equals(""))
            imageCount += 1;
        if ((shop.getImage8() != null) && !shop.getImage8().equals(""))
            imageCount += 1;
        if ((shop.getImage9() != null) && !shop.getImage9().equals(""))
            imageCount += 1;

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        final PageIndexer indexer = (PageIndexer) getView().findViewById(R.id.page_indexer);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity()) {
            @Override
            public final void bindImage(int position, ImageView item) {
                // super.bindImage runs first, then this override sets the page's image and
                // background.
                super.bindImage(position, item);
                if (imageCount > 0) {
                    // filledSlot's result picks the slot: 0 to 8 select image1 to image9, and any
                    // other value falls back to image1.
                    position = filledSlot(position, shop.getImage1(), shop.getImage2(), shop.getImage3(), shop.getImage4(),
                            shop.getImage5(), shop.getImage6(), shop.getImage7(), shop.getImage8(), shop.getImage9());
                    String url;
                    switch (position) {
                        case 0:
                            url = shop.getImage1();
                            break;
                        case 1:
                            url = shop.getImage2();
                            break;
                        case 2:
                            url = shop.getImage3();
                            break;
                        case 3:
                            url = shop.getImage4();
                            break;
                        case 4:
                            url = shop.getImage5();
                            break;
                        case 5:
                            url = shop.getImage6();
                            break;
                        case 6:
                            url = shop.getImage7();
                            break;
                        case 7:
                            url = shop.getImage8();
                            break;
                        case 8:
                            url = shop.getImage9();
                            break;
                        default:
                            url = shop.getImage1();
                            break;
                    }
                    // When the chosen slot holds an empty string, the first non-null of image7,
                    // image8 and image9 is used instead; if none is non-null, the empty url stays.
                    if ("".equals(url)) {
                        if (shop.getImage7() != null)
                            url = shop.getImage7();
                        else if (shop.getImage8() != null)
                            url = shop.getImage8();
                        else if (shop.getImage9() != null)
                            url = shop.getImage9();
                    }

                    // The gray placeholder is set and the bitmap cleared before loading, so the
                    // page shows the placeholder rather than an older bitmap while the new one
                    // loads.
                    item.setBackgroundResource(R.drawable.picture_big_gray);
                    item.setImageBitmap(null);
                    ImageLoader.getInstance().displayImage(url, item, imageOptions);
                    // The pager background turns black once any image page is bound.
                    viewPager.setBackgroundColor(getResources().getColor(android.R.color.black));
                } else {
                    // With no images, the single page keeps only the gray placeholder.
                    item.setBackgroundResource(R.drawable.picture_big_gray);
                }
            }
        };

        // Zero images still give one page and one indicator, so the pager is never empty.
        // Indicator sizes are 12dp converted to pixels and rounded; for example, density 1.5 gives
        // 18.5, which is cast to 18.
        if (imageCount == 0) {
            indexer.initIndicators(1, (int) (12 * getResources().getDisplayMetrics().density + 0.5f),
                    (int) (12 * getResources().getDisplayMetrics().density + 0.5f));
            adapter.setCount(1);
        } else {
            indexer.initIndicators(imageCount, (int) (12 * getResources().getDisplayMetrics().density + 0.5f),
                    (int) (12 * getResources().getDisplayMetrics().density + 0.5f));
            adapter.setCount(imageCount);
        }
        adapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewPager.setAdapter(adapter);
        // Swiping moves the indicator and tapping an indicator moves the pager, so both stay on
        // the same index.
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                indexer.setCurrentPage(position);
            }
        });
        indexer.setPageClickListener(new PageClickListener() {
            @Override
            public final void onPageClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
    }
}
