/*
 * Lets the user pick cat, dog or both as the pet type, using a swipeable ViewPager of five images
 * kept in step with a row of three labelled circular buttons. initImgViews builds the pager and
 * its page listener, initBtnViews paints the starting button state and wires clicks, and every
 * page change goes through setCurrentBtnView, which restyles the buttons, title, confirm button
 * and backgrounds for one of three states. Left and right taps move the pager one page, so buttons
 * and swipes share one path. The confirm tap reads the center label, stores the choice under
 * "pet_type", reports it and opens the main screen.
 */
package com.dalnoria.funpet.homepage.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.utils.LoopPagerAdapter
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.eventEnterChoose
import com.dalnoria.funpet.utils.showMainActivity

/**
 * One instance serves as click listener for the three button containers and the confirm button,
 * and onClick tells them apart by view id.
 */
class PetChosenActivity:CommonActivity(), View.OnClickListener{
    /**
     * The three labels are resolved lazily, on first access, because findViewById at construction
     * would run before any content view exists; each looks up the tv_text inside its own
     * container, so every container must hold a view with that id.
     */
    private val leftBtn by lazy {
        findViewById<View>(R.id.left).findViewById<TextView>(R.id.tv_text)
    }
    private val centerBtn by lazy {
        findViewById<View>(R.id.center).findViewById<TextView>(R.id.tv_text)
    }
    private val rightBtn by lazy {
        findViewById<View>(R.id.right).findViewById<TextView>(R.id.tv_text)
    }

    /**
     * Layout resource handed to the base activity; every id looked up below must exist in it.
     */
    override fun intiLayout(): Int = R.layout.activity_pet_chosen

    override fun initData() {
    }

    /**
     * Images and pager listener are set up before the buttons, and initBtnViews then paints the
     * starting state, which the pager's first item never reports through the listener.
     */
    override fun initView() {
        initImgViews()
        initBtnViews()
        findViewById<TextView>(R.id.tv_sure_btn).setOnClickListener(this)
    }

    private fun initImgViews(){
        // Each page inflates its own copy of the item layout with no parent, since a View can sit
        // under only one parent in the pager.
        val petView0 = LayoutInflater.from(this).inflate(R.layout.item_pet_select_img,null,false)
        petView0.findViewById<ImageView>(R.id.iv_pet_select).setImageResource(R.mipmap.cg1)
        val petView1 = LayoutInflater.from(this).inflate(R.layout.item_pet_select_img, null, false)
        petView1.findViewById<ImageView>(R.id.iv_pet_select).setImageResource(R.mipmap.cat1)
        val petView2 = LayoutInflater.from(this).inflate(R.layout.item_pet_select_img, null, false)
        petView2.findViewById<ImageView>(R.id.iv_pet_select).setImageResource(R.mipmap.dog1)
        val petView3 = LayoutInflater.from(this).inflate(R.layout.item_pet_select_img, null, false)
        petView3.findViewById<ImageView>(R.id.iv_pet_select).setImageResource(R.mipmap.cg1)
        val petView4 = LayoutInflater.from(this).inflate(R.layout.item_pet_select_img, null, false)
        petView4.findViewById<ImageView>(R.id.iv_pet_select).setImageResource(R.mipmap.cat1)

        // Order matters for looping: page 3 repeats the image of page 0 and page 4 repeats page 1,
        // so the listener below can swap an edge page for its twin without a visible change.
        val viewList: MutableList<View> = mutableListOf(petView0,petView1,petView2,petView3,petView4)
        val btnSelectAdapter = LoopPagerAdapter(viewList)
        findViewById<ViewPager>(R.id.pet_select_view_pager).adapter = btnSelectAdapter
        // Item 2 is selected before the listener is attached, so no onPageSelected fires for it;
        // currentPosition below starts at 2 to match.
        findViewById<ViewPager>(R.id.pet_select_view_pager).setCurrentItem(2)
        findViewById<ViewPager>(R.id.pet_select_view_pager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            // Last selected pager index, written by onPageSelected and read when scrolling
            // settles.
            var currentPosition = 2

            override fun onPageScrollStateChanged(state: Int) {
                // once scrolling stops on an edge page, jump silently to its twin to loop endlessly
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // With five pages, settling on 4 jumps to 1 and settling on 0 jumps to 3; the
                    // jump itself triggers onPageSelected, which updates currentPosition and
                    // restyles the buttons. Any other index is left alone.
                    when (currentPosition) {
                        0 -> {
                            findViewById<ViewPager>(R.id.pet_select_view_pager).setCurrentItem(viewList.size - 2, false)
                        }
                        viewList.size - 1 -> {
                            findViewById<ViewPager>(R.id.pet_select_view_pager).setCurrentItem(1, false)
                        }
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                // The pager index is mapped through the adapter before restyling, so
                // setCurrentBtnView receives the adapter's real position rather than the raw
                // index; only 0, 1 and 2 change anything there.
                setCurrentBtnView(btnSelectAdapter.getRealPosition(position))
            }
        })
    }

    private fun initBtnViews(){
        // Starting state 1 matches the dog image on page 2, which was selected without a callback.
        setCurrentBtnView(1)

        findViewById<View>(R.id.left).setOnClickListener(this)
        findViewById<View>(R.id.center).setOnClickListener(this)
        findViewById<View>(R.id.right).setOnClickListener(this)
    }

    /**
     * Restyles the screen for state 0 (cat centered), 1 (dog centered) or 2 (both centered); any
     * other value leaves everything as it was. In each state the left button shows the previous
     * choice and the right the next one in the cycle cat, dog, both, so a left or right tap lands
     * on the state its label names.
     */
    private fun setCurrentBtnView(position: Int) {
        when (position) {
            1 -> {
                //dog
                leftBtn.layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_60),
                    resources.getDimensionPixelSize(R.dimen.dp_60)
                )
                leftBtn.text = resources.getString(R.string.cat)
                leftBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF8BA3))
                leftBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_pink_circle)

                // The center button gets 75dp and a filled background while the sides get 60dp
                // outlines; new LinearLayout.LayoutParams replace the old ones, which assumes each
                // label's parent is a LinearLayout.
                centerBtn.layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_75),
                    resources.getDimensionPixelSize(R.dimen.dp_75)
                )
                centerBtn.text = resources.getString(R.string.dog)
                centerBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                centerBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.solid_blue_circle)

                rightBtn.layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_60),
                    resources.getDimensionPixelSize(R.dimen.dp_60)
                )
                rightBtn.text = resources.getString(R.string.cat_and_dog)
                rightBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF6946))
                rightBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_orange_circle)

                // Title color, confirm button and both background views also take the theme of the
                // centered choice, as in the other two states.
                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(applicationContext, R.color.color_69B9CC))
                findViewById<TextView>(R.id.tv_sure_btn).background = ContextCompat.getDrawable(applicationContext, R.drawable.corner_rasius_blue_23dp)
                findViewById<View>(R.id.top_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_dog_gradient)
                findViewById<View>(R.id.bottom_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_dog_gradient)
            }
            2 -> {
                //both
                leftBtn.layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_60),
                    resources.getDimensionPixelSize(R.dimen.dp_60)
                )
                leftBtn.text = resources.getString(R.string.dog)
                leftBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_94D9E9))
                leftBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_blue_circle)

                centerBtn.layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_75),
                    resources.getDimensionPixelSize(R.dimen.dp_75)
                )
                centerBtn.text = resources.getString(R.string.cat_and_dog)
                centerBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                centerBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.solid_orange_circle)

                rightBtn.layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_60),
                    resources.getDimensionPixelSize(R.dimen.dp_60)
                )
                rightBtn.text = resources.getString(R.string.cat)
                rightBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF8BA3))
                rightBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_pink_circle)

                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF6946))
                findViewById<TextView>(R.id.tv_sure_btn).background =
                    ContextCompat.getDrawable(applicationContext, R.drawable.corner_rasius_orange_23dp)
                findViewById<View>(R.id.top_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_all_gradient)
                findViewById<View>(R.id.bottom_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_all_gradient)
            }
            0 -> {
                //cat
                leftBtn.layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_60),
                    resources.getDimensionPixelSize(R.dimen.dp_60)
                )
                leftBtn.text = resources.getString(R.string.cat_and_dog)
                leftBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF6946))
                leftBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_orange_circle)

                centerBtn.layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_75),
                    resources.getDimensionPixelSize(R.dimen.dp_75)
                )
                centerBtn.text = resources.getString(R.string.cat)
                centerBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                centerBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.solid_pink_circle)

                rightBtn.layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.dp_60),
                    resources.getDimensionPixelSize(R.dimen.dp_60)
                )
                rightBtn.text = resources.getString(R.string.dog)
                rightBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.color_94D9E9))
                rightBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.stroke_blue_circle)

                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(applicationContext, R.color.color_FF8BA3))
                findViewById<TextView>(R.id.tv_sure_btn).background = ContextCompat.getDrawable(applicationContext, R.drawable.corner_rasius_pink_23dp)
                findViewById<View>(R.id.top_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_cat_gradient)
                findViewById<View>(R.id.bottom_bg).background = ContextCompat.getDrawable(applicationContext, R.drawable.pet_select_cat_gradient)
            }
        }
    }

    override fun onClick(view: View?) {
        view?.let {
            when(it.id){
                R.id.left->{
                    // Left steps back one pager item and right steps forward one, animated; the
                    // page listener then restyles the buttons, and if the new item is an edge page
                    // the idle jump moves it to its twin.
                    findViewById<ViewPager>(R.id.pet_select_view_pager).setCurrentItem(findViewById<ViewPager>(R.id.pet_select_view_pager).currentItem - 1,true)
                }
                R.id.right->{
                    findViewById<ViewPager>(R.id.pet_select_view_pager).setCurrentItem(findViewById<ViewPager>(R.id.pet_select_view_pager).currentItem + 1,true)
                }
                R.id.tv_sure_btn->{
                    // The choice is read back from the center label set by setCurrentBtnView, so
                    // the key follows whatever state was last shown; a label equal to neither the
                    // cat nor the dog string counts as both.
                    val petKey = if (centerBtn.text == resources.getString(R.string.cat)) {
                        "choose_cat"
                    } else if (centerBtn.text == resources.getString(R.string.dog)) {
                        "choose_dog"
                    } else {
                        "choose_both"
                    }
                    // The key is saved before the event call and navigation, and finish removes
                    // this screen so going back does not return to it.
                    ShareUtils.putString(applicationContext, "pet_type", petKey)
                    eventEnterChoose(petKey)
                    showMainActivity(this)
                    finish()
                }
            }
        }
    }

    /**
     * Returns true to the base activity's immersive hook.
     */
    override fun isImmerse(): Boolean = true
}
