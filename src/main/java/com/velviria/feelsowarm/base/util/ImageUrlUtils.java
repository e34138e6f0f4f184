package com.velviria.feelsowarm.base.util;

public class ImageUrlUtils {

	/**
	 * 获取小图链接 缩略图，图片宽缩放到指定宽度(自适应高度)
	 */
	public static String getSmallImageUrl(String imageUrl) {
		// The suffix starts with '?', so imageUrl is expected to carry no query string of its own.
		return imageUrl + "?x-oss-process=image/resize,w_100";
	}

	/**
	 * 获取中图链接 缩略图，图片宽缩放到指定宽度(自适应高度)
	 */
	public static String getMediumImageUrl(String imageUrl) {
		return imageUrl + "?x-oss-process=image/resize,w_500";
	}

	/**
	 * 获取大图链接 缩略图，图片宽缩放到指定宽度(自适应高度)
	 */
	public static String getLargeImageUrl(String imageUrl) {
		return imageUrl + "?x-oss-process=image/resize,w_1000";
	}

	/**
	 * 按宽缩放
	 *
	 * @param widthPx  要求宽度
	 */
	public static String resizeImageUrl(String imageUrl, int widthPx) {
		// A non-positive width returns the URL unchanged; width 300 appends "...resize,w_300".
		if (widthPx <= 0) {
			return imageUrl;
		} else {
			return imageUrl + "?x-oss-process=image/resize,w_" + widthPx;
		}
	}

}
