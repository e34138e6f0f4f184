/*
 * Shared base for the draft lists. It holds the current user and a page counter, and provides the
 * swipe-menu creator and click listener that each subclass attaches in onFindViews. A click on the
 * menu's single delete button closes the menu and passes the row's adapter position to the
 * subclass's onDeleteItem.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.graphics.Color;
import android.os.Bundle;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

public abstract class DraftBaseFragment extends BaseVpLazyFragment {
    protected UserInfo userInfo;
    /**
     * The next page to request. Subclasses read it and then increment it, so page numbers start at
     * 1.
     */
    protected int pageIndex = 1;

    /**
     * Adds one delete item, 70dp wide, to the right-hand menu of every row, whatever its view
     * type.
     */
    protected SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // 删除按钮的文字和样式设置。
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                    .setText("删除")
                    .setBackgroundColor(Color.parseColor("#FFFE4278"))
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setHeight(Color.WHITE)
                    .setWidth(DensityUtil.dp2px(70.0F));
            rightMenu.addMenuItem(deleteItem);
        }
    };

    protected SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // Closes the menu before the delete request starts, so the row does not stay swiped
            // open while the request runs.
            menuBridge.closeMenu();
            menuBridge.getDirection();

            // 侧滑菜单点击后删除对应位置的条目
            int position = menuBridge.getAdapterPosition();

            menuBridge.getPosition();

            ToastUtils.getInstance().show(getActivity(), "");
            // Passes the adapter position on; subclasses use it to index their own item lists.
            onDeleteItem(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the current user once the fragment is created, before any subclass loads a page
        // with its id.
        userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(getActivity());
    }

    /**
     * Receives the swiped row's adapter position. The subclasses here delete on the server and
     * remove the row only on success.
     */
    protected abstract void onDeleteItem(int position);
}
