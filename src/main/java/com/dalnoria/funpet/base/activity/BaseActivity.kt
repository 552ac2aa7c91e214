/*
 * Base activity that records the screen size on creation. When the subclass asks for immersive
 * mode, it draws content under a transparent status bar and turns the status bar icons dark. The
 * dark-icon step picks a path from SystemHelper.getSystem(): reflection on the MIUI or Flyme
 * window parameters for those systems, and the standard light-status-bar flag otherwise. Two
 * dialog fragments are created lazily and guarded by isAdded, so repeated show or dismiss calls do
 * nothing extra.
 */
package com.dalnoria.funpet.base.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.dalnoria.funpet.base.fragment.LoadingDialogFragment
import com.dalnoria.funpet.base.fragment.ProgressDialogFragment
import com.dalnoria.funpet.utils.SystemHelper

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Filled in onCreate from the default display, in pixels; zero before that.
     */
    var screenWidth = 0
    var screenHeight = 0

    /**
     * Mutable values for subclasses, starting at 20 and 0; nothing here reads them.
     */
    var size = 20

    var page = 0

    /**
     * Built on first access and then reused, so the isAdded checks below always look at the same
     * instance.
     */
    val progressDialog: ProgressDialogFragment by lazy { ProgressDialogFragment() }

    val loadingDialog: LoadingDialogFragment by lazy { LoadingDialogFragment() }


    protected abstract fun isImmerse() : Boolean

    /**
     * 设置沉浸式布局,透明状态栏
     */
    protected fun setImmerseLayout(flag: Boolean) {
        // With flag false nothing changes and the window keeps its default bars.
        if (flag) {
            val window = window
            val decorView = window.decorView
            // Lets content lay out behind the status bar, keeps insets stable when the bars
            // toggle, and asks for dark icons, which take effect from API 23.
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            decorView.systemUiVisibility = option
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 the window draws the bar itself in a transparent color instead of
                // using the translucent overlay. API 19 and 20 only get the translucent flag, and
                // earlier versions get just the visibility flags.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
    }

    /**
     *  设置状态栏中图标和文字颜色
     */
    fun setStatusBarTextColor(window: Window, lightStatusBar: Boolean) {
        val decorView = window.decorView
        // Starts from the current flags so the other visibility bits survive.
        var systemUi = decorView.systemUiVisibility
        systemUi = systemUi or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // The light-status-bar flag only exists from API 23, so older versions keep their icon
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) {
                systemUi = systemUi or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Clears only that bit with a mask and leaves the rest.
                systemUi = systemUi and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
        decorView.systemUiVisibility = systemUi
    }

    /**
     * 小米设置状态栏字体黑色
     *
     * Miui状态栏黑色字体的实现
     */
    fun setMiuiStatusBarDarkMode(window: Window, darkMode: Boolean): Boolean {
        var result = false
        try {
            // Looks up the MIUI-only class by reflection. On other systems this throws, the
            // exception is caught, and the method returns false.
            val clazz = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(clazz)
            val layoutParams = window.javaClass.getMethod("setExtraFlags", Int::class.java, Int::class.java)
            // setExtraFlags takes a value and a mask. With the mask set to the dark flag, passing
            // the flag sets it and passing 0 clears just that bit.
            layoutParams.invoke(window, if (darkMode) darkModeFlag else 0, darkModeFlag)
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     *  魅族的状态栏字体设置
     *
     * Flyme 设置状态栏字体颜色
     * 使用了Flyme的私有api
     */
    fun setMeizuStatusBarDarkIcon(window: Window, dark: Boolean): Boolean {
        var result = false

        try {
            val lp = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java
                .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                .getDeclaredField("meizuFlags")

            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // The flag bit is a static field, hence the null receiver; the flags value belongs to
            // this window's attributes.
            val bit = darkFlag.getInt(null)
            val value = meizuFlags.getInt(lp)

            if (dark) {
                meizuFlags.setInt(lp, value or bit)
            } else {
                meizuFlags.setInt(lp, value and bit.inv())
            }

            // Reassigning the attributes is what applies the changed flags to the window.
            window.attributes = lp

            result = true

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        screenWidth = metric.widthPixels
        screenHeight = metric.heightPixels

        // setImmerseLayout already requests dark icons through the light flag. The vendor branch
        // below then sets them again the way each system needs, and its boolean results are
        // ignored.
        setImmerseLayout(isImmerse())

        /*
        *  全屏和状态栏颜色
        */
        if (isImmerse()){

            /*
            *  沉浸式属性的兼容
             */

            if(SystemHelper.getSystem() == "sys_miui"){
                 setMiuiStatusBarDarkMode(window, true)
            }else  if(SystemHelper.getSystem() == "sys_flyme"){
                setMeizuStatusBarDarkIcon(window, true)
            }else  {
                setStatusBarTextColor(window, true)
            }

        }

    }

    /* 显示加载 */
    fun showProgressDialog() {
        // Calling show on a fragment that is already added would add it twice, so the check turns
        // repeated calls into no-ops.
        if (!progressDialog.isAdded) {
            progressDialog.show(supportFragmentManager, "showProgressDialog")
        }
    }

    /* 取消加载 */
    fun dismissProgressDialog() {
        if (progressDialog.isAdded) {
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state.
            progressDialog.dismissAllowingStateLoss()
        }
    }

    /**
     * 加载框
     */
    fun showLoadingDialog() {
        if (!loadingDialog.isAdded) {
            loadingDialog.show(supportFragmentManager, "showLoadingDialog")
        }
    }

    fun dismissLoadingDialog() {
        if (loadingDialog.isAdded) {
            loadingDialog.dismissAllowingStateLoss()
        }
    }

}
