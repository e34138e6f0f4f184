/*
 * Plays an SVGA animation downloaded from a URL passed in the arguments under "data". initViews
 * reads the URL, creates the parser and starts a background job. That job downloads the file with
 * the shared OkGo OkHttpClient and hands the stream to SVGAParser. On completion a drawable is
 * built and playback starts. The dialog closes itself when the animation first repeats, so it
 * plays once, and dismiss also stops any animation still running.
 */
package com.velviria.feelsowarm.mine.ui.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.BaseDialogFragment;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.mine.R;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.InputStream;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DecorateSvgDialog extends BaseDialogFragment {
    private SVGAParser parser;
    private SVGAImageView svgImageView;
    private String svgData;

    /**
     * The URL is kept in the arguments so it survives the fragment being recreated.
     */
    public static DecorateSvgDialog newInstance(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data",data);
        DecorateSvgDialog fragment = new DecorateSvgDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.mine_daren_ios_customDialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_play_svg_dialog;
    }

    @Override
    protected void initViews(View view) {
        if (getArguments() != null) {
            svgData = getArguments().getString("data");
        }
        // The parser is built from the activity. With no activity, nothing is loaded and the
        // dialog stays empty.
        if (getActivity() == null) {
            return;
        }
        parser = new SVGAParser(getActivity());
        svgImageView = view.findViewById(R.id.vMineDecorateSvg);
        loadSvg(svgData);
    }

    private void showSvg(SVGADrawable drawable) {
        svgImageView.setImageDrawable(drawable);
        svgImageView.startAnimation();
        svgImageView.setCallback(new SVGACallback() {
            @Override
            public void onRepeat() {
                // onRepeat marks the end of the first full playthrough. Stopping here and
                // dismissing makes the animation play once.
                if (null != svgImageView && svgImageView.isAnimating()) {
                    svgImageView.stopAnimation();
                    dismiss();
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only stops playback if it is still running. When onRepeat has already stopped it, this
        // check skips the second stop.
        if (null != svgImageView && svgImageView.isAnimating()) {
            svgImageView.stopAnimation();
        }
    }

    private void loadSvg(String svgUrl) {
        if (null == svgUrl) {
            return;
        }
        // The download is a blocking OkHttp call, so it runs on AsyncTask's pool instead of the
        // calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> parseSvg(svgUrl));
    }

    private void parseSvg(String svgUrl) {
        URL url = null;
        try {
            // A malformed URL leaves url null. openStream then returns null, and parsing is
            // skipped.
            url = new URL(svgUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        InputStream stream = openStream(url);
        if (null == stream) {
            return;
        }
        parser.parse(stream, svgUrl, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                showSvg(drawable);
            }

            // A parse failure does nothing, leaving the dialog open without an animation.
            @Override
            public void onError() {

            }
        }, true);
    }

    private InputStream openStream(URL url) {
        if (null == url) {
            return null;
        }
        OkHttpClient okHttpClient = OkGo.getInstance().getOkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            // The body's stream is returned open for the parser to read. A missing body or any
            // exception during the call gives null.
            return response.body() != null ? response.body().byteStream() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
