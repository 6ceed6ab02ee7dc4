package com.dorratec.unicorn.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can switch to one of the app's two icon fonts (files in assets/), so that shop
 * glyphs such as R.string.ic_taobao show in front of a title.
 */
public class FontIconView extends TextView {
    private static final String FONT_ICON = "iconfont.ttf";
    private static final String FONT_ICON_TAOBAO = "iconfont_taobao.ttf";

    private static Typeface sIconFont;
    private static Typeface sTaobaoFont;

    public FontIconView(Context context) {
        super(context);
    }

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The icon font used for JD and PDD glyphs.
     */
    public void setTTF(Context context) {
        if (sIconFont == null) {
            sIconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ICON);
        }
        setTypeface(sIconFont);
    }

    /**
     * The default icon font, used for Taobao and Tmall glyphs.
     */
    public void setTTFTaobao(Context context) {
        if (sTaobaoFont == null) {
            sTaobaoFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ICON_TAOBAO);
        }
        setTypeface(sTaobaoFont);
    }
}
