/*
 * Shows the pictures stored in IMAGE_BEAN in a three-column grid and reloads them whenever a
 * RefreshSqlPetImages event arrives. Tapping a cell opens ShareImageActivity with that ImageBean.
 * The add button opens the system picker, copies the chosen image into the app's files directory,
 * and opens the image editor on that copy with an empty sticker list. The EventBus registration
 * made in initView is dropped in onDestroy.
 */
package com.dalnoria.funpet.homepage.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnoria.funpet.BaseApplication
import com.dalnoria.funpet.R
import com.dalnoria.funpet.base.adapter.CommonAdapter
import com.dalnoria.funpet.base.fragment.BaseFragment
import com.dalnoria.funpet.homepage.activity.ShareImageActivity
import com.dalnoria.funpet.homepage.entity.StickerBean
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.utils.AppUtil
import com.dalnoria.funpet.utils.EventBusNotice
import com.dalnoria.funpet.utils.showImageEditActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 相册: 已保存的图片, 可从系统相册添加照片进入编辑
 */
class AlbumFragment : BaseFragment() {

    private lateinit var adapter: CommonAdapter<ImageBean>
    /**
     * The click handler indexes this list by adapter position, so it must hold the same items in
     * the same order as the adapter; loadImages replaces both together.
     */
    private var images = ArrayList<ImageBean>()

    override fun getLayoutId(): Int = R.layout.fragment_album

    override fun initView(view: View?) {
        EventBus.getDefault().register(this)
        AppUtil.setImmerseLayoutPadding(requireContext(), findViewById<View>(R.id.ll_album_header))
        adapter = object : CommonAdapter<ImageBean>(requireContext(), R.layout.item_album_image) {
            override fun convert(holder: ViewHolder, t: ImageBean, position: Int) {
                val uri = if (t.fileName.startsWith("http")) t.fileName else "file://" + t.fileName
                holder.getView<SimpleDraweeView>(R.id.sd_album_image).setImageURI(uri)
            }
        }
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                startActivity(Intent(activity, ShareImageActivity::class.java)
                    .putExtra("IMAGE_BEAN", images[position]))
            }

            // Returning false leaves long presses unconsumed.
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean = false
        })
        findViewById<RecyclerView>(R.id.rv_album)!!.apply {
            layoutManager = GridLayoutManager(activity, 3)
            adapter = this@AlbumFragment.adapter
        }
        findViewById<View>(R.id.add_photo)!!.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)
        }
        loadImages()
    }

    // 新保存的在前
    private fun loadImages() {
        // asReversed is only a reversed view of the loaded list; wrapping it in an ArrayList gives
        // the fragment its own list to index.
        images = ArrayList(BaseApplication.imageDao.loadAll().asReversed())
        adapter.setList(images)
    }

    /**
     * MAIN mode runs the reload on the UI thread even when the event is posted from a background
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSqlPetImages(event: EventBusNotice.RefreshSqlPetImages) {
        loadImages()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick arrives with no data, so it stops here before the request code is even
        // checked.
        val uri: Uri = data?.data ?: return
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK) return
        // 复制到应用目录后交给编辑页
        val file = File(requireContext().filesDir, "pick_${System.currentTimeMillis()}.jpg")
        try {
            // A null stream from the resolver becomes a NullPointerException through the !!, and
            // the catch below handles it like any read or write error.
            requireContext().contentResolver.openInputStream(uri)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        } catch (e: Exception) {
            // On any copy failure the pick is dropped silently and the editor is not opened.
            return
        }
        showImageEditActivity(requireActivity(), file.absolutePath, arrayListOf<StickerBean>())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initView; without it the bus would keep delivering events
        // to a destroyed fragment.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Tells this fragment's picker result apart from other results in onActivityResult.
         */
        const val REQUEST_PICK = 1001
    }
}
