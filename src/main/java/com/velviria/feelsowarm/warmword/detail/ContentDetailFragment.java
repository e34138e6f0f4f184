/*
 * Shows one warm-word entry as a full-screen overlay with a cover image and scrollable text.
 * initData reads the arguments set by ContentDetailLauncher. A non-empty id starts a network fetch
 * whose result fills the views; otherwise a card bean from the arguments is shown directly. A tap
 * on the root or on the text, the back key, or handleBackPress removes the fragment at once, which
 * makes WarmWordContentDetailActivity finish.
 */
package com.velviria.feelsowarm.warmword.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.annimon.stream.Optional;
import com.velviria.feelsowarm.base.bean.WarmCardModel;
import com.velviria.feelsowarm.base.bean.WarmWordListBean;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.ui.StatusBarUtil;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.view.MovementTextView;
import com.velviria.feelsowarm.warmword.R;
import com.velviria.feelsowarm.warmword.api.WarmWordApi;

public class ContentDetailFragment extends BaseWarmFeelingFragment {

	private MovementTextView contentText;
	private ImageView coverImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.warmword_detail_content;
	}

	@Override
	protected void initData() {
		Bundle arguments = getArguments();
		if(arguments == null){
			return;
		}
		// The default "" sends a missing key down the bean path, and a non-empty id takes
		// precedence over the bean.
		String id = arguments.getString("data1", "");
		if(!TextUtils.isEmpty(id)){
			WarmWordApi.getWarmWordDetail(getContext(), getTag(), id, this::onContentLoaded);
			return;
		}
		// The value under "data" must be a WarmCardListBean or null; null leaves the views empty.
		WarmCardModel.WarmCardListBean data = (WarmCardModel.WarmCardListBean) arguments.getSerializable("data");
		if(data!=null){
			showContent(data.getImg(),data.getReason());
		}

	}

	/**
	 * An empty Optional leaves the views as the layout defines them.
	 */
	private void onContentLoaded(Optional<WarmWordListBean.WarmRvListBean> b) {
		if(b.isEmpty()){
			return;
		}
		showContent(b.get().getCoverImgUrl(),b.get().getContent());
	}

	/**
	 * Each part is set only when it is non-empty, so a missing URL keeps the image view unchanged.
	 * The status bar is made light after every display.
	 */
	private void showContent(String coverImgUrl, String content) {
		if(!TextUtils.isEmpty(coverImgUrl)){
			ImageLoadUtils.load(coverImage,(Object) coverImgUrl);
		}
		if(!TextUtils.isEmpty(content)){
			contentText.setText(content);
		}
		StatusBarUtil.setLightStatusBar(getActivity(), true);
	}

	@Override
	protected void initViews(View view) {
		contentText = (MovementTextView) findView(R.id.warmword_item_tv_text);
		coverImage = (ImageView) findView(R.id.warmword_item_pic);
		// Lets long text scroll inside the view.
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		getView().setOnClickListener(this::onRootClick);
		contentText.setOnClickListener(this::onContentTextClick);
	}

	private void onRootClick(View view) {
		removeFragment();
	}

	private void onContentTextClick(View view) {
		removeFragment();
	}

	@Override
	public boolean handleBackPress() {
		removeFragment();
		return true;
	}

	/**
	 * commitNowAllowingStateLoss removes the fragment synchronously even after state is saved, so
	 * ON_DESTROY reaches lifecycle observers right away.
	 */
	private void removeFragment() {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.remove(this).commitNowAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key is consumed; the key-up and all other keys go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			removeFragment();
			return true;
		}
		return super.onFragmentKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean usesBaseLayout() {
		return false;
	}
}
