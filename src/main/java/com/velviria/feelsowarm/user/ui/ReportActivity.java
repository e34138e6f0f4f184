/*
 * A two-step report form for the object given by the type, id and uid extras. Tapping one of six
 * reasons hides the reason list and shows a detail panel with a description box, a photo grid and
 * a submit button; back returns to the list before it closes the screen. Submitting requires a
 * description. It then uploads each picked photo, counts the successes, and sends the report once
 * all uploads have succeeded, with the returned URLs joined into a JSON-style array string.
 * photoPaths holds the picked file paths plus a placeholder that draws the "add photo" cell as the
 * last entry while there is still room.
 */
package com.velviria.feelsowarm.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velviria.feelsowarm.base.bean.AvatarModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.ui.ToastLengthFilter;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.ViewBackgroundUtils;
import com.velviria.feelsowarm.service.helper.LoginChecker;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.adpter.ReportPhotoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.LogUtil;

public class ReportActivity extends BaseWarmFeelingActivity implements TextWatcher, View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

	/**
	 * Request code handed to the picture picker and matched again in onActivityResult.
	 */
	private static final int ACTIVITY_PHOTO = 188;
	// Placeholder entry that renders the "add photo" cell
	private static final String ITEM_SELECT_PHOTO = "ITEM_SELECT_PHOTO";

	private TextView harassmentTv;
	private TextView advertisingTv;
	private TextView illegalTv;
	private TextView politicalTv;
	private TextView fraudTv;
	private TextView accountTheftTv;
	private View detailView;
	private int objType;
	private String objId;
	private String objUid;
	/**
	 * Holds 1 to 6 according to the tapped reason view. It stays 0 until a reason is tapped, and
	 * the submit button only becomes visible through such a tap.
	 */
	private int reasonType;
	private TextView reasonTypeTv;
	private View reportReasonView;
	private TextView tipsView;
	private EditText describeEdit;
	private TextView describeNumTv;
	private TextView commitTv;
	private RecyclerView photoRecycler;
	private ReportPhotoAdapter photoAdapter;
	/**
	 * Holds at most four photos: up to three plus the placeholder, or four without it, as kept by
	 * onActivityResult and removePhoto.
	 */
	private List<String> photoPaths;
	/**
	 * uploadedUrls, uploadedCount and totalCount are shared by uploadPhotos and its upload
	 * callbacks, and are reset at the start of each submit round.
	 */
	private List<String> uploadedUrls;
	private int uploadedCount = 0;
	private int totalCount = 0;

	@Override
	public boolean isActionBarEnabled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		objType = getIntent().getIntExtra("objType", 0);
		objId = getIntent().getStringExtra("objId");
		objUid = getIntent().getStringExtra("objUid");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.user_activity_report;
	}

	@Override
	protected void initViews() {
		uploadedUrls = new ArrayList<>();
	}

	public static void startReport(Activity activity, int objType, String objId, String objUid) {
		// A negative type or an empty id or uid shows an argument error and opens nothing; after
		// that the user must be logged in.
		if (objType < 0 || TextUtils.isEmpty(objId) || TextUtils.isEmpty(objUid)) {
			ToastUtils.getInstance().show(activity, R.string.base_arg_error);
			return;
		}
		if (!LoginChecker.checkLoginOrPrompt(activity)) {
			return;
		}
		Intent intent = new Intent(activity, ReportActivity.class);
		intent.putExtra("objType", objType).putExtra("objUid", objUid).putExtra("objId", objId);
		activity.startActivity(intent);
	}

	@Override
	protected void initData() {
		harassmentTv = findViewById(R.id.user_report_reason_harassment);
		advertisingTv = findViewById(R.id.user_report_reason_advertising);
		illegalTv = findViewById(R.id.user_report_reason_illegal);
		politicalTv = findViewById(R.id.user_report_reason_political);
		fraudTv = findViewById(R.id.user_report_reason_fraud);
		accountTheftTv = findViewById(R.id.user_report_reason_accounttheft);
		harassmentTv.setOnClickListener(this);
		advertisingTv.setOnClickListener(this);
		illegalTv.setOnClickListener(this);
		politicalTv.setOnClickListener(this);
		fraudTv.setOnClickListener(this);
		accountTheftTv.setOnClickListener(this);
		detailView = findViewById(R.id.user_report_detail_view);
		reasonTypeTv = findViewById(R.id.user_report_reason_type_tv);
		findViewById(R.id.user_back).setOnClickListener(this);
		tipsView = findViewById(R.id.user_report_tips);
		reportReasonView = findViewById(R.id.user_report_report_reason);
		reportReasonView.setBackground(ViewBackgroundUtils.createShadowBackground(
				reportReasonView, R.color.white, R.dimen.base_dimen_1, R.color.base_color_primary_dark, R.dimen.base_dimen_1,
				17));
		describeEdit = findViewById(R.id.user_report_describe_ed);
		// The filter caps the description at 200 characters, the same limit the counter in
		// onTextChanged displays.
		describeEdit.setFilters(new InputFilter[] { new ToastLengthFilter(200) });
		describeEdit.addTextChangedListener(this);
		describeNumTv = findViewById(R.id.user_report_describe_num_tv);
		commitTv = findViewById(R.id.user_report_commit_tv);
		commitTv.setOnClickListener(this);
		photoRecycler = findViewById(R.id.user_report_photo_rv);
		photoRecycler.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
		photoRecycler.setItemAnimator(new DefaultItemAnimator());
		photoPaths = new ArrayList<>();
		// The list starts as just the placeholder, so the grid first shows only the add cell.
		photoPaths.add(ITEM_SELECT_PHOTO);
		photoAdapter = new ReportPhotoAdapter(photoPaths);
		photoAdapter.setOnItemChildClickListener(this);
		photoRecycler.setAdapter(photoAdapter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int length = s.length();
		// Example: 35 typed characters show "(35/200)".
		describeNumTv.setText("(" + length + "/200)");
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
		// The delete icon removes that entry. A tap on the placeholder cell opens the picker, and
		// other child taps on a photo cell do nothing.
		if (view.getId() == R.id.delete_pic_iv) {
			removePhoto(position);
		} else if (TextUtils.equals(ITEM_SELECT_PHOTO, photoPaths.get(position))) {
			openPhotoPicker();
		}
	}

	private void openPhotoPicker() {
		PictureSelector.Builder builder = new PictureSelector.Builder();
		// One photo per pick, cropped to 500 by 500, with the result delivered to onActivityResult
		// under ACTIVITY_PHOTO.
		builder.setMaxCount(1).setCropSize(500, 500).setRequestCode(ACTIVITY_PHOTO).build();
		PictureSelector.from(this).start(builder);
	}

	private void removePhoto(int position) {
		photoPaths.remove(position);
		photoAdapter.notifyItemRemoved(position);
		// Example: deleting one of four photos leaves three entries and no placeholder, so the add
		// cell is appended again at the end. When the placeholder is already present, it simply
		// stays last.
		if (photoPaths.size() == 3 && !photoPaths.contains(ITEM_SELECT_PHOTO)) {
			photoPaths.add(ITEM_SELECT_PHOTO);
			photoAdapter.notifyItemInserted(photoPaths.size() - 1);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.user_back) {
			backOrFinish();
		} else if (view == commitTv) {
			submitReport();
		} else {
			// Any other click reaching this listener comes from one of the six reason views, which
			// all switch the form to the detail step.
			detailView.setVisibility(View.VISIBLE);
			commitTv.setVisibility(View.VISIBLE);
			reportReasonView.setVisibility(View.GONE);
			tipsView.setVisibility(View.GONE);
			if (id == R.id.user_report_reason_harassment) {
				reasonTypeTv.setText(harassmentTv.getText());
				reasonType = 1;
			}
			if (id == R.id.user_report_reason_advertising) {
				reasonTypeTv.setText(advertisingTv.getText());
				reasonType = 2;
			}
			if (id == R.id.user_report_reason_illegal) {
				reasonTypeTv.setText(illegalTv.getText());
				reasonType = 3;
			}
			if (id == R.id.user_report_reason_political) {
				reasonTypeTv.setText(politicalTv.getText());
				reasonType = 4;
			}
			if (id == R.id.user_report_reason_fraud) {
				reasonTypeTv.setText(fraudTv.getText());
				reasonType = 5;
			}
			if (id == R.id.user_report_reason_accounttheft) {
				reasonTypeTv.setText(accountTheftTv.getText());
				reasonType = 6;
			}
		}
	}

	private void submitReport() {
		String content = "";
		Editable editable = describeEdit.getText();
		if (editable != null) {
			content = editable.toString();
		}
		if (TextUtils.isEmpty(content)) {
			ToastUtils.getInstance().show(R.string.please_input_report_reason);
			return;
		}
		PageLoadTracker.onEvent("V110_Report_submitbutton_click");
		String reason = content;
		// The callback receives true when there is nothing to upload or every upload succeeded. It
		// receives false when an upload fails, and the report is then not sent.
		uploadPhotos(new GsonCallback<Boolean>() {
			@Override
			public void handleData(Boolean uploaded) {
				if (uploaded) {
					HttpApi.report(ReportActivity.this, objType, objId, objUid, reasonType, reason,
							toJsonArray(uploadedUrls), getClass().getSimpleName(), result -> onReportResult(result));
				}
			}

			// On an active state the screen closes after a success toast; otherwise it stays open
			// with a failure toast so the user can submit again.
			private void onReportResult(StateResult result) {
				LoadingUtils.dismissLoading(ReportActivity.this);
				if (result != null && result.isStateActive()) {
					ToastUtils.getInstance().show(ReportActivity.this.getActivity(), R.string.user_report_success);
					ReportActivity.this.finish();
				} else {
					ToastUtils.getInstance().show(ReportActivity.this.getActivity(), R.string.user_report_fail);
				}
			}
		});
	}

	private void uploadPhotos(GsonCallback<Boolean> callback) {
		// A list of one entry or fewer is treated as holding no photos, so the report goes out at
		// once without a loading dialog.
		if (photoPaths == null || photoPaths.size() <= 1) {
			if (callback != null) {
				callback.handleData(true);
			}
			return;
		}
		// The placeholder is not counted: [a, b, placeholder] gives 2, and four photos without a
		// placeholder give 4.
		totalCount = photoPaths.size();
		if (photoPaths.contains(ITEM_SELECT_PHOTO)) {
			totalCount = photoPaths.size() - 1;
		}
		uploadedUrls.clear();
		uploadedCount = 0;
		LoadingUtils.showLoading(this);
		// Each finished upload is counted; the callback fires once all succeeded
		for (String path : photoPaths) {
			if (TextUtils.equals(path, ITEM_SELECT_PHOTO)) {
				continue;
			}
			// All uploads start together and report back in any order, so uploadedUrls follows the
			// order of completion, not the grid order.
			HttpApi.uploadFile("ReportActivity", "report", new File(path), optional -> onPhotoUploaded(callback, optional));
		}
	}

	private void onPhotoUploaded(GsonCallback<Boolean> callback, Optional<AvatarModel> optional) {
		// Results that arrive while the screen is finishing are dropped.
		if (isFinishing()) {
			return;
		}
		AvatarModel model = optional.orElse(null);
		if (model != null && !TextUtils.isEmpty(model.getUrl())) {
			uploadedUrls.add(model.getUrl());
			uploadedCount++;
			LogUtil.logWithTag("ReportActivity", "已上传" + uploadedCount + "张截图, 一共要上传" + totalCount + "张");
			// Example: with totalCount 3, only the third success fires handleData(true), and it
			// does so once.
			if (uploadedCount == totalCount) {
				LogUtil.logWithTag("ReportActivity", "上传完成，开始请求举报接口");
				if (callback != null) {
					callback.handleData(true);
				}
			}
		} else {
			// A failed upload never increments uploadedCount, so the count cannot reach totalCount
			// in this round and the report is not sent even if the other uploads succeed.
			LoadingUtils.dismissLoading(this);
			if (callback != null) {
				callback.handleData(false);
			}
			ToastUtils.getInstance().showModelMsgOr(getActivity(), model, R.string.pic_upload_fail);
		}
	}

	/**
	 * Example: [u1, u2] becomes ["u1","u2"]. A null list, or one holding only the placeholder,
	 * gives an empty string.
	 */
	private String toJsonArray(List<String> photos) {
		if (photos == null) {
			return "";
		}
		List<String> result = new ArrayList<>(photos);
		result.remove(ITEM_SELECT_PHOTO);
		if (result.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < result.size(); i++) {
			sb.append("\"");
			sb.append(result.get(i));
			sb.append("\"");
			// Stopping after the last element keeps the trailing comma out of the array.
			if (i == result.size() - 1) {
				break;
			}
			sb.append(",");
		}
		sb.append("]");
		LogUtil.log("[ReqReport]::" + sb.toString());
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
			if (photoPaths.isEmpty()) {
				return;
			}
			List<String> selectedPhotos = PictureSelector.extractPaths(data);
			if (selectedPhotos != null) {
				for (String path : selectedPhotos) {
					// Example: [a, b, c, add] has four entries, so the add cell is replaced and
					// the list becomes [a, b, c, d]. Otherwise the path is inserted before the
					// last entry, so [a, add] becomes [a, b, add].
					if (photoPaths.size() == 4) {
						photoPaths.remove(ITEM_SELECT_PHOTO);
						photoPaths.add(path);
						break;
					}
					photoPaths.add(photoPaths.size() - 1, path);
				}
			}
			photoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		backOrFinish();
	}

	private void backOrFinish() {
		// Back from the detail step restores the reason list and hides the submit button; only
		// from the reason list does it finish the screen.
		if (detailView.getVisibility() == View.VISIBLE) {
			detailView.setVisibility(View.GONE);
			commitTv.setVisibility(View.GONE);
			reportReasonView.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}
}
