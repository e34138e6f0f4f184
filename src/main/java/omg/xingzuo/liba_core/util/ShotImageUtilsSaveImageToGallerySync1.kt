package omg.xingzuo.liba_core.util

import android.content.Context

import java.io.File

/**
 * Adds the saved file to the media library.
 */
internal class ShotImageUtilsSaveImageToGallerySync1(
    private val context: Context,
    private val file: File
) : Function1<Context, Unit> {
    /**
     * The receiver argument is ignored; the scan uses the captured context instead.
     */
    override operator fun invoke(receiver0: Context) = ShotImageUtils.scanMediaFile(context, file.absolutePath)
}
