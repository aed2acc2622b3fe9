/*
 * Adds automatic paging to a ListView: when scrolling stops with the last row in view, the footer
 * shows a loading hint and the given Runnable runs. The constructor must run before the list gets
 * its adapter. It builds the footer, adds a zero-height placeholder footer, picks hint strings
 * from the default locale and hooks the scroll listener through ListViewLoadMoreFooter. After each
 * page arrives, the caller reports its size with updateFooterForPageSize, which shows the real
 * footer for a full page and removes it otherwise. addFooter and rebindListView keep that footer
 * attached.
 */
package com.talrino.mrfixclient.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * 自动加载更多帮助类: 滚动到最底部时, 自动加载下一页
 */
public class ListViewLoadMoreHelper {

    static final String TAG = ListViewLoadMoreHelper.class.getSimpleName();
    
    private String loadMoreText;
    
    /**
     * Read by ListViewLoadMoreFooter when it sets the footer's text.
     */
    String loadingText;
    String failedText;

    /**
     * Set by loadMore and cleared by updateFooterState, so one scroll to the bottom starts at most
     * one load until the caller reports back.
     */
    boolean isLoading = false;
    /**
     * True once the real footer is in the list and false after it is removed; loadMore does
     * nothing while this is false.
     */
    boolean added;

    ListView listView;
    ViewGroup footerView;

    Runnable loadMoreTask;
    ProgressBar progressBar;
    TextView hintText;
    
    private View placeholderFooter;

    private int layoutResId;

    private LoadMoreFooter footerController;

    /**
     * 创建ListViewLoadMoreHelper对象并调用listView.addFooterView(footer)
     * 
     * @param listView 指定需要处理自动加载更多的ListView.
     * @param loadMoreTask 滚动到底部需要加载更多时会调用此Runnable.
     */
    public ListViewLoadMoreHelper(ListView listView, Runnable loadMoreTask) {
        // Passing 0 makes the constructor build the footer in code rather than inflate a layout.
        this(listView, loadMoreTask, 0);
    }

    /**
     * 创建ListViewLoadMoreHelper对象并调用listView.addFooterView(footer)
     * 
     * @param listView 指定需要处理自动加载更多的ListView.
     * @param loadMoreTask 滚动到底部需要加载更多时会调用此Runnable.
     * @param loadMoreLayoutId 自定义footer的layout id, 不大于0时使用代码生成的footer.
     */
    private ListViewLoadMoreHelper(ListView listView, Runnable loadMoreTask, int loadMoreLayoutId) {
        this.listView = listView;
        this.loadMoreTask = loadMoreTask;

        this.layoutResId = loadMoreLayoutId;
        
        // 自动加载更多的footer layout
        if (layoutResId > 0) {
            // A custom layout must contain views tagged "ListView_load_more_bar_ProgressBar" and
            // "ListView_load_more_bar_TextView", because both are looked up by those tags below.
            this.footerView = (ViewGroup)LayoutInflater.from(this.listView.getContext())
                                                       .inflate(layoutResId, null);
        } else {
            Context context = this.listView.getContext();
            this.footerView = new RelativeLayout(context);
            footerView.setTag("ListView_load_more_bar");
            float density = context.getResources().getDisplayMetrics().density;
            // Converts 60 dp to pixels with rounding: at density 2.0, 60 * 2 + 0.5 = 120.5, which
            // truncates to 120 px.
            footerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, 
                                                                 (int)(60f * density + .5f)));
            
            TextView loadHint = new TextView(context);
            // The hash code serves as the view id so that the progress bar can be placed LEFT_OF
            // the hint text.
            loadHint.setId(loadHint.hashCode());
            loadHint.setTag("ListView_load_more_bar_TextView");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT, 
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            
            lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
            // An 8 dp margin in pixels: at density 1.5, 8 * 1.5 + 0.5 = 12.5, which gives 12 px.
            int padding = (int)(density * 8f + .5f);
            lp.setMargins(padding, padding, padding, padding);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadHint.setGravity(Gravity.CENTER);
            loadHint.setLayoutParams(lp);
            ((RelativeLayout)footerView).addView(loadHint);

            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setId(progressBar.hashCode());
            progressBar.setTag("ListView_load_more_bar_ProgressBar");
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                                                 RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            // Keeps the spinner just left of the centred hint text.
            lp.addRule(RelativeLayout.LEFT_OF, loadHint.getId());
            progressBar.setLayoutParams(lp);
            ((RelativeLayout)footerView).addView(progressBar);
        }
        
        progressBar = (ProgressBar)footerView.findViewWithTag("ListView_load_more_bar_ProgressBar");
        hintText = (TextView)footerView.findViewWithTag("ListView_load_more_bar_TextView");
        
        // A plain adapter already set means the list has no footer wrapper, so the constructor
        // refuses. A HeaderViewListAdapter shows that footers were added before setAdapter.
        if (this.listView.getAdapter() != null && !(this.listView.getAdapter() instanceof HeaderViewListAdapter)) {
            throw new IllegalStateException("should new ListViewLoadMoreHelper() before calling setAdapter().");
        }
        
        // 先添加一个空foot, 在addFooter()时被移除
        placeholderFooter = new View(this.listView.getContext());
        placeholderFooter.setLayoutParams(new ListView.LayoutParams(android.widget.ListView.LayoutParams.FILL_PARENT, 0));
        // Adding a footer before setAdapter makes ListView wrap the adapter so footers can be
        // shown. addFooter removes this placeholder before it adds the real footer.
        this.listView.addFooterView(placeholderFooter);
        
        // 简单的根据客户端操作系统语言来判断使用哪种提示语言
        Locale sysLocale = Locale.getDefault();
        String langen = sysLocale.getLanguage();
        // Uses Traditional Chinese for TW and HK, Simplified Chinese for other zh locales, and
        // English for all other languages.
        if (langen.equals("zh")) {
            String country = sysLocale.getCountry();
            
            if (country.equals("TW") || country.equals("HK")) {
                setHints("加載中...", "加載更多", "加載失敗, 請重試");
            } else {
                setHints("加载中...", "加载更多", "加载失败, 请重试");
            }
        } else {
            setHints("Loading...", "Click to load more", "Load more failed. Please try again.");
        }
        
        // 监听listView滚动到最底部
        footerController = new ListViewLoadMoreFooter(this);
        // Replaces any scroll listener already set on the list.
        footerController.attachScrollListener();
    }
    
    /**
     * 未在加载中且footer已添加时, 开始加载更多
     */
    void loadMore()
    {
        // Example: a second idle scroll at the bottom while isLoading is still true falls through,
        // so the task is not run twice.
        if (!isLoading && added) {
            isLoading = true;
            progressBar.setVisibility(View.VISIBLE);
            hintText.setText(loadingText);
            if (loadMoreTask != null) {
                // The task runs on the caller's thread. Its result must later reach
                // updateFooterForPageSize or addFooter, because both of them clear isLoading
                // through updateFooterState.
                loadMoreTask.run();
            }
        }
    }
    
    private void setHints(String loading, String more, String loadFailed)
    {
        this.loadingText = loading;
        this.loadMoreText = more;
        this.failedText = loadFailed;
    }
    
    /**
     * Treats a full page as a sign that more data may exist. With pageSize 20, a return of 20 adds
     * the footer, while a return of 13 removes it. A pageSize of 0 always takes the remove branch.
     */
    public final void updateFooterForPageSize(int returnCount, int pageSize)
    {
        // 这一页数据正好一页满时, 添加自动加载更多. 
        if (returnCount == pageSize && pageSize > 0)
        {
            addFooter(true);
        } else {
            // 重置加载状态
            footerController.updateFooterState(false);
            // 小于一页则移除这个footer.
            try {
                if (listView.getFooterViewsCount() > 0) {
                    // 清空原有的footerView
                    listView.removeFooterView(footerView);
                    // Only set when the list reported at least one footer.
                    added = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "removeFooterView failed : " + e);
            }
        }
    }
    
    /**
     * Moves the helper to another ListView, for example one recreated for the same data. Passing
     * the list already held returns at once.
     */
    public final void rebindListView(ListView listView)
    {
        if (listView == this.listView) {
            return;
        }
        
        // 1. 刷新listview指向
        this.listView = listView;
        // 2. 刷新控件事件引用
        footerController.attachScrollListener();
        // 3. 重新添加footer
        if (added) {
            try {
                // The footer is re-added only to a list that has no footers yet.
                if (this.listView.getFooterViewsCount() == 0) {
                    this.listView.addFooterView(footerView);
                }
            } catch (Exception e) {
                Log.e(TAG, TAG + " restore addFooterView failed : " + e);
            }
        }
    }

    /**
     * With ready true, the footer shows the spinner and loading text; with false, it hides the
     * spinner and shows the failed text. Either way the loading flag is cleared.
     */
    public final void addFooter(boolean ready)
    {
        // addFooterView之前先删除placeholderFooter
        if (placeholderFooter != null)
        {
            // The placeholder is removed once, on the first call, and is not needed again.
            listView.removeFooterView(placeholderFooter);
            placeholderFooter = null;
        }
        // 更新footer状态
        footerController.updateFooterState(ready);
        try {
            // The real footer is added only when the list holds no footer, so repeated calls do
            // not add it twice.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
                added = true;
            }
        } catch (Exception e) {
            Log.e(TAG, TAG + " addFooterView failed : " + e);
        }
    }
    
}
