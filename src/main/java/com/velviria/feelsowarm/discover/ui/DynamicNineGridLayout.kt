/*
 * Lays out a post's pictures as rounded image cells: either one picture alone, or a three-column
 * grid of up to three rows unless rows are expanded. setPictureList stores the URLs and calls
 * refresh, which rebuilds every child, sizes the grid, sets this view's height and places each
 * cell by calling layout on it directly. onLayout only records the width and runs the first
 * rebuild. Subclasses decide how pictures load and what a tap does, and on a click they receive
 * the shared URL list and the position-keyed image views.
 */
package com.velviria.feelsowarm.discover.ui

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.velviria.feelsowarm.base.util.ToastUtils
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView
import com.velviria.feelsowarm.dynamic.R
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented
import com.velviria.lamandys.liba_datapick.AutoDataTracker

abstract class DynamicNineGridLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private var firstLayout = true
    private var columnCount = 0
    private var rowCount = 0
    private var layoutWidth = 0
    private var cellSize = 0

    private lateinit var mContext: Context
    // 是否展开显示全部行
    private var expandRows = false
    // 是否正在审核中
    private var verifying = false
    private var dynamicId: String? = null

    /**
     * Gap between cells in pixels, read from the attribute with a 3-pixel default.
     */
    private var spacing: Float = 3f // 存储自定义属性值
    private val pictureUrls: MutableList<String> = ArrayList()
    /**
     * Image views keyed by grid position; createImageView overwrites the entry for a position on
     * each rebuild.
     */
    private val imageViews = SparseArray<ImageView>()

    init {
        val dynamicNineGridLayout = context
            .obtainStyledAttributes(attrs, R.styleable.DynamicNineGridLayout)
        // 获取自定义属性值
        spacing = dynamicNineGridLayout.getDimension(R.styleable.DynamicNineGridLayout_sapcing, 3f)
        dynamicNineGridLayout.recycle()
        initContext(context)
    }

    private fun initContext(context: Context) {
        this.mContext = context
        // pictureUrls is still empty during construction, so a new view always starts GONE until
        // pictures are set.
        if (countPictures(pictureUrls) == 0) {
            visibility = View.GONE
        }
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Width comes from this view's own bounds, and cell size splits it into three cells with
        // two gaps; for example, 300 wide with spacing 3 gives (300 - 6) / 3 = 98.
        layoutWidth = this.right - this.left
        cellSize = ((layoutWidth - spacing * 2) / 3).toInt()
        // The first rebuild waits for layout so that width and cell size are known; later rebuilds
        // come only from setPictureList or refresh.
        if (firstLayout) {
            refresh()
            firstLayout = false
        }
    }

    /**
     * 计算九宫格子的数量
     */
    private fun countPictures(pictureUrls: List<String>?): Int {
        val count =
            if (pictureUrls == null || pictureUrls.isEmpty()) 0 else pictureUrls.size
        return count
    }


    /**
     * 设置图片
     *
     * @param pictures List<String>
     */
    fun setPictureList(pictures: List<String>) {
        // An empty list hides the view and returns early, leaving the previous URLs and children
        // in place.
        if (countPictures(pictures) == 0) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }
        this.pictureUrls.clear()
        this.pictureUrls.addAll(pictures)
        refresh()
    }

    /**
     * 帖子id
     *
     * @param id String
     */
    fun setDynamicId(id: String) {
        dynamicId = id
    }

    /**
     * 判断帖子状态，是否是审核帖子
     */
    fun setStatus(status: Boolean) {
        // The flag is inverted: false means the post is under review, and taps then only show a
        // toast.
        verifying = !status
    }

    /**
     * 设置单张图片大小
     *
     * @param imageView
     * @param width
     * @param height
     */
    protected fun setImageSize(imageView: ImageView, width: Int, height: Int) {
        // Sizes the child and lays it out at the top-left, then gives this view the same height;
        // this needs layoutParams to be already set on this view.
        imageView.layoutParams = LayoutParams(width, height)
        imageView.layout(0, 0, width, height)
        val params = this.layoutParams
        params.height = height
        this.layoutParams = params
    }

    fun setSpace(space: Float) {
        spacing = space
    }

    fun refresh() {
        rebuildLayout()
    }

    /**
     * 重建布局
     */
    private fun rebuildLayout() {
        // Every child is dropped first, so each rebuild recreates all cells and their click
        // listeners.
        removeAllViews()
        val count: Int = countPictures(pictureUrls)
        visibility = if (count == 0) View.GONE else View.VISIBLE
        // A single picture skips grid sizing: the subclass loader gets the full width, and when it
        // returns false the cell is added without being placed here.
        if (count == 1) {
            val url: String = pictureUrls[0]
            val imageView = createImageView(0, url)
            imageView.layoutParams = LayoutParams(cellSize, cellSize)
            if (loadImageAndSize(imageView, url, layoutWidth)) {
                placeImage(imageView, 0, url, false)
            } else {
                addView(imageView)
            }
            return
        }
        computeGridSize(count)
        updateHeight()
        addImageViews(count)
    }

    /**
     * 添加到自定布局
     *
     * @param count
     */
    private fun addImageViews(count: Int) {
        // When collapsed with 9 or fewer pictures, every index is placed, just as with expanded
        // rows.
        for (index in 0 until count) {
            val url: String = pictureUrls[index]
            // When collapsed with more than 9 pictures, index 8 gets isLast = true and later
            // indexes are not shown. Every other case passes false.
            when (!expandRows) {
                true -> {
                    if (index < 8) {
                       placeImage(createImageView(index, url), index, url, false)
                    } else {
                        if (count <= 9) {
                            placeImage(createImageView(index, url), index, url, false)
                        } else if (index == 8) {
                            placeImage(createImageView(index, url), index, url, true)
                        }
                    }
                }
                false -> {
                    placeImage(createImageView(index, url), index, url, false)
                }
            }
        }
    }


    /**
     * 更新行高度
     */
    private fun updateHeight() {
        val params = this.layoutParams
        // Rows plus the gaps between them; for example, 98-pixel cells over 2 rows with spacing 3
        // give 98 * 2 + 3 = 199. Like setImageSize, this needs layoutParams to be set.
        params.height = (cellSize * rowCount + spacing * (rowCount - 1)).toInt()
        this.layoutParams = params
    }

    /**
     * 计算 行与列的数量
     *
     * @param count
     */
    private fun computeGridSize(count: Int) {
        val oneRowMax = 3
        val twoRowMax = 6
        // For example, 2 pictures give 1 row of 2 columns and 5 give 2 rows of 3. 11 pictures give
        // 3 rows when collapsed, or 11 / 3 = 3 plus one for the remainder, so 4 rows, when
        // expanded.
        when {
            count <= oneRowMax -> {
                rowCount = 1
                columnCount = count
            }
            count <= twoRowMax -> {
                rowCount = 2
                columnCount = 3
            }
            else -> {
                columnCount = 3
                when (expandRows) {
                    true -> {
                        rowCount = count / 3
                        if (count % 3 > 0) {
                            rowCount++
                        }
                    }

                    false -> {
                        rowCount = 3
                    }
                }

            }
        }
    }

    /**
     * Reads verifying at tap time, so a status set after the cells were built still applies; it
     * hands the subclass the layout's own URL list and image-view map, not copies.
     */
    private class ImageClickListener(
        private val imageView: RoundedImageView,
        private val layout: DynamicNineGridLayout,
        private val position: Int,
        private val url: String
    ) :
        View.OnClickListener {
        override
        @AutoDataInstrumented
        fun onClick(v: View?) {
            AutoDataTracker.trackViewOnClick(v)
            if (layout.verifying) {
                ToastUtils.getInstance().show(R.string.dynamic_verify_ing)
                return
            }
            layout.onImageClick(
                layout.dynamicId,
                position,
                url,
                imageView,
                layout.pictureUrls,
                layout.imageViews
            )
        }
    }


    /**
     * 将图片放入正确的位置
     *
     * @param imageView
     * @param position
     * @param isLast
     */
    private fun placeImage(
        imageView: RoundedImageView,
        position: Int,
        url: String,
        isLast: Boolean
    ) {

        // 计算单个图片的宽高（根据允许的间距关系）
        val cellSize = ((layoutWidth - spacing * 2) / 3).toInt()
        // span holds the row and then the column: position 5 with 3 columns gives row 1, column 2,
        // so with 98-pixel cells and spacing 3 the left is (98 + 3) * 2 = 202 and the top is 101.
        val span = getGridPosition(position)

        val left = (cellSize + spacing) * span[1]
        val top = (cellSize + spacing) * span[0]
        val right = left + cellSize
        val bottom = top + cellSize

        // 布局图片位置
        imageView.layout(
            left.toInt(),
            top.toInt(),
            right.toInt(),
            bottom.toInt()
        )
        addView(imageView)
        // 显示图片
        loadImage(imageView,url)
    }

    /**
     * 创建图片
     *
     * @param position
     * @return
     */
    private fun createImageView(position: Int, url: String): RoundedImageView {
        // Each view gets its own listener bound to its position and URL.
        val imageView = RoundedImageView(mContext)
        imageViews.put(position, imageView)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setOnClickListener(ImageClickListener(imageView, this, position, url))
        return imageView
    }

    /**
     * 判断当前图片所在矩阵中的位置
     *
     * @param position
     * @return
     */
    private fun getGridPosition(position: Int): IntArray {
        // A position outside rows times columns matches nothing and falls back to row 0, column 0;
        // break leaves only the inner loop, but no later cell can match again.
        val result = IntArray(2)
        for (r in 0 until rowCount) {
            for (c in 0 until columnCount) {
                if (r * columnCount + c == position) {
                    result[0] = r
                    result[1] = c
                    break
                }
            }
        }
        return result
    }

    /**
     * 获取图片
     * @param imageView ImageView
     * @param url String
     */
    protected abstract fun loadImage(imageView: ImageView, url: String)

    /**
     * 展示图片
     * @param imageView ImageView
     * @param url String
     * @param size Int
     * @return Boolean
     */
    protected abstract fun loadImageAndSize(
        imageView: ImageView,
        url: String,
        size: Int
    ): Boolean

    /**
     * 跳转单张
     * @param dynamicId String?
     * @param i Int
     * @param url String
     * @param iv ImageView
     * @param pictureUrls List<String>
     * @param children SparseArray<ImageView>
     */
    protected abstract fun onImageClick(
        dynamicId: String?,
        i: Int,
        url: String,
        iv: ImageView,
        pictureUrls: List<String>,
        children: SparseArray<ImageView>
    )

    companion object {
    }

}
