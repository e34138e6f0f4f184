/*
 * Plays a live session or its replay for the LiveModel passed as key_data_ by hosting a fragment
 * whose class comes from ListenService. initViews finishes at once when the model is missing.
 * Otherwise addPlayFragment picks the live or the replay class, passes the model as liveModel, and
 * commits the fragment into the content container. initData watches that container so that the
 * activity finishes once the hosted fragment is hidden. The activity also registers as an observer
 * of the fragment's lifecycle.
 */
package com.velviria.feelsowarm.mine.activity;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class LiveActivity extends BaseWarmFeelingActivity implements LifecycleObserver, View.OnClickListener {
    /**
     * Set in addPlayFragment and read by the layout listener to decide when to finish.
     */
    private Fragment fragment;
    private LiveModel liveModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_playback;
    }



    /**
     * Empty callback; it fires when the hosted fragment resumes, because addPlayFragment registers
     * this activity as an observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onFragmentResume() {
    }

    @Override
    protected void initViews() {
        liveModel = (LiveModel) getIntent().getSerializableExtra("key_data_");
        if (liveModel==null){
            finish();
            return;
        }
        addPlayFragment();
    }

    @Override
    protected void initData() {
        // finish the page once the hosted fragment has been hidden
        ViewGroup group = findViewById(R.id.mine_play_back_content);
        // Every child added to the container gets a global layout listener, so the hidden check
        // runs on each layout pass of that child. fragment is set by then, because the child view
        // comes from it.
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.getViewTreeObserver().addOnGlobalLayoutListener(this::finishIfFragmentHidden);
            }

            private void finishIfFragmentHidden() {
                if(fragment.isHidden()){
                    LiveActivity.this.finish();
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

    }

    public void addPlayFragment() {
        // Starts with the live fragment class, and replays switch to the replay class. Only live
        // sessions get isFromMaster=false.
        String tag = getLiveFragmentClass().getName();
        Bundle bundles=new Bundle();
        bundles.putSerializable("liveModel",liveModel);
        if(liveModel.isTypeLive()) {
            bundles.putBoolean("isFromMaster",false);
        } else {
            tag = getReplayFragmentClass().getName();
        }

        if(tag == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The bundle becomes the fragment's arguments, and the class name doubles as its tag.
        fragment = Fragment.instantiate(getActivity(), tag, bundles);
        fragment.getLifecycle().addObserver(this);
        // commitNowAllowingStateLoss adds the fragment synchronously and does not throw if state
        // has already been saved.
        fragmentTransaction.add(R.id.mine_play_back_content, fragment, tag)
                .commitNowAllowingStateLoss();
    }

    /**
     * Looks the service up by its simple class name, so the fragment class is supplied at runtime.
     */
    private Class<?> getLiveFragmentClass() {
        ListenService service = (ListenService)Router.getInstance().getService(ListenService.class.getSimpleName());
        Class<?> aClass = service.getLiveFragmentClass();
        return aClass;
    }

    private Class<?> getReplayFragmentClass() {
        ListenService service = (ListenService)Router.getInstance().getService(ListenService.class.getSimpleName());
        Class<?> aClass = service.getRePlayFragmentClass();
        return aClass;
    }


    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
    }
}
