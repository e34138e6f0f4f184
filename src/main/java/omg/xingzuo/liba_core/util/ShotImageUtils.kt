/*
 * Captures a view as a bitmap and writes it to a file in the background, reporting progress
 * through SaveImageListener. captureView picks a strategy by view type. Scroll containers are
 * drawn at the summed height of their children. A RecyclerView has every item bound, measured and
 * laid out off-screen, then stacked onto one canvas. Any other view is drawn at its current size.
 * saveBitmap writes the file on a pool thread and posts the callbacks back to the UI thread
 * through the context; saveImage chains capture and save.
 */
package omg.xingzuo.liba_core.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.util.LruCache
import android.view.View
import android.widget.ScrollView

import com.velviria.feelsowarm.base.util.ThreadPoolManager

import java.io.File
import java.io.FileOutputStream

import org.jetbrains.anko.runOnUiThread

/**
 * 截图工具类
 */
object ShotImageUtils {


    fun getFolderName(): String {
        return "xingzuo_shot"
    }

    /**
     * mShowToGallery is always passed as true, so every successful save also triggers
     * scanMediaFile. A null view or a failed capture gives a null bitmap, which saveBitmap reports
     * as a failure.
     */
    fun saveImage(
        mContext: Context?,
        targetView: View?,
        mSavePath: String? = null,
        saveImageListener: SaveImageListener,
        mFileName: String? = null
    ) {
        val mBitmap = captureView(targetView)
        saveBitmap(mContext, mBitmap, saveImageListener, mSavePath, mFileName, true)
    }


    /**
     * Returns null for a null view. The three container types are checked before the fallback,
     * which draws only the view's current size.
     */
    fun captureView(targetView: View?): Bitmap? {
        return targetView?.let {
            val imagePath = it
            when (imagePath) {
                is RecyclerView -> {
                    captureRecyclerView(imagePath)
                }

                is ScrollView -> {
                    captureScrollView(imagePath)
                }

                is NestedScrollView -> {
                    captureNestedScrollView(imagePath)
                }

                else -> {
                    drawViewToBitmap(imagePath)
                }
            }
        }
    }


    /**
     * Uses the view's present width and height, so a view that has not been laid out yet has size
     * 0, createBitmap throws, and null is returned.
     */
    fun drawViewToBitmap(targetView: View): Bitmap? {
        try {
            val bitmap = Bitmap.createBitmap(targetView.width, targetView.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            targetView.draw(canvas)
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The bitmap height is the sum of the children's heights, not the visible height, so
     * off-screen content is included. For example, one 2400 px child in an 800 px viewport gives a
     * 2400 px bitmap. A null view or a total height of 0 returns null. Unlike captureScrollView,
     * this method has no try/catch.
     */
    fun captureNestedScrollView(targetView: NestedScrollView?): Bitmap? {
        var h = 0
        var bitmap: Bitmap? = null
        targetView?.let {
            val childCount: Int = it.childCount
            for (i in 0 until childCount) {
                val childAt = it.getChildAt(i)
                h += childAt.height
            }
            if (h > 0) {
                bitmap = Bitmap.createBitmap(it.width, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap!!)
                it.draw(canvas)
                return bitmap
            }
        } ?: return null
        return null
    }

    /**
     * Sizes the bitmap the same way as captureNestedScrollView, but catches and prints any
     * exception and returns null in that case.
     */
    fun captureScrollView(targetView: ScrollView?): Bitmap? {
        targetView?.let {
            try {
                val childCount: Int = it.childCount
                var h = 0
                for (i in 0 until childCount) {
                    val childAt: View = it.getChildAt(i)
                    h += childAt.height
                }
                if (h > 0) {
                    val bitmap = Bitmap.createBitmap(it.width, h, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    it.draw(canvas)
                    return bitmap
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Renders every adapter position, not just the rows on screen, by creating and binding a fresh
     * view holder for each one. The attached item views are left untouched.
     */
    fun captureRecyclerView(imagePath: RecyclerView): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val adapter = imagePath.adapter
            adapter?.let {
                val itemCount = it.itemCount
                val paint = Paint()
                // maxMemory is in bytes and is turned into KB here. For a 256 MB heap this gives
                // 262144, so maxSize is 32768.
                val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
                val maxSize = maxMemory / 8
                val lruCache = LruCache<String, Bitmap>(maxSize)
                var height = 0
                for (i in 0 until itemCount) {
                    val viewHolder = it.createViewHolder(imagePath, it.getItemViewType(i))
                    it.onBindViewHolder(viewHolder, i)
                    // An EXACT width equal to the RecyclerView's width, with an UNSPECIFIED
                    // height, lets each item take its natural height. The layout call that follows
                    // is needed before the item can be drawn into its cache.
                    viewHolder.itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(imagePath.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    val itemView = viewHolder.itemView
                    itemView.layout(
                        0, 0, itemView.measuredWidth,
                        itemView.measuredHeight
                    )
                    itemView.isDrawingCacheEnabled = true
                    itemView.buildDrawingCache()
                    val drawingCache = itemView.drawingCache
                    drawingCache?.let {
                        lruCache.put(i.toString(), drawingCache)
                    }
                    // Total height adds up the item heights. For example, items of 200, 300 and
                    // 150 px give a 650 px bitmap.
                    height += itemView.measuredHeight
                }
                bitmap = Bitmap.createBitmap(
                    imagePath.getMeasuredWidth(),
                    height,
                    Bitmap.Config.ARGB_8888
                )
                val bigCanvas = Canvas(bitmap!!)
                val bgDrawable = imagePath.background
                // Only a solid ColorDrawable background is painted first; any other background
                // leaves those pixels transparent.
                if (bgDrawable is ColorDrawable) {
                    val color = bgDrawable.color
                    bigCanvas.drawColor(color)
                }
                // The second pass draws the cached item bitmaps from top to bottom, moving down by
                // each bitmap's height, and recycles each one after it is drawn.
                var top = 0f
                for (i in 0 until itemCount) {
                    val cacheBitmap = lruCache[i.toString()]
                    bigCanvas.drawBitmap(cacheBitmap, 0f, top, paint)
                    top += cacheBitmap.height
                    cacheBitmap.recycle()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception yields null. A RecyclerView with no adapter also returns null, because
            // bitmap is never assigned.
            return null
        }
        return bitmap
    }

    /**
     * startSave runs first on the caller's thread. For a null bitmap, saveFail and then finishSave
     * follow on that same thread. Otherwise saveSuccess or saveFail is posted to the UI thread,
     * followed by finishSave. When the context is null, no callback after startSave is delivered.
     */
    interface SaveImageListener {
        fun startSave()

        fun saveSuccess(filePath: String)

        fun saveFail(errorMsg: String)

        fun finishSave()
    }

    /**
     * 判断外部储存是否可用
     */
    fun isExternalStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * 获取保存图片路径
     */
    fun getImageDirectory(pContext: Context?): String {
        // Points to an xz_image folder inside the app's external files directory. Returns an empty
        // string when the context or that directory is null.
        pContext?.let {
            it.getExternalFilesDir(null)?.absolutePath?.let { path ->
                return path + "/xz_image"
            }
        }
        return ""
    }

    /**
     * 保存图片到存储卡
     */
    fun saveBitmap(
        pContext: Context?,
        bmp: Bitmap?,
        mSaveImageListener: SaveImageListener,
        mSavePath: String?,
        mFileName: String?,
        mShowToGallery: Boolean
    ) {
        mSaveImageListener.startSave()
        if (null == bmp) {
            mSaveImageListener.saveFail("图片保存失败")
            mSaveImageListener.finishSave()
            return
        } else {
            // The file work runs on the fixed thread pool so the caller's thread is not blocked.
            ThreadPoolManager.getInstance().fixedThreadExecutor
                .execute(Runnable {
                    try {
                        var filePath = mSavePath
                        if (filePath.isNullOrEmpty()) {
                            filePath = getImageDirectory(pContext)
                        }
                        val dir = File(filePath)
                        if (!dir.exists()) {
                            if (!dir.isDirectory) {
                                dir.mkdir()
                            }
                        }
                        // For example, "card" becomes card.jpg, while a null or empty name uses
                        // the current time in milliseconds plus .jpg.
                        filePath = if (mFileName.isNullOrEmpty()) {
                            System.currentTimeMillis().toString() + ".jpg"
                        } else {
                            "$mFileName.jpg"
                        }
                        val file = File(dir, filePath)
                        // An existing file with the same name is deleted first, so a save replaces
                        // it.
                        if (file.exists()) {
                            file.delete()
                        }
                        file.createNewFile()
                        val out = FileOutputStream(file)
                        bmp.compress(Bitmap.CompressFormat.PNG, 80, out)
                        out.flush()
                        out.close()
                        // runOnUiThread on the context moves the callback and the media scan back
                        // to the UI thread.
                        pContext?.runOnUiThread {
                            if (mShowToGallery) {
                                scanMediaFile(pContext, file.absolutePath)
                            }
                            mSaveImageListener.saveSuccess(file.absolutePath)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        pContext?.runOnUiThread {
                            mSaveImageListener.saveFail(e.message.toString())
                        }
                    } finally {
                        // finally posts finishSave after both success and failure, and it is
                        // queued after whichever result callback was posted.
                        pContext?.runOnUiThread {
                            mSaveImageListener.finishSave()
                        }
                    }
                })
        }
    }

    /**
     * 刷新图片到相册
     */
    fun scanMediaFile(
        pContext: Context?,
        pImgPath: String
    ) {
        // Broadcasting a media-scanner intent with the file's URI lets the gallery pick up the new
        // image.
        val intent =
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(pImgPath)
        val uri = Uri.fromFile(file)
        intent.data = uri
        pContext?.sendBroadcast(intent)
    }

    /**
     * Adds the saved file to the media library.
     */
    internal class MediaScanAction(
        private val context: Context,
        private val file: File
    ) : Function1<Context, Unit> {
        /**
         * The receiver argument is ignored; the scan uses the context and file given to the
         * constructor.
         */
        override operator fun invoke(receiver0: Context) = ShotImageUtils.scanMediaFile(context, file.absolutePath)
    }
}
