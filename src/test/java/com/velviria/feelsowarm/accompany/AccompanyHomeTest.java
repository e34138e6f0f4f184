package com.velviria.feelsowarm.accompany;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.ApiAnswers;
import com.velviria.feelsowarm.accompany.applike.AccompanyAppLive;
import com.velviria.feelsowarm.accompany.fragment.AccompanyHomeFragment;
import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model;
import com.velviria.feelsowarm.service.user.UserService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.velviria.feelsowarm.accompany.adapter.AccompanyListAdapter;
import com.velviria.feelsowarm.base.http.GsonHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 陪聊 tab: the home lists, under its header, the companions /company/v2/index gives,
 * page after page, each row once; a row reused for a companion without a signature shows none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccompanyTestApp.class)
public class AccompanyHomeTest {

    @After
    public void tearDown() {
        CallTimeoutTest.closeAll();
        ApiAnswers.reset();
        new AccompanyAppLive().onStop();
        Router.getInstance().removeService(UserService.class.getSimpleName());
    }

    @Test
    public void theHomeListsThePagesOfCompanionsTheApiGives() {
        // every page is answered alike: two companions, one page in all
        ApiAnswers.on("/company/v2/index", "{\"code\":200,\"meta\":{\"page\":{\"current\":1,\"total_page\":1}},\"list\":["
                + "{\"user_id\":\"7\",\"user_name\":\"小暖\",\"age\":\"95\",\"city\":\"广州\",\"price\":30,\"server_status\":\"normal\",\"voice\":\"https://v.example/7.aac?d=12\",\"teacherClassify\":[]},"
                + "{\"user_id\":\"8\",\"user_name\":\"阿光\",\"age\":\"90\",\"city\":\"深圳\",\"price\":50,\"server_status\":\"busy\",\"voice\":\"https://v.example/8.aac?d=9\",\"teacherClassify\":[]}]}");
        new AccompanyAppLive().onCreate();
        // a visitor: no user, so no order count is asked for
        Router.getInstance().addService(UserService.class.getSimpleName(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{UserService.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) false : null));
        FragmentActivity host = CallTimeoutTest.open(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccompanyHomeFragment()).commitNow();

        RecyclerView list = host.findViewById(R.id.vAccompanyRv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // page 1 on refresh, then page 2 when the list's end shows; the second answer says it was the last
        ApiAnswers.waitFor(() -> adapter.getData().size() >= 5);
        ApiAnswers.settle();
        assertEquals(-4, ((com.chad.library.adapter.base.entity.MultiItemEntity) adapter.getData().get(0)).getItemType());
        List<String> names = new ArrayList<>();
        for (Object row : adapter.getData().subList(1, adapter.getData().size())) {
            names.add(((AccompanyListV2Model.ListBeanX) row).getUser_name());
        }
        assertEquals(Arrays.asList("小暖", "阿光", "小暖", "阿光"), names);
    }

    @Test
    public void aRowReusedForACompanionWithoutASignatureShowsNone() {
        FragmentActivity host = CallTimeoutTest.open(FragmentActivity.class, null);
        String row = "{\"user_id\":\"%s\",\"user_name\":\"%s\",\"signature\":\"%s\",\"age\":\"95\",\"voice\":\"\",\"teacherClassify\":[]}";
        List<MultiItemEntity> rows = new ArrayList<>();
        rows.add(GsonHolder.fromJson(String.format(row, "7", "小暖", "你好呀"), AccompanyListV2Model.ListBeanX.class));
        rows.add(GsonHolder.fromJson(String.format(row, "8", "阿光", ""), AccompanyListV2Model.ListBeanX.class));
        AccompanyListAdapter adapter = new AccompanyListAdapter("0");
        // the adapter puts the list's header at position 0
        adapter.setNewData(rows);
        RecyclerView list = new RecyclerView(host);
        list.setAdapter(adapter);
        host.setContentView(list);
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), -3);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.getView(R.id.accompany_item_main_list_signature).getVisibility());
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.getView(R.id.accompany_item_main_list_signature).getVisibility());
    }
}
