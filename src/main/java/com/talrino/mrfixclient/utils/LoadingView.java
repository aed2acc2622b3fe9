/*
 * A white overlay that starts hidden and shows either a spinning image while loading or a failure
 * image with two hint lines. showLoading, hideLoading and showLoadingFailed drive it; the failure
 * state can only be entered while the spinner is showing. Its touch listener swallows touches so
 * views underneath don't get them. The one exception is when a click listener is set and the
 * spinner is not showing: then the touch reaches this view's own click handling.
 */
package com.talrino.mrfixclient.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mrfixclient.R;

/**
 * 带旋转动画和"暂无内容"的loading提示效果
 */
public class LoadingView extends RelativeLayout {
    /** 旋转等待图片 */
    private ImageView loadingImage;
    /** 旋转动画 */
    private RotateAnimation rotateAnimation;

    /** "暂无内容"提示符 */
    private ImageView failedImage;
    /** "暂无内容"文字提示1 */
    private TextView failedHint1View;
    /** "暂无内容"文字提示2 */
    private TextView failedHint2View;
    
    /**
     * Kept here so the touch listener can check whether a click listener was set.
     */
    OnClickListener clickListener;
    
    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {
        // The view stays hidden until showLoading is called.
        this.setVisibility(View.GONE);
        // 整个view背景为白色
        setBackgroundColor(Color.WHITE);
        
        // Inflating with attachToRoot true returns this view itself. The loading_view layout must
        // define the rotate image, the failure image and both text ids used below.
        RelativeLayout container = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this, true);
        
        // 初始化旋转动画
        loadingImage = (ImageView)container.findViewById(R.id.rotate_loading_imageview);
        // 中心点坐标
        float centerX = loadingImage.getDrawable().getIntrinsicWidth() / 2; 
        float centerY = centerX;
        
        rotateAnimation = new RotateAnimation(0, 359, centerX, centerY);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);        // 匀速转动
        rotateAnimation.setDuration(1000);           // 动画持续1000毫秒
        // Combined with a 1000 ms duration and linear timing, this gives one steady turn per
        // second until clearAnimation is called.
        rotateAnimation.setRepeatCount(Animation.INFINITE);  // 无限重复
        
        // 初始化"暂无内容"提示
        failedImage = (ImageView)container.findViewById(R.id.loading_failed_imageview);
        failedHint1View = (TextView)container.findViewById(R.id.loading_failed_text_1);
        failedHint2View = (TextView)container.findViewById(R.id.loading_failed_text_2);
        
        // 阻止向下层的事件传播
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returns true, which consumes the touch, unless a click listener exists and the
                // spinner is hidden. In that case it returns false and the touch reaches the
                // view's click handling.
                return !(clickListener != null && !isRotateLoadingVisible());
            }
        });
        
    }
    
    final boolean isRotateLoadingVisible()
    {
        // The spinner's visibility doubles as the state flag that showLoadingFailed and the touch
        // listener test.
        return loadingImage.getVisibility() == View.VISIBLE;
    }
    
    private void setLoadingFailedEnabled(boolean enable)
    {
        if (enable)
        {
            failedImage.setVisibility(View.VISIBLE);
            failedHint1View.setVisibility(View.VISIBLE);
            failedHint2View.setVisibility(View.VISIBLE);
        }
        else
        {
            failedImage.setVisibility(View.GONE);
            failedHint1View.setVisibility(View.GONE);
            failedHint2View.setVisibility(View.GONE);
        }
    }
    
    private void setRotateLoadingEnabled(boolean enable)
    {
        if (enable) {
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(rotateAnimation);
        } else {
            loadingImage.setVisibility(View.GONE);
            // Clearing the animation stops the infinite rotation; hiding the image alone would
            // not.
            loadingImage.clearAnimation();
        }
    }
    
    public final void showLoading()
    {
        setRotateLoadingEnabled(true);
        setLoadingFailedEnabled(false);
        setVisibility(VISIBLE);
    }
    
    public final void hideLoading()
    {
        setRotateLoadingEnabled(false);
        // The failure views are left as they are, but the next showLoading hides them.
        setVisibility(GONE);
    }
    
    public final void showLoadingFailed()
    {
        // After hideLoading, or once the failure state is showing, this call does nothing.
        if (isRotateLoadingVisible()) {
            setRotateLoadingEnabled(false);
            setLoadingFailedEnabled(true);
            setVisibility(VISIBLE);
        }
    }
    
    public void setLoadingFailedHint1(String text)
    {
        failedHint1View.setText(text);
    }
    
    public void setLoadingFailedHint2(String text)
    {
        failedHint2View.setText(text);
    }
    
    @Override
    public void setOnClickListener(OnClickListener listener)
    {
        // Stored before delegating so that the touch listener sees the new listener. Passing null
        // returns the view to swallowing every touch.
        clickListener = listener;
        super.setOnClickListener(listener);
    }
    
}
