/*
 * Lists the user's prize coupons page by page and returns the one the user taps to the host
 * activity. The pay parameters come from the activity's intent; loadPage asks
 * OrderAsync.requestPrizeOrder for a page, and its callback either replaces the adapter's contents
 * for page 1 or appends for later pages, with parsePrizeList updating currentPage and pages from
 * each reply. Pull-to-refresh, a tap on the state view and each resume restart at page 1, while
 * the load-more container asks for the next page; mLoading and mRequestId make only the newest
 * reply count.
 */
package oms.mmc.pay.prize;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.sdk_pay.R;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderAsync;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.pay.prize.loadmore.ILoadMore;
import oms.mmc.pay.prize.loadmore.LoadMoreListViewContainer;
import oms.mmc.pay.prize.loadmore.LoadStateView;
import oms.mmc.util.DensityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券在支付时的主界面
 */
public class PrizeFragment extends BaseFragment {
    /**
     * Read from the host activity's intent under "com_velviria_pay_intent_params".
     */
    protected PayIntentParams payParams;
    // 刷新的控件
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    private LoadStateView mLoadStateView;
    private ListView listView;// 优惠券列表
    private PrizeAdapter adapter;// 优惠券适配器
    /**
     * Set in loadData; loadPage uses it and payParams, so loadData must run before any page load.
     */
    private OrderAsync orderAsync;

    // 当前page
    private int currentPage = 1;

    // 总页数
    private int pages = 0;
    /**
     * Only one page request runs at a time. A loadPage call for a later page made while one is
     * running is dropped, not queued; a page 1 load replaces the running one.
     */
    private boolean mLoading = false;
    // Identifies the latest page request; responses to older requests are ignored.
    private int mRequestId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_velviria_pay_prize, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up first because loadData attaches listeners and the adapter to them.
        initViews(view);
        loadData();
    }

    private void initViews(View view) {
        mLoadMoreListViewContainer = view.findViewById(R.id.load_more_list_view_container);
        mSwipeRefreshLayout = view.findViewById(R.id.refresh_layout);
        mLoadStateView = view.findViewById(R.id.mmc_pay_load_more_state_view);
        listView = view.findViewById(R.id.lingji_prize_listview);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.red_first, R.color.red_second, R.color.red_third, R.color.fourth);
        // Starts the state view in the same type showPrizes uses for a reply with no coupons.
        mLoadStateView.setType(2147483646);
    }

    private void loadData() {

        orderAsync = OrderAsync.getInstance(getActivity());
        payParams = (PayIntentParams) getActivity().getIntent().getSerializableExtra("com_velviria_pay_intent_params");

        mLoadMoreListViewContainer.initLoadMore();

        mLoadMoreListViewContainer.setLoadMoreHandler(new ILoadMore.LoadMoreHandler() {
            @Override
            public void onLoadMore(ILoadMore.LoadMoreContainer container) {
                // pages is 0 until the first reply is parsed, so before that a load-more request
                // only finishes the container. currentPage is raised before the request, and the
                // failure branch in loadPage lowers it again.
                if (currentPage < pages) {
                    currentPage = currentPage + 1;
                    loadPage(currentPage);
                } else {
                    // In this branch currentPage >= pages holds, so false is always passed.
                    mLoadMoreListViewContainer.loadMoreFinish(currentPage >= pages ? false : true);
                }

            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                // 重置页数
                currentPage = 1;
                loadPage(currentPage);
            }
        });

        adapter = new PrizeAdapter(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @AutoDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoDataTracker.trackListView(parent, view, position);

                MMCPrizeEntity entity = (MMCPrizeEntity) parent.getAdapter().getItem(position);
                int prizestatus = entity.getPrizestatus();

                // Only statuses 0 and 4 are selectable; taps on other coupons do nothing.
                if (prizestatus == 0 || prizestatus == 4) {
                    Intent intent = new Intent();
                    intent.putExtra("prize", entity.getPrizeid()); // 返回奖券id
                    int i = (int) entity.getNum();
                    // Example: priceType "1", name N and num 30 give N, then 30, then the
                    // com_velviria_pay_act_time_coupon string; with another type, num 85 gives N
                    // followed by "85折" and 80 gives "8折".
                    if ("1".equals(entity.getPriceType()) && i != 0) {
                        intent.putExtra("prize_name", entity.getPrizename() + "" + i + getString(R.string.com_velviria_pay_act_time_coupon)); // 返回奖券名字
                    } else {
                        String salet = MMCPrizeEntity.getSaleDiscount(entity.getNum());
                        intent.putExtra("prize_name", TextUtils.isEmpty(salet) ? entity.getPrizename() : entity.getPrizename() + salet + "折"); // 返回奖券名字
                    }

                    // Result code 10002 with extras prize and prize_name tells the host activity
                    // which coupon was picked before it closes.
                    getActivity().setResult(10002, intent);
                    getActivity().finish();
                }


            }
        });

        listView.setAdapter(adapter);
        mLoadStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewOnClick(v);
                mSwipeRefreshLayout.setRefreshing(true);
                // 重置页数
                currentPage = 1;
                loadPage(currentPage);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSwipeRefreshLayout != null) {

            // Delayed by 100 ms; the isRefreshing check skips the reload when a refresh is already
            // showing, such as one started by pull-to-refresh.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        // 重置页数
                        currentPage = 1;
                        loadPage(currentPage);
                    }
                }
            }, 100);
        }

    }


    private void loadPage(int page) {
        // A page 1 request always goes through, even while another runs; a later page is dropped
        // while any request is in flight.
        if (mLoading && page != 1) {
            return;
        }

        mLoading = true;
        // Each request takes a new id; the callback compares it to mRequestId so a reply to a
        // replaced request is discarded.
        final int requestId = ++mRequestId;


        orderAsync.requestPrizeOrder(payParams.userid, payParams.serverid, payParams.prizeRuldid, page, payParams.channel,
                payParams.productid, new MMCPayController.OnOrderCallBack() {

                    @Override
                    public void callback(String data, int issuccesses) {
                        // Replies that arrive after the activity is gone are ignored before any
                        // view is touched.
                        if (DensityUtils.isActivityInvalid(getActivity())) {
                            return;
                        }
                        // A reply to an older request is dropped without clearing mLoading or the
                        // refresh indicator; the newest request's reply does that.
                        if (requestId != mRequestId) {
                            return;
                        }
                        if (issuccesses == 1) {
                            if (currentPage == 1) {
                                showPrizes(data);
                            } else {
                                appendPrizes(data);
                            }
                            // Uses the current_page and total_page just parsed: with page 2 of 3
                            // it passes true, with 3 of 3 false.
                            mLoadMoreListViewContainer.loadMoreFinish(currentPage >= pages ? false : true);
                        } else {

                            // A failed first page shows the no-data state; a failed later page
                            // rolls currentPage back so the next load-more asks for the same page
                            // again.
                            if (currentPage == 1) {
                                showPrizes(null);
                            } else {
                                currentPage = currentPage - 1;
                            }

                            mLoadMoreListViewContainer.loadMoreError();

                            Toast.makeText(getMMCApplication(), R.string.oms_mmc_web_net_no,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Reached for both outcomes, so the next request is allowed and the
                        // refresh indicator stops.
                        mLoading = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });

    }

    // 点击加载更多加载的
    private void appendPrizes(String rawContent) {
        List<MMCPrizeEntity> list = parsePrizeList(rawContent);
        adapter.addPrizes(list);
    }

    /**
     * 解析优惠劵列表
     *
     * @param rawContent
     * @return 返回列表
     */
    private ArrayList<MMCPrizeEntity> parsePrizeList(String rawContent) {
        ArrayList<MMCPrizeEntity> result = new ArrayList<MMCPrizeEntity>();

        try {
            JSONObject json = new JSONObject(rawContent);
            // Side effect: currentPage and pages are overwritten from the reply, becoming 0 if the
            // keys are missing.
            currentPage = json.optInt("current_page");
            pages = json.optInt("total_page");
            // lists is read as a string and parsed again, so a missing key gives an empty string
            // and the JSONArray constructor throws, leaving the result empty.
            JSONArray jsonarray = new JSONArray(json.optString("lists"));
            for (int i = 0; i < jsonarray.length(); i++) {
                MMCPrizeEntity entity = new MMCPrizeEntity();
                JSONObject jsonmin = jsonarray.getJSONObject(i);
                entity.setPrizeid(jsonmin.optString("prizeid"));// 优惠券ID
                entity.setPriceType(jsonmin.optString("price_type"));// 优惠券分类
                entity.setPrizeruleid(jsonmin.optString("prizeruleid"));// 规则ID
                entity.setCurl(jsonmin.optString("curl"));    // 优惠券介绍URL
                entity.setPrizestatus(jsonmin.optInt("prizestatus"));// 优惠券状态
                entity.setPrizename(jsonmin.optString("prizename")); // 优惠券名称
                entity.setCode(jsonmin.optString("code"));            // 优惠券码
                // optLong drops any fractional part before the value is stored as a float, so a
                // num of 8.5 becomes 8.
                entity.setNum(jsonmin.optLong("num"));                    // 打折时为折扣率,点卡时为点卡数额
                entity.setOvertime(jsonmin.optString("overtime")); // 优惠券时间
                entity.setTotallimit(jsonmin.optInt("totallimit")); // 优惠券总个数
                entity.setCurrentlimit(jsonmin.optInt("currentlimit"));   // 优惠券单个用户抽取个数
                entity.setProductidAndroid(jsonmin.optString("productid_android"));// 优惠券实际兑换产品ID
                entity.setExtra(jsonmin.optString("extra"));                 // 优惠券附加信息
                result.add(entity);

            }
        } catch (JSONException e) {
            // A parse error stops the loop and keeps the entries already added; the method returns
            // the list in every case, never null.
            e.printStackTrace();
        }

        return result;
    }

    private void showPrizes(String rawContent) {
        // Three outcomes: entries replace the adapter's list; a reply with no entries shows the
        // state view in the empty-list type; no reply at all, as after a failed first page, shows
        // it in the Integer.MAX_VALUE type.
        if (TextUtils.isEmpty(rawContent) == false) {
            // 有优惠券，显示优惠券
            ArrayList<MMCPrizeEntity> prizes = new ArrayList<MMCPrizeEntity>();
            prizes = parsePrizeList(rawContent);

            if (prizes != null && prizes.size() > 0) {
                adapter.replacePrizes(prizes);
                listView.setVisibility(View.VISIBLE);

                mLoadStateView.setVisibility(View.GONE);
            } else {
                // 没有优惠券
                listView.setVisibility(View.GONE);
                mLoadStateView.setVisibility(View.VISIBLE);
                mLoadStateView.setType(2147483646);
            }

        } else {
            // 没有数据
            listView.setVisibility(View.GONE);
            mLoadStateView.setVisibility(View.VISIBLE);
            mLoadStateView.setType(Integer.MAX_VALUE);
        }
    }
}
