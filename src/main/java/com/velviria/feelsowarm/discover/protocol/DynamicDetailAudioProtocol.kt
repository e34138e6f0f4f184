/*
 * Extends the dynamic detail view with a labelled progress callback.
 */
package com.velviria.feelsowarm.discover.protocol

interface DynamicDetailAudioProtocol {

    interface View : DynamicDetailProtocol.View {

        fun showProgress(text: String, progress: Float)

    }
}
