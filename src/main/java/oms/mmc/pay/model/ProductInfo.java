/*
 * Fetches product data from the server and turns the replies into plain data objects.
 * fetchProductInfo builds a ProductQuery from PayIntentParams, posts its JSON through
 * OrderAsync.buildPostRequest, runs the reply through OrderAsync.parseResponse and reads the
 * content into a ProductSummary for an InfoInterface. searchProducts instead issues a GET to the
 * product base URL plus /search and reads the reply into a ProductResult for an
 * OrderAsync.OnDataCallBack. Each parser returns null on bad input, and both request paths report
 * such failures to their callback, when one is given, rather than throwing.
 */
package oms.mmc.pay.model;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.MMCHttpClient;
import com.velviria.base.http.error.HttpError;

import java.util.Locale;

import oms.mmc.pay.OrderAsync;
import oms.mmc.pay.PayConfig;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfo {

	/**
	 * Request description: either an existing online order (orderId with its single
	 * onlineServerId) or a new query over serverIds, with an optional prizeId in both cases.
	 */
	public static class ProductQuery {
		public String productId;
		public String orderId;

		public String prizeId;
		public String onlineServerId;
		public String serverIds[];

		public static ProductQuery fromParams(PayIntentParams params) {
			final ProductQuery productQuery = new ProductQuery();
			productQuery.productId = params.productid;
			// A non-empty online order id selects the order branch and leaves serverIds null;
			// toJson tests the same id, so for a query built here it never reads the null array.
			if (!TextUtils.isEmpty(params.onLineOrderId)) {
				productQuery.orderId = params.onLineOrderId;
				productQuery.onlineServerId = params.onLineServerId;
				if (!TextUtils.isEmpty(params.prizeid)) {
					productQuery.prizeId = params.prizeid;
				}
			} else {
				productQuery.serverIds = new String[] { params.serverid };
				productQuery.prizeId = params.prizeid;
			}
			return productQuery;
		}

		/**
		 * Builds the POST body: app_id, then either order_id with a one-element pay_point array or
		 * a server_ids array, then prize_id if present, a fixed terminal_type of "1" and the
		 * device language. Any exception, such as a null serverIds array in the second branch,
		 * makes it return null instead of a partial body.
		 */
		public static String toJson(final Context context,
				final ProductQuery productQuery) {
			final JSONObject object = new JSONObject();
			try {
				object.put("app_id", productQuery.productId);
				if (!TextUtils.isEmpty(productQuery.orderId)) {
					object.put("order_id", productQuery.orderId);
					final JSONArray array = new JSONArray();
					array.put(productQuery.onlineServerId);
					object.put("pay_point", array);
				} else {
					final JSONArray array = new JSONArray();
					int length = productQuery.serverIds.length;
					for (int i = 0; i < length; i++) {
						array.put(productQuery.serverIds[i]);
					}
					object.put("server_ids", array);
				}
				if (!TextUtils.isEmpty(productQuery.prizeId)) {
					object.put("prize_id", productQuery.prizeId);
				}
				object.put("terminal_type", "1");
				final Configuration configuration = context.getResources()
						.getConfiguration();
				final Locale locale = configuration.locale;

				// Language and country of the current resource configuration joined by a hyphen,
				// for example zh and CN give "zh-CN"; with no country set the value ends in a bare
				// hyphen, as in "en-".
				object.put("language",
						locale.getLanguage() + "-" + locale.getCountry());
			} catch (final Exception e) {
				e.printStackTrace();
				return null;
			}
			return object.toString();
		}

	}

	/**
	 * Search reply: the numeric code and msg from the top level, and the product fields from its
	 * data object.
	 */
	public static class ProductResult {
		private int code;

		private String message;

		private ProductDetail detail;

		public void setCode(final int code) {
			this.code = code;
		}

		public void setMessage(final String message) {
			this.message = message;
		}

		public ProductDetail getDetail() {
			return detail;
		}

		public void setDetail(final ProductDetail detail) {
			this.detail = detail;
		}

		/**
		 * Only a code of exactly 200 counts as success; searchProducts hands a result to its
		 * callback only then.
		 */
		public boolean isSuccess() {
			return code == 200;
		}

		public static class ProductDetail {
			private String appId;
			private String prototypeId;
			private String moduleName;

			private String name;
			private String description;
			private String amount;
			private String currency;

			public void setAppId(final String appId) {
				this.appId = appId;
			}

			public void setPrototypeId(final String prototypeId) {
				this.prototypeId = prototypeId;
			}

			public String getName() {
				return name;
			}

			public void setName(final String name) {
				this.name = name;
			}

			public void setDescription(final String description) {
				this.description = description;
			}

			public String getAmount() {
				return amount;
			}

			public void setAmount(final String amount) {
				this.amount = amount;
			}

			public String getCurrency() {
				return currency;
			}

			public void setCurrency(final String currency) {
				this.currency = currency;
			}

			public void setModuleName(final String moduleName) {
				this.moduleName = moduleName;
			}

		}

		/**
		 * Returns null for empty input and for any parse error, including a missing code, data
		 * object or any of app_id, prototype_id, name, amount and currency, which are read with
		 * getString; msg and description fall back to an empty string, and moduleName stays null
		 * without a module object.
		 */
		public static ProductResult parseJson(String json) {
			if (TextUtils.isEmpty(json)) {
				return null;
			}

			try {
				JSONObject rootObject = new JSONObject(json);
				ProductResult productResult = new ProductResult();
				productResult.setCode(rootObject.getInt("code"));
				productResult.setMessage(rootObject.optString("msg"));

				JSONObject jsonObject = rootObject.getJSONObject("data");

				ProductDetail productDetail = new ProductDetail();
				productDetail.setAppId(jsonObject.getString("app_id"));
				productDetail.setPrototypeId(jsonObject
						.getString("prototype_id"));
				productDetail.setName(jsonObject.getString("name"));
				productDetail.setDescription(jsonObject
						.optString("description"));
				productDetail.setAmount(jsonObject.getString("amount"));
				productDetail.setCurrency(jsonObject.getString("currency"));
				JSONObject moduleObject = jsonObject.optJSONObject("module");
				if (moduleObject != null) {
					productDetail.setModuleName(moduleObject
							.getString("name"));
				}

				productResult.setDetail(productDetail);

				return productResult;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * 搜索商品
	 * 
	 * @param context
	 * @param appId 产品ID
	 * @param prototype 商品原型ID
	 * @param onDataCallBack
	 */
	public static void searchProducts(final Context context, final String appId, final String prototype,final OrderAsync.OnDataCallBack<ProductResult> onDataCallBack) {
		// Search endpoint: the configured product base URL with /search appended; the app id and
		// prototype id go as request parameters.
		String url = PayConfig.getProductBaseUrl() + "/search";

		HttpRequest httpRequest = new HttpRequest.Builder(url).setMethod(HttpRequest.GET).setRetryPolicy(7000, 0, 1f).addParam("app_id", appId).addParam("product_prototype_id",
				prototype).build();
		LogUtil.log("获取商品信息url:" + httpRequest.getUrl() + " 参数params:" + httpRequest.getParams().toString());

		MMCHttpClient.getInstance(context.getApplicationContext()).request(httpRequest, new HttpCallback() {

			@Override
			public void onSuccess(Object obj) {
				handleResponse((String) obj);
			}

            public void handleResponse(String data) {
				LogUtil.log("获取商品信息data:" + data);
                ProductResult productResult = ProductResult.parseJson(data);
                // The callback gets either a successful ProductResult or null, both for unparsable
                // replies and for codes other than 200; network errors below also give null.
                // Without a callback the reply is only logged.
                if (onDataCallBack != null) {
                    if (productResult != null && productResult.isSuccess()) {

                        onDataCallBack.onCallBack(productResult);
                    } else {
                        onDataCallBack.onCallBack(null);
                    }
                }

			}

            @Override
            public void onError(HttpError e) {
                if (onDataCallBack != null){
                    onDataCallBack.onCallBack(null);
                }
            }

		});

	}

	public interface InfoInterface {
		void onSuccess(ProductSummary productSummary);

		void onError(String string);
	}

	/**
	 * 获取商品信息
	 * 
	 * @param context
	 * @param productid
	 *            商品id
	 * @param payParams
	 *            开发方传递数据类
	 * @param infoInterface
	 *            回调
	 */
	public static void fetchProductInfo(final Context context,
			final String productid, final PayIntentParams payParams,
			final InfoInterface infoInterface) {
		final Context applicationContext = context.getApplicationContext();

		// The query's app_id comes from payParams.productid, while the productid argument goes
		// only to buildPostRequest.
		ProductQuery query = ProductQuery.fromParams(payParams);
		String json = ProductQuery.toJson(applicationContext, query);

		HttpRequest request = OrderAsync.buildPostRequest(json, productid,
				7000, 0);

		MMCHttpClient c = MMCHttpClient.getInstance(applicationContext);
		c.request(request, new HttpCallback() {

			// Set by onSuccess or onError and read in onFinish, so onFinish relies on one of them
			// having run before it.
			OrderAsync.BaseData response;

			@Override
			public void onSuccess(Object obj) {
				String data = (String) obj;
				handleResponse(data);
			}

			public void handleResponse(String data) {
				response = OrderAsync.parseResponse(data);
			}

			@Override
			public void onError(
					HttpError mmcError) {
				// A failed request gets an empty response object rather than null, so onFinish can
				// call isSuccess on it without a null check.
				response = OrderAsync.createEmptyResponse();
			}

			@Override
			public void onFinish() {
				if (infoInterface == null) {
					return;
				}

				ProductSummary productSummary = null;
				// Success needs both a successful response and content that parses into a
				// ProductSummary; every other outcome falls through to the single error message
				// below, which reads "network error, please retry" even for parse failures.
				if (response.isSuccess()) {
					productSummary = ProductSummary.parseJson(response
							.getContent());
					if (productSummary != null) {
						infoInterface.onSuccess(productSummary);
						return;
					}
				}

				infoInterface.onError("网络错误，请重试");
			}
		});
	}

	/**
	 * 商品信息的数据类
	 * 
	 */
	public static class ProductSummary {
		public String productName;
		public String productContent;
		public String productNum;
		public String priceOriginal;
		public String priceDiscount;
		public String discountContent;
		public String serverId;

		/**
		 * Reads the summary from the response content: product_name, product_content and
		 * price_original are required, so a reply missing any of them yields null, as does null or
		 * malformed JSON; the remaining fields become empty strings when absent.
		 */
		public static ProductSummary parseJson(String json) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				ProductSummary summary = new ProductSummary();
				summary.productName = jsonObject.getString("product_name");
				summary.productContent = jsonObject
						.getString("product_content");
				summary.productNum = jsonObject.optString("product_num");
				summary.priceOriginal = jsonObject
						.getString("price_original");
				summary.priceDiscount = jsonObject.optString("price_discount");
				summary.discountContent = jsonObject
						.optString("discount_content");
				summary.serverId = jsonObject.optString("server_id");

				return summary;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
