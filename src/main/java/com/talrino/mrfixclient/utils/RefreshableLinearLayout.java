/*
 * A vertical layout that puts a pull-to-refresh header above its content and drives it from
 * touches. The header is inflated by resource name, its widgets are found by tag, and a negative
 * top margin hides it above the top. onInterceptTouchEvent takes over a downward drag only when
 * the child after the header, a ListView or a ScrollView, is at its top. onTouchEvent then scrolls
 * the layout by half the drag, flips the arrow once the header is passed, and on release starts
 * loading and calls the RefreshListener. The caller must call resetHeader when loading ends.
 */
package com.talrino.mrfixclient.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshableLinearLayout extends ScrollableLinearLayout {
    
    private static final String LOG_TAG = RefreshableLinearLayout.class.getSimpleName(); 

    /** 刷新标识View */
    private View headerView;
    
    // --公共部分 begin-- //
    private static final int STATE_PULLING = 1;
    private static final int STATE_LOADING = 2;
    /**
     * 0 means idle. The first handled move sets STATE_PULLING, a release past the header height
     * sets STATE_LOADING, and resetHeader sets it back to 0.
     */
    private int state = 0;
    
    /** 滑动锁定开关: 子类需要用来防止功能冲突 */
    private boolean scrollingEnabled = true;
    
    /** 刷新回调接口 */
    private RefreshListener refreshListener;
    
    /** 箭头图标 */
    private ImageView arrowImage;
	/**
	 * Records which way the arrow points, so each flip animation starts only once per crossing of
	 * the threshold.
	 */
	private boolean flipped = false;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	
	/** Progress Bar */
	private ProgressBar progressBar;
    /** 刷新提示文字: 待下拉, 或待松开 */
    private TextView refreshHintText;
    /** 刷新时间 */
    private TextView refreshTimeText;

    /** 下拉刷新语"下拉刷新" */
    private String pullHint;
    /** 松开刷新语"松开刷新" */
    private String releaseHint;
    /** 加载中提示"加载中..." */
    private String loadingHint;
    /** 上次刷新时间语"最后更新时间: " */
    private String lastRefreshPrefix;
    /** 刷新时间 */
    private String refreshTime;
    /** 时间格式 */
    private SimpleDateFormat dateFormat;

    // --公共部分 end-- //

    /** 整个header的高度(负值), 第一个子view默认对齐到这里, 作为将header显示出来的滚动临界点. */
    private int headerHeight;
    /** 标志ACTION_DOWN事件发生时的Y坐标 */
    private int touchDownY;
    
    public RefreshableLinearLayout(Context context) {
        super(context);
        init();
    }

    public RefreshableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * flipToUp true rotates from -180 to 0 degrees; false rotates from 0 to -180. Both take 250 ms
     * and hold the end angle.
     */
    private static RotateAnimation createRotateAnimation(boolean flipToUp)
    {
        RotateAnimation animation = null;
        float fromDegree, toDegree;
        
        if (flipToUp)  // 向上旋转
        {
            fromDegree = -180f;
            toDegree = 0f;
        } else {
            fromDegree = 0f;
            toDegree = -180f;
        }

        // 基于自身中心点旋转.
        int type = RotateAnimation.RELATIVE_TO_SELF;
        animation = new RotateAnimation(fromDegree, toDegree, type, 0.5f, type, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);   // 保持在终点位置.
        
        return animation;
    }
    
    private static void startAnimation(View originView, Animation animation)
    {
        // Clearing first makes a new flip start from its own starting angle, even if the other
        // flip is still running.
        originView.clearAnimation();
        originView.startAnimation(animation);

    }
    
    private void setHints(String pull, String release, String loading, String prefix)
    {
        this.pullHint = pull;
        this.releaseHint = release;
        this.loadingHint = loading;
        this.lastRefreshPrefix = prefix;
    }

    private void init()
    {
        Context context = this.getContext();

        // The app must provide a layout named pull_to_refresh_bar with views tagged for the arrow,
        // progress bar, hint and time, because they are found by those names and tags.
        int headerId = context.getResources().getIdentifier("pull_to_refresh_bar", 
                                                            "layout", 
                                                            context.getPackageName());
        headerView = LayoutInflater.from(context).inflate(headerId, null);
        
        arrowImage = (ImageView)headerView.findViewWithTag("pull_to_refresh_bar_arrow");
        progressBar = (ProgressBar)headerView.findViewWithTag("pull_to_refresh_bar_progress");
        refreshHintText = (TextView)headerView.findViewWithTag("pull_to_refresh_bar_refresh_hint");
        refreshTimeText = (TextView)headerView.findViewWithTag("pull_to_refresh_bar_refresh_time");
        
        // header高度: 根据屏幕调整
        float density = getContext().getResources().getDisplayMetrics().density;
        // Example: at density 2.0, this gives -120 px.
        headerHeight = (int)(-60f * density);
        
        // header需要先设置一个高度, 容纳下刷新时的所有内容.
        // 同时将高度设置为负值, 隐藏在屏幕外, 这样header就能预先占好
        // 负的高度值将等于"滚动时离初始位置的距离", 同时也决定了下拉多少距离会松开刷新.
        LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                           LinearLayout.LayoutParams.WRAP_CONTENT);
        // At density 2.0, the height becomes 120 px and the top margin -120 px, so the header sits
        // just above the visible area.
        lp.height = 0 - headerHeight;
        // 隐藏在负值区域
        lp.topMargin = headerHeight;
        lp.gravity = Gravity.CENTER;
        // 这里加上header view.
        this.addView(headerView, lp);

        // 简单的根据客户端操作系统语言来判断使用哪种提示语言
        Locale sysLocale = Locale.getDefault();
        String langen = sysLocale.getLanguage();
        if (langen.equals("zh"))
        {
            String country = sysLocale.getCountry();
            
            if (country.equals("TW") || country.equals("HK"))
            {
                setHints("下拉刷新", "鬆開刷新", "加載中...", "最後更新時間: ");
            }
            else
            {
                setHints("下拉刷新", "松开刷新", "加载中...", "最后更新时间: ");
            }
        }
        else
        {
            setHints("Pull to refresh", "Release will refresh", "Loading...", "Last refresh time: ");
        }
        
        // 上次刷新时间格式
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        
        // 旋转动画
        flipUpAnimation = createRotateAnimation(false);
        flipDownAnimation = createRotateAnimation(true);
    }
    
    private void updateHeaderView()
    {
        // State 0 only records the time; pulling shows the arrow and the last refresh time;
        // loading shows the progress bar and the loading hint.
        switch (state) 
        {
        case 0:
            // 刷新结束, 记录刷新时间
            setRefreshTime(new Date());
            break;
        case STATE_PULLING:
            // 还没拉到可以刷新的程度时, 界面有动画
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            refreshTimeText.setText(lastRefreshPrefix + refreshTime);
            break;
        case STATE_LOADING:
            // 松开请求刷新后, 界面有动画
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            arrowImage.clearAnimation();
            refreshHintText.setText(loadingHint);
            break;
        }
    }
    
    /**
     * 请求结束后重置headerView
     */
    public final void resetHeader() {
        // Until this runs after a refresh, state stays STATE_LOADING and new pulls are ignored.
        state = 0;
        flipped = false;
        updateHeaderView();

        // 动画显示刷新完成
        int oldY = this.getScrollY();
        int moveY = Math.abs(oldY);
        // scrollY is negative while the header shows: from -120 this scrolls by +120 back to 0.
        smoothScrollBy(oldY, moveY);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (! scrollingEnabled) {
            return false;
        }

        int action = ev.getAction();
        int y = (int)ev.getY();

        switch (action) {
        // 如果onInterceptTouchEvent()最后判定需要拦截, 则会调用onTouchEvent()方法.
        case MotionEvent.ACTION_DOWN:
            System.err.println(LOG_TAG + " onInterceptTouchEvent() ACTION_DOWN " + y);
            // Records where the finger went down so later moves can measure the drag from here.
            touchDownY = y;
            // Not intercepting the down event lets the child receive it and start its own gesture.
            return false;
        case MotionEvent.ACTION_UP:
            System.err.println(LOG_TAG + " onInterceptTouchEvent() ACTION_UP " + y);
            return false;
        case MotionEvent.ACTION_MOVE:
            boolean interceptForRefresh = false;
            /*
             * 子view滑到顶部时, 拦截move事件, 不再传递给子view.
             */
            if ((y - touchDownY) > 6)  // 避免过度敏感
            {
                interceptForRefresh = true;
                
                // Child 0 is the header, so only a second child can hold the scrollable content.
                if (getChildCount() > 1)  // header view会额外占住一个父view的位置.
                {
                    View childView = this.getChildAt(1);
                    if (childView instanceof ListView)
                    {
                        ListView listView = ((ListView)childView);
                        if (listView.getChildCount() > 0 && listView.getChildAt(0) != null)
                        {
                            int childAtopY = listView.getChildAt(0).getTop();
                            int listViewTopPadding = listView.getListPaddingTop();
                            // Example: a first row whose top equals the list's top padding gives
                            // 0, so the list is at its top. A row at -40 with padding 0 gives 40,
                            // which blocks the pull.
                            int topMargin = Math.abs(childAtopY - listViewTopPadding);
                            if (topMargin >= 3 || listView.getFirstVisiblePosition() != 0)
                            {
                                interceptForRefresh = false;
                            }
                        }
                    // ScrollView则判断其scrollY.
                    } else if (childView instanceof ScrollView) {
                        ScrollView scrollView = ((ScrollView)childView);
                        if (scrollView.getScrollY() != 0) 
                        {
                            interceptForRefresh = false;
                        }
                    } else {
                        // A content child that is neither a ListView nor a ScrollView never starts
                        // a pull.
                        interceptForRefresh = false;
                    }
                } else {
                    interceptForRefresh = false;
                }
                
                if (interceptForRefresh)
                {
                	// Gives the time text a value before the first pull is shown.
                	if (refreshTime == null) {
	                    Date time = new Date();
	                    setRefreshTime(time);
	                }
                }
            }            
            
            // Returning true sends the rest of the gesture to onTouchEvent, and the child receives
            // ACTION_CANCEL.
            return interceptForRefresh;
        case MotionEvent.ACTION_CANCEL:
            System.err.println(LOG_TAG + " onInterceptTouchEvent() ACTION_CANCEL " + y);
            return false;
        }

        return false;
    }
    
    // 如果onInterceptTouchEvent()最后判定需要拦截, 则会传送MotionEvent到本函数.
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        int y = (int)ev.getY();
        
        switch (action) 
        {
        case MotionEvent.ACTION_DOWN:
            System.err.println(LOG_TAG + " onTouchEvent() ACTION_DOWN " + y);
            touchDownY = y;
            break;
        case MotionEvent.ACTION_UP:
            System.err.println(LOG_TAG + " onTouchEvent() ACTION_UP " + y);
            // 如果正在加载, 则不允许松开刷新.
            if (state == STATE_LOADING) {
                break;
            }
            
            // 如果还没有下拉到可以松开刷新的位置.
            int oldY = this.getScrollY();
            int moveY = Math.abs(oldY);
            
            // Example at density 2.0: released at scrollY -100, so 100 < 120 and the header
            // scrolls back without refreshing.
            if (moveY < Math.abs(headerHeight))
            {
                // 缩回.
                smoothScrollBy(oldY, moveY);
                break;
            }
            
            state = STATE_LOADING;
            updateHeaderView();
            
            // 滚回到刚好显示header的位置
            smoothScrollBy(oldY, Math.abs(oldY) - Math.abs(headerHeight));
            
            if (refreshListener != null) {
                // The scroll back has already started; the listener must later lead to
                // resetHeader.
                refreshListener.onRefresh();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            
            // Negative when the finger has moved down since the down event.
            int deltaY = touchDownY - y;
            
            // 如果已经加载中, 则不需要在改它的状态.
            if (state == STATE_LOADING) {
                break;
            }
            
            boolean needUpdateHeaderView = false;
            // The first handled move of a pull switches to the pulling state and refreshes the
            // header once.
            if (state != STATE_PULLING)
            {
                needUpdateHeaderView = true;
                state = STATE_PULLING;
            }
            
            if (needUpdateHeaderView) {
                updateHeaderView();
            }
            
            // 初始位置为0, 往上拉, 变负值
            int newY = Math.min(deltaY, 0);            
            int padding = -(Math.round(newY / 2F));  // 负值
            // Example: a drag 100 px down gives deltaY -100, newY -100, round(-50) = -50, padding
            // 50, and a scroll to -50. The content follows at half the finger speed, and upward
            // drags clamp to 0.
            int scrollToValue = -padding;            // 做一个倒数
            
            scrollTo(0, scrollToValue);
            
            int absH = Math.abs(headerHeight);
            
            // With a 120 px header, the scroll must pass 120 px, which means a finger drag of
            // about 240 px, before release starts a refresh.
            if (absH < Math.abs(scrollToValue)) 
            {
                refreshHintText.setText(releaseHint);
                
                if (!flipped) {
                    flipped = true;
                    startAnimation(arrowImage, flipUpAnimation);
                }
            } else {
                refreshHintText.setText(pullHint);
                
                if (flipped) {
                    flipped = false;
                    startAnimation(arrowImage, flipDownAnimation);
                }
            }
            
            break;
        case MotionEvent.ACTION_CANCEL:
            System.err.println(LOG_TAG + " onTouchEvent() ACTION_CANCEL " + y);
            // A cancelled pull scrolls back as a release short of the header height does.
            if (state != STATE_LOADING) {
                smoothScrollBy(getScrollY(), Math.abs(getScrollY()));
            }
            break;
        }
        
        // Consuming every event keeps the rest of the gesture in this layout.
        return true;
    }
    
    public void setRefreshListener(RefreshListener listener)
    {
        this.refreshListener = listener;
    }

    /**
     * 设置下拉刷新上次刷新时间
     * @param date
     */
    public void setRefreshTime(Date date) 
    {
        // Formats the time with the yyyy-MM-dd HH:mm pattern set in init; the text appears on the
        // next pull.
        refreshTime = dateFormat.format(date);
    }

    /**
     * 设置是否允许下拉滚动
     * @param enable
     */
    public void setScrollingEnabled(boolean enable)
    {
        this.scrollingEnabled = enable;
    }

}
