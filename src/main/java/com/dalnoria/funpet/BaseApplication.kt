/*
 * Builds the process-wide state when the app process starts. It records the instance and
 * application context in the companion, then sets up Fresco. It opens funpet.db through greenDAO
 * and builds the single ImageBeanDao that other code reads as BaseApplication.imageDao, then
 * registers the network-state receiver. The companion's lateinit fields exist only after onCreate
 * has run, and reading one earlier throws UninitializedPropertyAccessException. The device id and
 * token are kept through ShareUtils under the keys uuid and token.
 */
package com.dalnoria.funpet

import android.app.Application
import android.content.Context
import com.dalnoria.funpet.sql.ImageBean
import com.dalnoria.funpet.sql.ImageBeanDao
import com.dalnoria.funpet.utils.ShareUtils
import com.dalnoria.funpet.utils.network.NetStateChangeReceiver
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.database.DatabaseOpenHelper
import org.greenrobot.greendao.internal.DaoConfig
import java.util.UUID

class BaseApplication : Application() {

    companion object {
        /**
         * Assigned in onCreate, so it is only readable after the Application has been created.
         */
        lateinit var instance: BaseApplication

        /**
         * Java callers see this getter under the JVM name app.
         */
        @JvmName("app")
        fun getInstance(): BaseApplication = instance

        lateinit var context: Context

        // false until the server answers, so nothing is locked or shown as an ad before that
        var showAd = false

        lateinit var imageDao: ImageBeanDao
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        // Java-heap image buffers, no native transcoder: Fresco's native libraries can't load on this host
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .experiment().setNativeCodeDisabled(true).build())
        // Schema version 1; onCreate runs only when the database file is first created, and
        // createTable with true skips an existing table.
        val helper = object : DatabaseOpenHelper(this, "funpet.db", 1) {
            override fun onCreate(db: Database) {
                ImageBeanDao.createTable(db, true)
            }
        }
        // writableDb opens the database right away during app start, so the DAO is usable as soon
        // as onCreate returns.
        imageDao = ImageBeanDao(DaoConfig(helper.writableDb, ImageBeanDao::class.java))
        NetStateChangeReceiver.registerReceiver(this)
    }

    // Stores a random device UUID once; later calls keep it
    fun setUUID() {
        if (ShareUtils.getString(this, "uuid", "").isEmpty()) {
            ShareUtils.putString(this, "uuid", UUID.randomUUID().toString())
        }
    }

    /**
     * Calling setUUID first means even the first read finds a stored id instead of the empty
     * default.
     */
    fun getUUID(): String {
        setUUID()
        return ShareUtils.getString(this, "uuid", "")
    }

    /**
     * Returns "" when no token has been saved.
     */
    fun getToken(): String = ShareUtils.getString(this, "token", "")

    fun insert(imageBean: ImageBean) {
        imageDao.insert(imageBean)
    }
}
