/*
 * Defines the contract for paged loading: a container detects when more rows are wanted, asks a
 * LoadMoreHandler to fetch them, and passes each state change to a LoadMoreUIHandler. The handler
 * ends every load by calling loadMoreFinish or loadMoreError on the container, which clears the
 * container's loading flag.
 */
package oms.mmc.pay.prize.loadmore;

import android.view.View;

/**
 * 加载更多接口封装
 * */
public interface ILoadMore {

    /**
     * 加载更多容器接口
     * */
    public static interface LoadMoreContainer {

        /**
         * 设置加载更多布局view
         * */
        void setLoadMoreView(View view);

        /**
         * 设置加载更多监听器
         * */
        void setLoadMoreHandler(ILoadMore.LoadMoreHandler loadMoreHandler);

        /**
         * 设置监听监听ui handler
         * */
        void setLoadMoreUIHandler(ILoadMore.LoadMoreUIHandler uiHandler);

        /**
         * 表示监听加载完成了
         * @param hasMore 表示所加载的数据是否还含有更多数据
         * */
        void loadMoreFinish(boolean hasMore);

        /**
         * 表示监听加载错误了
         * */
        void loadMoreError();
    }

    /**
     * 加载更多监听器
     * */
    public static interface LoadMoreHandler {

        /**
         * 触发加载更多操作
         * */
        void onLoadMore(LoadMoreContainer container);
    }

    /**
     * Receives state changes from the container and shows them; the container, not the UI handler,
     * decides when each call happens.
     */
    public static interface LoadMoreUIHandler {

        /**
         * 当即将加载时,直接显示加载更多布局
         * */
        void onWaitToLoadMore(LoadMoreContainer container);

        /**
         * 当正在加载时显示
         * */
        void onLoading(LoadMoreContainer container);

        /**
         * 加载完成时显示
         * @param hasMore 当hasMore为true时,ui需要将加载更多布局gone
         * */
        void onLoadFinish(LoadMoreContainer container, boolean hasMore);

        /**
         * 加载错误时显示效果
         * */
        void onLoadError(LoadMoreContainer container);
    }

}
