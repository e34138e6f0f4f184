package com.velviria.feelsowarm.base.callback;

import com.velviria.feelsowarm.base.bean.Audio;

/**
 * Result of uploading a recorded audio file.
 */
public interface AudioFileUploadListener {
    void upLoadSuccess(Audio audio);

    void uploadFailed();
}
