/*
 * Wraps a ListView child and adds paged loading to it: when the list comes to rest at its bottom,
 * or the footer is clicked, it starts a load through the LoadMoreHandler and reports progress to
 * the UI handler. Three flags track state: hasMore must be true before any load starts, loading
 * blocks a second load until loadMoreFinish or loadMoreError, and hasError stops automatic loads
 * after a failure. The footer is attached only once the ListView child exists, so a footer set
 * earlier is stored and replayed in onFinishInflate.
 */
package oms.mmc.pay.prize.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

/**
 * 实现对{@link android.widget.ListView}的加载更多支持
 *
 */
public class LoadMoreListViewContainer extends FrameLayout implements ILoadMore.LoadMoreContainer {

    /**
     * Starts false, so nothing loads until the first loadMoreFinish(true).
     */
    private boolean hasMore = false;
    private boolean hasError = false;
    private boolean loading = false;
    private ListView listView;
    private View loadMoreView;
    private ILoadMore.LoadMoreHandler loadMoreHandler;
    private ILoadMore.LoadMoreUIHandler uiHandler;
    /**
     * Outside listener that receives every scroll event, since the container takes the list's own
     * scroll listener for itself.
     */
    private AbsListView.OnScrollListener scrollListener;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the default footer hidden and uses it as both footer view and UI handler; if no
     * ListView child exists yet, the footer is only stored.
     */
    public void initLoadMore(){
        LoadMoreDefaultFooterView loadMore = new LoadMoreDefaultFooterView(getContext());
        loadMore.setVisibility(GONE);
        setLoadMoreView(loadMore);
        setLoadMoreUIHandler(loadMore);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replays a footer stored before the children were inflated, so it now gets its click
        // listener and is added to the list.
        if(loadMoreView!=null){
            setLoadMoreView(loadMoreView);
        }
        bindScrollListener();
    }

    private void triggerLoadMore(){
        //skip while a load is still running
        if (loading) return;
        //there have no more to load
        if(!hasMore) return;

        // Set before the callbacks, so a handler that calls loadMoreFinish synchronously still
        // leaves the flag cleared afterwards.
        loading = true;
        if(uiHandler !=null){
            uiHandler.onLoading(this);
        }
        if(loadMoreHandler !=null){
            loadMoreHandler.onLoadMore(this);
        }
    }
    /**
     * user can override this method & call  if necessary
     */
    protected void loadMoreIfNeeded(){
        //we have error & need user click , can't auto retry
        if(hasError) return;
        triggerLoadMore();
    }

    @Override
    public void setLoadMoreView(View view) {
        // findListView also stores the list in listView, which addFooter depends on.
        if (findListView() == null) {
            this.loadMoreView = view;
            return;
        }else {
            this.loadMoreView = view;
            loadMoreView.setOnClickListener(new OnClickListener() {

                @Override
                @AutoDataInstrumented
                public void onClick(View view) {
                    AutoDataTracker.trackClick(view);
                    // Clicks go straight to triggerLoadMore and skip the hasError check, so
                    // tapping the footer is the way to retry after loadMoreError.
                    triggerLoadMore();
                }
            });
            addFooter(view);
        }
    }

    @Override
    public void setLoadMoreUIHandler(ILoadMore.LoadMoreUIHandler uiHandler) {
        this.uiHandler=uiHandler;
    }

    @Override
    public void setLoadMoreHandler(ILoadMore.LoadMoreHandler loadMoreHandler) {
        this.loadMoreHandler=loadMoreHandler;
    }

    @Override
    public void loadMoreFinish(boolean hasMore) {
        hasError=false;
        loading=false;
        this.hasMore=hasMore;
        if(uiHandler !=null){
            uiHandler.onLoadFinish(this,hasMore);
        }
    }

    @Override
    public void loadMoreError() {
        loading=false;
        // Stays true until a later loadMoreFinish clears it.
        hasError=true;
        if(uiHandler !=null){
            uiHandler.onLoadError(this);
        }
    }

    private void bindScrollListener(){
        Object  view = findListView();
        if (view==null||!(view instanceof AbsListView)) {
            return;
        }
        listView = (ListView) findListView();
        ((AbsListView)listView).setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean atBottom=false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
            	 if(scrollListener!=null){
                     scrollListener.onScrollStateChanged(absListView,state);
                 }
				// Loads only once scrolling has stopped with the bottom reached, not on every
				// scroll frame.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atBottom) {
					 //atBottom & not scrolling
					 loadMoreIfNeeded();
				 }

			}

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItemPosition, int visibleItemCount,
                                 int totalItemCount) {
                if(scrollListener!=null){
                    scrollListener.onScroll(absListView,firstVisibleItemPosition,
                            visibleItemCount,totalItemCount);
                }
				 // Treats the bottom as reached one row early: with first 10, visible 5 and total
				 // 16, 15 >= 15 sets atBottom.
				 boolean isBottom = firstVisibleItemPosition + visibleItemCount >= totalItemCount - 1;
				 
				 if (isBottom) {
					 atBottom = true;
				 }else {
					 atBottom = false;
				 }
            }

            
        });
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener=l;
    }

    protected void addFooter(View  footer){
        if(listView !=null){
            listView.addFooterView(footer);
        }
    }

    /**
     * Returns the first ListView among the direct children and caches it in listView; with none it
     * returns null and leaves listView as it was.
     */
    protected Object findListView(){
        View listHolder=null;
        for (int i = 0; i < getChildCount(); i++) {
            listHolder=getChildAt(i);
            if(listHolder instanceof ListView){
                break;
            }else
            	listHolder = null;

        }
        if(listHolder!=null){
            listView= (ListView)listHolder;
            return  listView;
        }else{
            return null;
        }

    }
}
