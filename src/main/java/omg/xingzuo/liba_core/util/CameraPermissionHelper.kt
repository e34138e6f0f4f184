/*
 * Requests the camera permission for an activity and, once it is granted, opens the picture
 * selector with a square crop of 1000 by 1000 pixels. A final denial is answered with a toast.
 */
package omg.xingzuo.liba_core.util

import android.Manifest
import android.support.v4.app.FragmentActivity
import com.velviria.feelsowarm.base.pictureselector.PictureSelector
import com.velviria.feelsowarm.base.util.ToastUtils
import oms.mmc.permissionshelper.PermissionHelper
import oms.mmc.permissionshelper.callback.DefaultPermissionCallback
import oms.mmc.permissionshelper.model.StringPair
import omg.xingzuo.liba_core.R

object CameraPermissionHelper {

    /**
     * showCamera is passed to the selector unchanged, and the selector is always started with
     * request code 188.
     */
    fun requestCameraPermission(act: FragmentActivity, showCamera: Boolean) {
        // One name and description pair is built, for the camera, and handed to the default
        // callback along with the activity.
        val pairs = arrayOf(
            StringPair(
                act,
                R.string.mine_permission_name_camera,
                R.string.mine_permission_desc_camera
            )
        )
        val callback = object :
            DefaultPermissionCallback(
                act, pairs
            ) {
            override fun onGranted() {
                PictureSelector.from(act).start(
                    PictureSelector.Builder()
                        .setCropSize(1000, 1000)
                        .setShowCamera(showCamera)
                        .setCropRatio(1f, 1f)
                        .setRequestCode(188)
                )
            }

            override fun onFinalDeniedAfter(perms: List<String>) {
                // Shows the same toast once for each permission in perms; since only CAMERA is
                // requested, that is normally one toast.
                perms.forEach {
                    ToastUtils.getInstance().show(act, R.string.permission_denied)
                }
            }
        }
        PermissionHelper.requestPermissions(
            act,
            callback,
            Manifest.permission.CAMERA
        )
    }

}
