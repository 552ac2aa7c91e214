package com.dalnoria.funpet.homepage.activity

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.activity.CommonActivity
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.eventPhotoPostEdit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 导入必要的库和包

class EditCompleteActivity : CommonActivity(), View.OnClickListener { // 声明一个名为EditCompleteActivity的类，继承自CommonActivity并实现View.OnClickListener接口

    var shareImage: Bitmap? = null // 定义一个可空的Bitmap类型变量shareImage，初始值为null
    var isCreatingBitmap = false // 定义一个布尔变量isCreatingBitmap，初始值为false

    val editImage: ImageBean by lazy { // 定义一个名为editImage的ImageBean类型的懒加载属性
        // The starting Intent must carry an ImageBean under "IMAGE_BEAN". If the extra is missing,
        // the cast throws on first access, which happens in initData.
        intent.getSerializableExtra("IMAGE_BEAN") as ImageBean // 从Intent中获取名为"IMAGE_BEAN"的序列化数据，并将其转换为ImageBean类型
    }

    override fun intiLayout(): Int { // 定义一个名为intiLayout的函数，返回一个Int类型的布局ID
        return R.layout.activity_edit_complete // 返回编辑完成页面的布局ID
    }

    override fun isImmerse(): Boolean { // 定义一个名为isImmerse的函数，返回一个Boolean类型的值
        return true // 返回true，表示沉浸模式开启
    }

    override fun initData() { // 定义一个名为initData的函数
        findViewById<SimpleDraweeView>(R.id.sd_img).setImageURI("file://" + editImage.fileName) // 设置SimpleDraweeView的URI为编辑图片的文件名
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this) // 设置返回按钮的点击事件监听器
    }

    override fun initView() { // 定义一个名为initView的函数
        // This registration is paired with the unregister in onDestroy. If that pairing is broken,
        // EventBus keeps a reference to the finished activity.
        EventBus.getDefault().register(this) // 注册EventBus总线
        AppUtil.setImmerseLayoutPadding(applicationContext, findViewById(R.id.actionbar)) // 设置状态栏布局的内边距
        findViewById<ImageView>(R.id.iv_back).apply { visibility = View.VISIBLE } // 设置返回按钮可见
        findViewById<TextView>(R.id.tv_right).apply { visibility = View.GONE } // 设置右侧按钮不可见
        findViewById<TextView>(R.id.tv_title).apply { text = getString(R.string.save_success) } // 设置标题文本
    }

    override fun onClick(v: View?) { // 定义一个名为onClick的函数，用于处理点击事件
        when (v?.id) { // 根据点击的View的id进行分支处理
            com.dalnoria.funpeti18n.R.id.iv_back -> { // 如果点击的是返回按钮
                finish() // 关闭当前Activity
            }
        }
    }

    override fun onDestroy() { // 定义一个名为onDestroy的函数，用于处理Activity销毁时的逻辑
        super.onDestroy() // 调用父类的onDestroy函数
        EventBus.getDefault().unregister(this) // 取消注册EventBus总线
        // Recycling frees the pixel memory. Clearing the field afterwards stops a later access
        // from touching a recycled bitmap.
        shareImage?.let { // 如果shareImage不为空
            it.recycle() // 回收Bitmap资源
            shareImage = null // 将shareImage置为空
        }
    }

    /**
     * MAIN mode delivers the event on the UI thread, so finish() is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDoShareToCommunityAction(param: EventBusNotice.DoShareToCommunityAction) { // 定义一个名为onDoShareToCommunityAction的函数，用于处理EventBusNotice.DoShareToCommunityAction事件
        eventPhotoPostEdit() // 调用eventPhotoPostEdit函数
        finish() // 关闭当前Activity
    }

}
