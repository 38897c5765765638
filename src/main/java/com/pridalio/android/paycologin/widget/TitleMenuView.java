/*
 * A reusable title bar that inflates a fixed layout into itself and caches its left icon, center
 * title, center icon and right icon views. It forwards taps on the left, center and right areas to
 * one TitleClickListener as a TitleEventType. XML attributes set the initial icons, descriptions
 * and title in applyAttributes, which runs after the click wiring, and the public setters change
 * them later. The icon, title, visibility and color methods act on the cached child views, so they
 * depend on initView having run, which the XML constructors skip in the layout editor.
 */
package com.pridalio.android.paycologin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalio.android.paycologin.R;
import com.pridalio.android.paycologin.log.Logger;

public class TitleMenuView extends RelativeLayout {

    /**
     * Receives tap events; it is null until setTitleClickListener is called, and taps are dropped
     * while it is null.
     */
    private TitleClickListener onTitleClickListener;
    private static final String TAG = "TitleMenuView";
    private ImageView leftIcon;
    private RelativeLayout leftIconLayout;
    private ImageView rightIcon;
    private RelativeLayout rightIconLayout;
    private TextView centerTitleView;
    private ImageView centerIcon;
    private RelativeLayout titleBarLayout;

    /**
     * With no AttributeSet, initView still inflates and wires the layout but applyAttributes does
     * nothing, so the optional parts keep their layout-file visibility; this constructor runs
     * initView even in edit mode.
     */
    public TitleMenuView(Context context) {
        super(context);
        initView(null);
    }

    public TitleMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In the layout editor initialization is skipped, so every cached view field stays null.
        if (isInEditMode() == false) {
            initView(attributeSet);
        }
    }

    public TitleMenuView(Context context, AttributeSet attributeSet, int resID) {
        super(context, attributeSet, resID);
        if (isInEditMode() == false) {
            initView(attributeSet);
        }
    }

    private void initView(AttributeSet attrs) {
        View view = inflate(getContext(), R.layout.com_pridalio_android_paycologin_title_menu_view, this);
        leftIcon = view.findViewById(R.id.com_pridalio_android_paycologin_main_left_icon);
        leftIconLayout = view.findViewById(R.id.com_pridalio_android_paycologin_titlebar_left_button_layout);
        rightIcon = view.findViewById(R.id.com_pridalio_android_paycologin_main_right_icon);
        rightIconLayout = view.findViewById(R.id.com_pridalio_android_paycologin_main_right_icon_layout);
        centerTitleView = view.findViewById(R.id.com_pridalio_android_paycologin_main_center_title);
        centerIcon = view.findViewById(R.id.com_pridalio_android_paycologin_main_center_icon);
        LinearLayout centerTitleLayout = view.findViewById(R.id.com_pridalio_android_paycologin_main_center_layout);
        titleBarLayout = view.findViewById(R.id.com_pridalio_android_paycologin_titlebar_layout);
        // The default background is white; setBackgroundColor(String) can replace it later.
        titleBarLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        // Each listener reads onTitleClickListener at tap time, so a listener set after
        // construction still receives taps.
        leftIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onTitleClickListener != null) {
                    onTitleClickListener.onTitleClicked(TitleEventType.LEFT);
                }
            }
        });

        centerTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onTitleClickListener != null) {
                    onTitleClickListener.onTitleClicked(TitleEventType.CENTER);
                }
            }
        });

        rightIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onTitleClickListener != null) {
                    onTitleClickListener.onTitleClicked(TitleEventType.RIGHT);
                }
            }
        });

        // This runs last, after every child view is found, because the attribute handlers change
        // those views' visibility and content.
        applyAttributes(attrs);
    }

    /**
     * Walks only the attributes actually present in the XML (getIndexCount/getIndex), so unset
     * attributes leave the layout defaults untouched. Each icon attribute also reads its paired
     * description by index, and a missing description gives null. A value that is not a resource
     * reference yields id 0, and setBackgroundResource(0) clears the background. Any exception is
     * logged and ends processing of the remaining attributes.
     */
    private void applyAttributes(AttributeSet attrs) {
        if(attrs != null) {
            try {
                TypedArray attrsArray =
                        getContext().obtainStyledAttributes(attrs, R.styleable.com_pridalio_android_paycologin_title_menu_view_style);
                int indexCount = attrsArray.getIndexCount();
                for(int index = 0;index < indexCount;index++) {
                    int attr = attrsArray.getIndex(index);
                    if(attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_left_menu_icon) {
                        int imageResID = attrsArray.getResourceId(attr, 0);
                        String description = attrsArray.getString(R.styleable.com_pridalio_android_paycologin_title_menu_view_style_left_menu_icon_description);
                        leftIconLayout.setVisibility(VISIBLE);
                        leftIcon.setVisibility(VISIBLE);
                        leftIcon.setContentDescription(description);
                        leftIcon.setBackgroundResource(imageResID);
                    } else if(attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_right_menu_icon) {
                        int imageResID = attrsArray.getResourceId(attr, 0);
                        String description = attrsArray.getString(R.styleable.com_pridalio_android_paycologin_title_menu_view_style_right_menu_icon_description);
                        rightIconLayout.setVisibility(VISIBLE);
                        rightIcon.setVisibility(VISIBLE);
                        rightIcon.setContentDescription(description);
                        rightIcon.setBackgroundResource(imageResID);
                    } else if(attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_center_title) {
                        // Unlike setCenterTitle, a null title here is still applied, which leaves
                        // the TextView empty.
                        String title = attrsArray.getString(attr);
                        centerTitleView.setVisibility(VISIBLE);
                        centerTitleView.setText(title);
                    } else if(attr == R.styleable.com_pridalio_android_paycologin_title_menu_view_style_center_icon) {
                        int imageResID = attrsArray.getResourceId(attr, 0);
                        String description = attrsArray.getString(R.styleable.com_pridalio_android_paycologin_title_menu_view_style_center_icon_description);
                        centerIcon.setVisibility(VISIBLE);
                        centerIcon.setContentDescription(description);
                        centerIcon.setBackgroundResource(imageResID);
                    }
                }
                attrsArray.recycle();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null silences all three tap areas.
     */
    public void setTitleClickListener(TitleClickListener clickListener) {
        onTitleClickListener = clickListener;
    }

    /**
     * The null check covers the edit-mode case where initView never ran.
     */
    public void setLeftIcon(int imageResID) {
        if(leftIcon != null) {
            leftIcon.setBackgroundResource(imageResID);
            leftIcon.setVisibility(VISIBLE);
            leftIconLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the right area gives up its space; there is no null check, so
     * initView must have run.
     */
    public void invisibleRightIconButton() {
        rightIconLayout.setVisibility(GONE);
    }

    public void visibleRightIconButton() {
        rightIconLayout.setVisibility(VISIBLE);
    }

    /**
     * Disables taps on the right area without hiding it; visibleRightIconButton only changes
     * visibility, so it does not make the area clickable again.
     */
    public void blockEventRightButton() {
        rightIconLayout.setClickable(false);
    }

    /**
     * Sets the ImageView's image source, whereas the XML right_menu_icon attribute sets its
     * background.
     */
    public void setRightIcon(int imageResID) {
        if(rightIcon != null) {
            rightIcon.setImageResource(imageResID);
            rightIconLayout.setVisibility(VISIBLE);
            rightIcon.setVisibility(VISIBLE);
        }
    }

    public void invisibleCenterTitle() {
        centerTitleView.setVisibility(GONE);
    }

    /**
     * A null title is ignored, keeping the previous text and visibility.
     */
    public void setCenterTitle(String title) {
        if(centerTitleView != null && title != null) {
            centerTitleView.setText(title);
            centerTitleView.setVisibility(VISIBLE);
        }
    }

    public void setCenterIcon(int imageResID) {
        if(centerIcon != null) {
            centerIcon.setBackgroundResource(imageResID);
            centerIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * This String overload sits beside View.setBackgroundColor(int). Color.parseColor takes forms
     * such as #RRGGBB or #AARRGGBB, so "#ffffff" is opaque white, and it throws
     * IllegalArgumentException for text it cannot parse.
     */
    public void setBackgroundColor(String color){
        titleBarLayout.setBackgroundColor(Color.parseColor(color));

    }

    /**
     * Callback for taps; the type tells which of the three areas was tapped.
     */
    public interface TitleClickListener {
        void onTitleClicked(TitleEventType type);
    }

    public enum TitleEventType {
        LEFT,
        RIGHT,
        CENTER;
    }

}
