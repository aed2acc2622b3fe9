/*
 * Puts a resource image inline in a TextView's text, sized to the text's line height. It inserts
 * the placeholder "/img" at the chosen position and covers it with an ImageSpan. The short
 * overload places the image after the text.
 */
package com.talrino.mrfixclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.widget.TextView;

public final class TextWithImage {  
    
    /**
     * Same as pos 1 with an empty footer text, so the image follows the text.
     */
    public static void setTextWithImage(TextView tv, String text, int resID)  
    {  
        // 默认是图片跟在后面
        setTextWithImage(tv, text, "", resID, 1);
    }
    
    /**
     *  锚点图片高度与文字高度一致并居中。footerText沿用tv的默认样式
     * @param tv
     * @param headerText 前部文字
     * @param footerText 后部文字，锚点文字在中间的时候使用
     * @param resID 图片resource id
     * @param pos 插入锚点图片位置。-1：/imgheaderText，0：headerText/imgfooterText，1：headerText/img（默认在右边）
     */
    public static void setTextWithImage(TextView tv, String headerText, String footerText, int resID, int pos)  
    {
        // Null text only logs a message and leaves tv unchanged.
        if (headerText == null || footerText == null) {
            System.out.println("setTextWithImage failed with null text");
            return;
        }
        
        // 图片高度为tv的text高度
        int fontHeight = 0;
        Paint mPaint = tv.getPaint();  
        Paint.FontMetrics fm = mPaint.getFontMetrics();  
        // Example: an ascent of -28.5 and a descent of 7.5 give 36 + 0.5 = 36.5, which truncates
        // to 36 px.
        fontHeight = (int) (fm.descent - fm.ascent + 0.5f);  
        
        Bitmap bitmap = BitmapFactory.decodeResource(tv.getResources(),resID);
        
        BitmapDrawable drawable = new BitmapDrawable(tv.getResources(), bitmap);
        drawable.setGravity(Gravity.CENTER);

        int width = 0;
        // Example with a 36 px font height: a 48 px wide image gets width 49, and a 24 px wide
        // image is widened to 36. The height is always the font height.
        if(drawable.getIntrinsicWidth() >= fontHeight){  
            width = drawable.getIntrinsicWidth() + 1;  
        } else {  
            width = fontHeight;  
        }
        // 设置显示的图片大小  
        drawable.setBounds(0, 0, width, fontHeight);  
        // 添加文本到ImageSpan  
        String markStr = "/img";
        SpannableStringBuilder spannableString = null;
        int imageStart = 0, imageEnd = 0;
        
        switch (pos)
        {
        // 放在最前面
        case -1: 
            // Example: headerText "Hi" gives "/imgHi", with the image over characters 0 to 4;
            // footerText is not used here.
            spannableString = new SpannableStringBuilder(markStr + headerText);
            imageStart = 0;
            imageEnd = markStr.length();
            break;
        // 放在headerText和footerText之间
        case 0:  
            spannableString = new SpannableStringBuilder(headerText + markStr + footerText);
            imageStart = headerText.length();
            // Example: "A" and "B" give "A/imgB", with the image over characters 1 to 5.
            imageEnd = headerText.length() + markStr.length();
            break;
        // 放在最后
        case 1:  
            spannableString = new SpannableStringBuilder(headerText + markStr);
            imageStart = headerText.length();
            // Example: "Hi" gives "Hi/img", with the image over characters 2 to 6; footerText is
            // not used here.
            imageEnd = spannableString.length();
            break;
        default:
            spannableString = null;
            imageEnd = 0;
            break;
        }

        // 用ImageSpan替换"/img", 底部对齐
        ImageSpan span = new ImageSpan(drawable);  
        // The span covers the four placeholder characters, so they are drawn as the image instead.
        // INCLUSIVE_INCLUSIVE means text inserted later at either edge joins the span.
        spannableString.setSpan(span, imageStart, imageEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);  

        tv.setText(spannableString);  
    }  
     
}
