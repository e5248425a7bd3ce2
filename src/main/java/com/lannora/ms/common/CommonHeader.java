/*
 * Header bar built from a layout resource, with a title and an optional back image. Text color,
 * size, title and back-image visibility are read from XML attributes. Tapping the back image sends
 * a BACK key press through Instrumentation on a new thread, so the screen reacts as it would to
 * the device back key.
 */
package com.lannora.ms.common;

import android.app.Instrumentation;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannora.ms.R;

public class CommonHeader extends LinearLayout {
    private ImageView backImg;
    private TextView headerText;

    public CommonHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size default of 8 is in pixels, because getDimension returns pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.header_text);
        int textColor = a.getColor(R.styleable.header_text_textColor, Color.WHITE);
        float textSize = a.getDimension(R.styleable.header_text_textSize, 8);
        String title = a.getString(R.styleable.header_text_title);
        // The back image is hidden unless the XML sets visiable to true.
        boolean visiable = a.getBoolean(R.styleable.header_text_visiable, false);
        initLayout(context, textColor, textSize, title, visiable);
        a.recycle();
    }

    private void initLayout(Context context, int textColor, float textSize, String text, boolean visiable) {
        // The layout is inflated with no root and then added with full-width, wrap-height
        // parameters.
        View view = inflate(context, R.layout.header, null);
        backImg = (ImageView) view.findViewById(R.id.hader_back_img);
        // clickListener is a field initializer, and those run before the constructor body, so the
        // listener is already set when initLayout uses it.
        backImg.setOnClickListener(clickListener);
        if (visiable) {
            backImg.setVisibility(VISIBLE);
        } else {
            backImg.setVisibility(GONE);
        }
        headerText = (TextView) view.findViewById(R.id.header_text);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerText.setTextColor(textColor);
        // The size is applied in pixels, which matches the pixel value that getDimension returned.
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        headerText.setText(text);
        addView(view, params);
    }

    public void setText(String text) {
        headerText.setText(text);
    }

    /**
     * A tap on the back image sends the BACK key code through actionKey.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            actionKey(KeyEvent.KEYCODE_BACK);
        }
    };

    public void actionKey(final int keyCode) {
        // sendKeyDownUpSync must not be called on the main thread, so it runs on a new thread; any
        // exception is printed and not passed on.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Shows or hides the back image after construction; it is hidden with GONE, so it also takes
     * up no layout space.
     */
    public void setImageVisiable(boolean visiable) {
        if (visiable) {
            backImg.setVisibility(VISIBLE);
        } else {
            backImg.setVisibility(GONE);
        }
    }

}
