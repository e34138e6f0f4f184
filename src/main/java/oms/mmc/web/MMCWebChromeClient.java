/*
 * Handles two WebView browser events: it grants a fixed database quota and serves page file
 * pickers. For a picker it stores the page's callback and launches an image chooser through the
 * host's startActivityForResult with request code 132. The host must pass the activity result into
 * handleActivityResult, which delivers the chosen Uris and clears the callback. Until that happens
 * the callback stays pending.
 */
package oms.mmc.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class MMCWebChromeClient extends WebChromeClient {

	private ValueCallback<Uri> fileCallback;
	private ValueCallback<Uri[]> fileCallbackLollipop;
	private WebViewEventCallBack eventCallBack;

	public interface WebViewEventCallBack {
		public void startActivityForResult(Intent intent, int requestCode);
	}

	public MMCWebChromeClient(Activity activity, WebViewEventCallBack eventCallBack) {
		this.eventCallBack = eventCallBack;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grants 5 * 1024 * 1024 = 5,242,880 bytes whatever the requested or estimated size.
		quotaUpdater.updateQuota(5 * 1024 * 1024);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		fileCallbackLollipop = filePathCallback;
		launchFileChooser();
		// Returning true tells the WebView that this client will answer filePathCallback. With no
		// eventCallBack, nothing is launched and the callback stays pending.
		return true;
	}

	protected void launchFileChooser() {
		if (eventCallBack == null) {
			return;
		}
		// 选择文件
		Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		fileIntent.setType("image/*");
		// 132 is the request code handleActivityResult matches on; the chooser shows any openable
		// image content.
		eventCallBack.startActivityForResult(Intent.createChooser(fileIntent, "请选择需要上传的文件"), 132);
	}


	public void handleActivityResult(int requestCode, int resultCode, Intent Data) {
		if (requestCode != 132) {
			return;
		}
		if (fileCallback == null && fileCallbackLollipop == null) {
			return;
		}
		// Null on cancel or when no data came back; otherwise the single Uri in the result.
		Uri result = Data == null || resultCode != Activity.RESULT_OK ? null : Data.getData();
		// When both callbacks are set, the array callback takes precedence.
		if (fileCallbackLollipop != null) {
			handleLollipopResult(requestCode, resultCode, Data);
		} else if (fileCallback != null) {
			fileCallback.onReceiveValue(result);
			// Cleared so that a later result with code 132 finds no pending callback and is
			// ignored.
			fileCallback = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleLollipopResult(int requestCode, int resultCode, Intent Data) {
		if (requestCode == 132 && fileCallbackLollipop != null) {
			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK && Data != null) {
				String dataString = Data.getDataString();
				ClipData clipData = Data.getClipData();
				// A multi-select result arrives as ClipData, one Uri per item.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				// A non-null data string replaces any ClipData list: three ClipData items plus a
				// data string deliver an array of one Uri.
				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
			// results stays null on cancel, which tells the page that no file was chosen.
			fileCallbackLollipop.onReceiveValue(results);
			fileCallbackLollipop = null;
		}
	}
}
