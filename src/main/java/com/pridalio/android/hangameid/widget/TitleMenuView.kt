/*
 * Builds a title bar from an inflated binding with left, center and right areas, each of which
 * reports its MenuSide to onTitleClickListener when clicked. Construction runs initView, which
 * inflates the layout, sets the bar color, attaches the click handlers and then applies XML
 * attributes through applyAttributes. Failures while applying attributes are only logged, so the
 * view is still built. Attribute reading and several view updates are handed to
 * ResourceUtil.launchOnMain as blocks. After construction, setCenterTitle and
 * setLeftIconVisibility change the bar through the same binding, which must already be
 * initialized.
 */
package com.pridalio.android.hangameid.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.pridalio.android.hangameid.R
import com.pridalio.android.hangameid.util.ResourceUtil
import haab.TitleMenuViewBinding
import haad.Logger

class TitleMenuView : RelativeLayout {

    /**
     * The listener is read at click time, so it can be set or replaced after construction; while
     * it is null, clicks do nothing.
     */
    var onTitleClickListener: OnTitleClickListener? = null
    var bgColor: Color? = null
    /**
     * Only initView assigns this. The two attribute constructors skip initView in edit mode and
     * leave it unset, so the public setters depend on a constructor path that ran initView.
     */
    private lateinit var binding: TitleMenuViewBinding

    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        if (!isInEditMode) {
            initView(attrs)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        if (!isInEditMode) {
            initView(attrs)
        }
    }

    private fun initView(attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the inflated layout to this RelativeLayout, so the returned
        // binding holds views that are already in the hierarchy.
        binding = TitleMenuViewBinding.inflate(inflater, this, true)

        // Views taken from the layout
        val leftIconLayout: View = binding.leftIconLayout
        val centerLayout: View = binding.centerLayout
        val rightIconLayout: View = binding.rightIconLayout
        val titleBarLayout: RelativeLayout = binding.titleBarLayout

        ResourceUtil.launchOnMain {
            titleBarLayout.setBackgroundColor(Color.parseColor("#fa6e00"))
        }

        // Set OnClickListener to Side & Center Click
        leftIconLayout.setOnClickListener { view: View -> onLeftIconClick(view) }
        centerLayout.setOnClickListener { view: View -> onCenterClick(view) }
        rightIconLayout.setOnClickListener { view: View -> onRightIconClick(view) }

        // Attribute errors are caught and logged so a bad attribute does not stop construction;
        // the click handlers above are already attached by this point.
        try {
            applyAttributes(attrs)
        } catch (e: Exception) {
            // Exception when using attrs
            e.printStackTrace()
            Logger.warn(
                TitleMenuTags.TAG,
                e.message
            )
        }
    }

    @Throws(Exception::class)
    private fun applyAttributes(attrs: AttributeSet?) {
        // If there is no attrs, return
        if (attrs == null) {
            // The one-argument constructor passes null, so on that path the views keep the
            // layout's defaults.
            return
        }

        // Prepare & obtain attribute items to use
        val style = R.styleable.com_pridalio_android_ixrorio_title_menu_view_style
        val leftMenuIcon = R.styleable.com_pridalio_android_ixrorio_title_menu_view_style_ixrorio_left_menu_icon
        val rightMenuIcon = R.styleable.com_pridalio_android_ixrorio_title_menu_view_style_ixrorio_right_menu_icon
        val centerTitle = R.styleable.com_pridalio_android_ixrorio_title_menu_view_style_ixrorio_center_title
        val centerIcon = R.styleable.com_pridalio_android_ixrorio_title_menu_view_style_ixrorio_center_icon

        // The TypedArray is recycled inside the launched block after the loop, so it stays usable
        // while the block reads from it.
        val typedArray = context.obtainStyledAttributes(attrs, style)

        ResourceUtil.launchOnMain {
            // Get the length of the attrs
            val attrsLength = typedArray.length()

            // The loop covers only attributes actually present, using length() and getIndex. For
            // example, if only center_title is given, the loop runs once and only the title is
            // shown.
            for (i in 0 until attrsLength) {
                // Get index
                val index = typedArray.getIndex(i)

                if (index == leftMenuIcon) {
                    // left_menu_icon
                    val icon = typedArray.getResourceId(index, 0)
                    binding.leftIconLayout.visibility = VISIBLE
                    binding.leftIcon.visibility = VISIBLE
                    binding.leftIcon.setBackgroundResource(icon)
                } else if (index == rightMenuIcon) {
                    // right_menu_icon
                    val icon = typedArray.getResourceId(index, 0)
                    binding.rightIconLayout.visibility = VISIBLE
                    binding.rightIcon.visibility = VISIBLE
                    binding.rightIcon.setBackgroundResource(icon)
                } else if (index == centerTitle) {
                    // center_title
                    val title = typedArray.getString(index)
                    binding.centerTitle.visibility = VISIBLE
                    binding.centerTitle.text = title
                } else if (index == centerIcon) {
                    // center_icon
                    val icon = typedArray.getResourceId(index, 0)
                    binding.centerIcon.visibility = VISIBLE
                    binding.centerIcon.setBackgroundResource(icon)
                }
            }

            typedArray.recycle()
        }
    }

    private fun onLeftIconClick(view: View) {
        onTitleClickListener?.onTitleClick(MenuSide.LEFT)
    }

    private fun onRightIconClick(view: View) {
        onTitleClickListener?.onTitleClick(MenuSide.RIGHT)
    }

    private fun onCenterClick(view: View) {
        onTitleClickListener?.onTitleClick(MenuSide.CENTER)
    }

    enum class MenuSide {
        LEFT, RIGHT, CENTER
    }

    /**
     * Receives clicks on the left, center and right areas of the title bar.
     */
    fun interface OnTitleClickListener {
        fun onTitleClick(side: MenuSide)
    }

    /**
     * A null title leaves the current text and visibility unchanged. Any non-null title, even an
     * empty one, sets the text and shows the view.
     */
    fun setCenterTitle(title: String?) {
        val centerTitle: TextView = binding.centerTitle
        if (title != null) {
            ResourceUtil.launchOnMain {
                centerTitle.text = title
                centerTitle.visibility = VISIBLE
            }
        }
    }

    /**
     * Shows or hides the left icon area of the title bar.
     */
    fun setLeftIconVisibility(visibility: Boolean) {
        // Passing false uses INVISIBLE rather than GONE, so the area still takes up its space in
        // the layout.
        val leftIconLayout: View = binding.leftIconLayout
        if (visibility) {
            leftIconLayout.visibility = VISIBLE
        } else {
            leftIconLayout.visibility = INVISIBLE
        }
    }
}
