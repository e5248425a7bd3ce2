/*
 * Builds a navigation bar in code: an optional left back button, a centered title, and an optional
 * right button that shows either text or an icon. Settings come either from XML attributes or from
 * the title-and-flag constructor. Resource sizes and colors are read next, and only then are the
 * child views built, so initAttrs must run before initContent. A button tap calls an activity
 * method named in XML through reflection, as android:onClick does; with no name set, the left
 * button finishes the activity. Static helpers find the bar's children in an activity by the ids
 * set while the bar is built.
 */
package com.lannora.ms.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannora.ms.R;
import com.lannora.ms.utils.ResourceUtil;
import com.lannora.ms.utils.ViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * NewApi lint is suppressed for the whole class; the setBackground calls below run only behind
 * SDK_INT checks.
 */
@SuppressLint("NewApi") public class CommNavigation extends RelativeLayout {

    private boolean hasLeftBtn;
    /**
     * Only the XML attribute can set this, so a bar made with the title-and-flag constructor never
     * gets a right button.
     */
    private boolean hasRightBtn;
    private String strTitle;
    /**
     * When this text is null or empty, the right button is an icon rather than a text button.
     */
    private String strBtnRight;

    private Button btnLeft = null;
    private Button btnRight = null;
    private TextView tvTitle = null;

    private RelativeLayout btnLeftLayout;
    private RelativeLayout btnRightLayout;

    private int naviBgColor;
    private Drawable naviBgroud;
    private Drawable right_drawable;

    private int naviHeight;
    private int textColor;
    private Drawable backDrawable;

    /**
     * All these sizes are in pixels, because getDimensionPixelSize converts the dimension
     * resources.
     */
    private int btnLeftWidth;
    private int btnLeftHeight;
    private int btnRightWidth;
    private int btnRightHeight;
    private int btnLeftLayoutWidth;
    private int btnRightLayoutWidth;
    private int btnMarginPix;// 按钮和边缘留下的空余尺寸

    /**
     * Holds the name of a public method on the context's class, not a listener object; it is
     * resolved only when the button is tapped.
     */
    private String onLeftClickListener;
    private String onRightClickListener;

    private float titleSize;

    private float rightSize;

    /**
     * Kept because a left tap with no handler name casts this context to Activity to finish it.
     */
    private Context context;

    /**
     * Constructor of CommNavigation.
     */
    public CommNavigation(Context context, String title, Boolean hasLeftBtn) {

        // The title and left flag are set before initAttrs(null), which skips the XML branch when
        // attrs is null, so they are not overwritten.
        super(context);
        this.context = context;
        this.hasLeftBtn = hasLeftBtn;
        this.strTitle = title;
        this.initAttrs(null);
        this.initContent();
    }

    /**
     * Constructor of CommNavigation.
     */
    public CommNavigation(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        this.initAttrs(attrs);
        this.initContent();
    }

    /**
     * initContent
     * 
     */
    private void initContent() {

        this.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams naviParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            this.naviHeight);
        this.setLayoutParams(naviParams);

        // On JELLY_BEAN and later the bar gets the border drawable as its background; older
        // versions get only the plain header color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(naviBgroud);
        }
        else {
            this.setBackgroundColor(naviBgColor);
        }

        if (hasLeftBtn) {
            OnLeftClickListener leftClickListener = new OnLeftClickListener();
            btnLeftLayout = new RelativeLayout(context);
            // The left container is a fixed-width, full-height strip pinned to the parent's left
            // edge, and the smaller button sits inside it, vertically centered.
            RelativeLayout.LayoutParams btnLeftLayoutParams = new RelativeLayout.LayoutParams(btnLeftLayoutWidth,
                LayoutParams.MATCH_PARENT);
            btnLeftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            btnLeftLayout.setLayoutParams(btnLeftLayoutParams);
            btnLeftLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            btnLeft = new Button(context);

            RelativeLayout.LayoutParams btnLeftParams = new RelativeLayout.LayoutParams(btnLeftWidth, btnLeftHeight);
            // Only a left margin is set, so the button is inset from the bar's edge by
            // nav_btn_margin pixels.
            btnLeftParams.setMargins(btnMarginPix, 0, 0, 0);
            btnLeft.setLayoutParams(btnLeftParams);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btnLeft.setBackground(backDrawable);
            }
            else {
                btnLeft.setBackgroundDrawable(backDrawable);
            }

            btnLeft.setVisibility(VISIBLE);
            btnLeft.setId(R.id.navi_left_button);

            // The container and the button share one listener, so a tap anywhere in the wider
            // strip acts like a tap on the button itself.
            btnLeftLayout.setOnClickListener(leftClickListener);
            btnLeft.setOnClickListener(leftClickListener);
            btnLeftLayout.addView(btnLeft);
            btnLeftLayout.setId(R.id.navi_left_button_layout);
            addView(btnLeftLayout);

            ViewUtils.addViewTouchAlpha(btnLeftLayout, btnLeft);
        }

        // The title fills the whole bar and centers its text, so it stays centered across the bar
        // whichever buttons are present.
        tvTitle = new TextView(context);
        RelativeLayout.LayoutParams centerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        tvTitle.setLayoutParams(centerParam);
        tvTitle.setTextColor(textColor);
        tvTitle.setText(strTitle);
        // setTextSize(float) reads the value as scaled pixels (sp).
        tvTitle.setTextSize(titleSize);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setId(R.id.navi_title);
        addView(tvTitle);

        if (hasRightBtn) {
            OnRightClickListener rightClickListener = new OnRightClickListener();
            btnRightLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams btnRightLayoutParams = new RelativeLayout.LayoutParams(btnRightLayoutWidth,
                LayoutParams.MATCH_PARENT);
            btnRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnRightLayout.setLayoutParams(btnRightLayoutParams);
            btnRightLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            btnRight = new Button(context);

            btnRight.setId(R.id.navi_btn_right);
            // With text, the right button wraps its content and uses the shared button background;
            // without text, it takes the fixed right size and the drawable from XML as its
            // background.
            if (!"".equals(strBtnRight) && strBtnRight != null) {
                RelativeLayout.LayoutParams btnRightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
                btnRightParams.setMargins(0, 0, btnMarginPix, 0);
                btnRight.setLayoutParams(btnRightParams);
                btnRight.setTextSize(rightSize);
                btnRight.setText(strBtnRight);
                btnRight.setTextColor(textColor);
                ViewUtils.setBackground(btnRight, R.drawable.comm_navi_button_bg);
            }
            else {
                RelativeLayout.LayoutParams btnRightParams = new RelativeLayout.LayoutParams(btnRightWidth,
                    btnRightHeight);
                btnRightParams.setMargins(0, 0, btnMarginPix, 0);
                btnRight.setLayoutParams(btnRightParams);
                // right_drawable stays null if the XML gives no nav_right_drawable, and then the
                // button has no background.
                btnRight.setBackgroundDrawable(right_drawable);
                ViewUtils.addViewTouchAlpha(btnRightLayout, btnRight);
            }
            btnRight.setVisibility(VISIBLE);
            btnRightLayout.setOnClickListener(rightClickListener);
            btnRight.setOnClickListener(rightClickListener);
            btnRightLayout.addView(btnRight);
            addView(btnRightLayout);
        }

    }

    private class OnLeftClickListener implements android.view.View.OnClickListener {

        public void onClick(View v) {

            // A null or empty handler name makes the left button act as a back button; this
            // requires the context to be an Activity, or the cast throws.
            if (onLeftClickListener != null && !"".equals(onLeftClickListener)) {
                invokeMethod(onLeftClickListener, v);
            }
            else {
                ((Activity) context).finish();
            }
        }
    }

    private class OnRightClickListener implements android.view.View.OnClickListener {

        public void onClick(View v) {

            // With no handler name, a right tap does nothing.
            if (onRightClickListener != null && !"".equals(onRightClickListener)) {
                invokeMethod(onRightClickListener, v);
            }
        }
    }

    /**
     * To mock android:onClick.
     */
    private void invokeMethod(String handlerName, View v) {

        Method mHandler;

        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is a View.
            mHandler = getContext().getClass().getMethod(handlerName, View.class);

        }
        catch (NoSuchMethodException e) {
            // The message uses the bar's own id, turned into its resource entry name, and leaves
            // the id part out when the bar has no id.
            int id = getId();
            String idText = id == NO_ID ? "" : " with id '"
                + getContext().getResources().getResourceEntryName(id) + "'";
            throw new IllegalStateException("Could not find a method " + handlerName + "in the activity "
                + getContext().getClass() + " for onClick handler" + " on view " + getClass() + idText, e);
        }

        try {
            // The handler runs on the context object; an exception thrown inside the handler comes
            // back wrapped in InvocationTargetException and is rethrown as IllegalStateException.
            mHandler.invoke(getContext(), v);
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not execute non public method of the activity", e);
        }
        catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not execute method of the activity", e);
        }
    }

    /**
     * Reads the XML attributes and the navigation bar resources.
     */
    private void initAttrs(AttributeSet attrs) {

        // With null attrs the XML flags, texts, drawable and handler names keep their current
        // values, but the resource values below are still loaded.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommNavigation);
            hasLeftBtn = typedArray.getBoolean(R.styleable.CommNavigation_nav_has_left_btn, false);
            hasRightBtn = typedArray.getBoolean(R.styleable.CommNavigation_nav_has_right_btn, false);
            strTitle = typedArray.getString(R.styleable.CommNavigation_nav_title_text);
            strBtnRight = typedArray.getString(R.styleable.CommNavigation_nav_right_text);
            right_drawable = typedArray.getDrawable(R.styleable.CommNavigation_nav_right_drawable);

            onLeftClickListener = typedArray.getString(R.styleable.CommNavigation_nav_OnLeftClick);
            onRightClickListener = typedArray.getString(R.styleable.CommNavigation_nav_OnRightClick);

            // The TypedArray is returned to the pool only after every attribute has been read into
            // a field.
            typedArray.recycle();
        }

        Resources resources = this.getResources();

        this.textColor = resources.getColor(R.color.nav_text_color);
        titleSize = ResourceUtil.getXmlDef(getContext(), R.dimen.nav_title_size);
        rightSize = ResourceUtil.getXmlDef(getContext(), R.dimen.nav_right_size);
        backDrawable = resources.getDrawable(R.drawable.header_back_selector);

        this.btnLeftWidth = resources.getDimensionPixelSize(R.dimen.nav_left_width);
        this.btnLeftHeight = resources.getDimensionPixelSize(R.dimen.nav_left_height);

        this.btnRightWidth = resources.getDimensionPixelSize(R.dimen.nav_right_width);
        this.btnRightHeight = resources.getDimensionPixelSize(R.dimen.nav_right_height);
        this.btnLeftLayoutWidth = resources.getDimensionPixelSize(R.dimen.nav_left_layout_width);
        this.btnRightLayoutWidth = resources.getDimensionPixelSize(R.dimen.nav_right_layout_width);
        this.btnMarginPix = resources.getDimensionPixelSize(R.dimen.nav_btn_margin);

        // naviHeight is read here and used by initContent as the bar's fixed height.
        this.naviHeight = resources.getDimensionPixelSize(R.dimen.nav_height);
        this.naviBgColor = resources.getColor(R.color.header_bg);
        naviBgroud = resources.getDrawable(R.drawable.selector_common_head_border);
    }

    /**
     * setTitle
     */
    public static void setTitle(final Activity context, int title) {

        // Resolves the string resource and passes it to the String overload.
        setTitle(context, context.getString(title));
    }

    /**
     * setTitle
     */
    public static void setTitle(final Activity context, String title) {

        // Returns the first view with the title id in the activity's layout, so the activity must
        // contain a CommNavigation, or titleTV is null.
        TextView titleTV = (TextView) context.findViewById(R.id.navi_title);
        titleTV.setText(title);
    }

    /**
     * setRightVisible
     */
    public static void setRightVisible(final Activity context) {

        // Works only when the bar was built with a right button, because the id is assigned only
        // on that path.
        context.findViewById(R.id.navi_btn_right).setVisibility(VISIBLE);
    }

    /**
     * setLeftBtnVisiable
     */
    public static RelativeLayout setLeftBtnVisiable(final Activity context) {

        // Returns the left button's container found by its id and does not change its visibility;
        // the result is null if the bar has no left button.
        RelativeLayout btn_left = (RelativeLayout) (context.findViewById(R.id.navi_left_button_layout));
        return btn_left;

    }

    /**
     * setRightGone
     */
    public static void setRightGone(final Activity context) {

        context.findViewById(R.id.navi_btn_right).setVisibility(GONE);
    }
}
