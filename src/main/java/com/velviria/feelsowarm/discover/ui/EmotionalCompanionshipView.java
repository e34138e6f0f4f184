/*
 * Shows a horizontal list of companion users under a title. Tapping the title opens the main
 * screen and posts an EventBus message. initView inflates the layout at construction. The adapter,
 * divider and layout manager are created on the first setData or setDataWithTitle call, and every
 * later call pushes a new event id and data set into that same adapter.
 */
package com.velviria.feelsowarm.discover.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.CompanyPersonModel;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.adapter.EmotionalCompanionshipAdapter;
import com.velviria.feelsowarm.service.main.MainService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.List;

public class EmotionalCompanionshipView extends ConstraintLayout implements View.OnClickListener {

    private Activity activity;
    private RecyclerView recyclerView;
    private EmotionalCompanionshipAdapter adapter;
    /**
     * Guards the one-time list setup; once true, it stays true for the life of the view.
     */
    private boolean adapterInitialized = false;

    public EmotionalCompanionshipView(Context context) {
        super(context);
        initView();
    }

    public EmotionalCompanionshipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmotionalCompanionshipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setData(Activity activity, List<CompanyPersonModel> data) {
        setDataWithTitle(activity, data, null);
    }

    /**
     * Stores the activity before initRecyclerView, because the first call builds the adapter and
     * layout manager from it. setData passes a null title, so the adapter then gets a null event
     * id.
     */
    public void setDataWithTitle(Activity activity, List<CompanyPersonModel> data, String title) {
        this.activity = activity;
        initData();
        initRecyclerView();
        adapter.setEventId(title);
        adapter.setNewData(data);
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(getContext()).inflate(R.layout.discover_layout_emotional_companionship, this, true);
        recyclerView = findViewById(R.id.emotional_companionship_list);
        findViewById(R.id.emotional_companionship_title).setOnClickListener(this);
    }

    private void initRecyclerView() {
        // Without this check, every call would add another divider decoration. Because of it, only
        // the first call's activity reaches the adapter.
        if (adapterInitialized) {
            return;
        }
        adapterInitialized = true;
        adapter = new EmotionalCompanionshipAdapter(activity);
        recyclerView.setAdapter(adapter);

        // HORIZONTAL orientation draws the drawable as a divider between items that sit side by
        // side.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.discover_emotional_companionship_list_decoration));
        recyclerView.addItemDecoration(itemDecoration);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        // The activity is set only by setData, so a tap before any data passes null to
        // openMainActivity. The posted message carries only code 45011, for other subscribers to
        // act on.
        if (v.getId() == R.id.emotional_companionship_title) {
            MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
            mainService.openMainActivity(activity);
            EventMessage eventMessage = new EventMessage();
            eventMessage.setCode(45011);
            EventBusUtils.post(eventMessage);
        }
    }

    private void initData() {
    }

}
