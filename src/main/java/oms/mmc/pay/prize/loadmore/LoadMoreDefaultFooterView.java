/*
 * Footer view that shows one of four child panels, wait, loading, fail or end, in answer to
 * load-more callbacks from the container. Each constructor inflates the same layout into itself
 * and keeps its four panels. The callbacks map to states 1 to 4 through showState, except a finish
 * with more data, which hides the whole footer instead.
 */
package oms.mmc.pay.prize.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velviria.sdk_pay.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自定义加载布局
 *
 */
public class LoadMoreDefaultFooterView extends RelativeLayout implements ILoadMore.LoadMoreUIHandler {

    private ViewGroup waitView;
    private ViewGroup loadingView;
    private ViewGroup failView;
    private ViewGroup endView;

    /**
     * 1 wait, 2 loading, 3 fail, 4 end
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MaskState{}
    
    
    
    public LoadMoreDefaultFooterView(Context context) {
        super(context); 
        initViews();
    }

    
    public LoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
     
    public LoadMoreDefaultFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates with this view as the root so the panels become its children, which the
        // findViewById calls below rely on.
        inflater.inflate(R.layout.mmc_pay_load_more_default_view, this);

        waitView = findViewById(R.id.load_more_load_wait_view);
        loadingView = findViewById(R.id.load_more_loading_view);
        failView = findViewById(R.id.load_more_load_fail_view);
        endView = findViewById(R.id.load_more_load_end_view);
        
    }
    
    /**
     * Makes the footer itself visible again, since onLoadFinish may have hidden it, then shows
     * only the panel matching the state; a value outside 1 to 4 hides all four panels.
     */
    private void showState(@MaskState int state){
    	setVisibility(View.VISIBLE);
    	waitView.setVisibility(state==1?View.VISIBLE:View.GONE);
    	loadingView.setVisibility(state==2?View.VISIBLE:View.GONE);
    	failView.setVisibility(state==3?View.VISIBLE:View.GONE);
    	endView.setVisibility(state==4?View.VISIBLE:View.GONE);
    }

    @Override
    public void onWaitToLoadMore(ILoadMore.LoadMoreContainer container) {
        showState(1);
    }

    @Override
    public void onLoading(ILoadMore.LoadMoreContainer container) {
        showState(2);
    }

    @Override
    public void onLoadFinish(ILoadMore.LoadMoreContainer container, boolean hasMore) {
    	// With no more data the end panel stays on screen; with more data the footer disappears
    	// until the next showState call brings it back.
    	if (!hasMore) {
    		showState(4);
		}else {
			setVisibility(View.GONE);
		}
    }

    @Override
    public void onLoadError(ILoadMore.LoadMoreContainer container) {
    	showState(3);
    }

}
