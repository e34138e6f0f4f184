/*
 * Builds image URLs by appending an image-processing query that resizes the image to a given width
 * while keeping its height proportional.
 */
package com.velviria.feelsowarm.base.util;

public class ImageUrlUtils {

	/**
	 * 获取小图链接 缩略图，图片宽缩放到指定宽度(自适应高度)
	 */
	public static String getSmallImageUrl(String imageUrl) {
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
	 * 头像链接：空链接原样返回，已带参数的链接不再追加，其余取小图（宽 100）。
	 */
	public static String formatAvatarUrl(String imageUrl) {
		return formatUrl(imageUrl, "?x-oss-process=image/resize,w_100");
	}

	/**
	 * 列表图片链接：空链接原样返回，已带参数的链接不再追加，其余取中图（宽 500）。
	 */
	public static String formatImageUrl(String imageUrl) {
		return formatUrl(imageUrl, "?x-oss-process=image/resize,w_500");
	}

	private static String formatUrl(String imageUrl, String resize) {
		// A null or empty URL is returned unchanged. Any URL already containing '?' is treated as
		// processed, so the resize query is never appended twice.
		if (imageUrl == null || imageUrl.isEmpty() || imageUrl.contains("?")) {
			return imageUrl;
		}
		return imageUrl + resize;
	}

	/**
	 * 按宽缩放
	 *
	 * @param widthPx  要求宽度
	 */
	public static String resizeImageUrl(String imageUrl, int widthPx) {
		// A width of zero or less returns the URL unchanged. For a width of 300, the result ends
		// in ",w_300".
		if (widthPx <= 0) {
			return imageUrl;
		} else {
			return imageUrl + "?x-oss-process=image/resize,w_" + widthPx;
		}
	}

}
