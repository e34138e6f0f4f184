/*
 * Shows the user's coin records for one month and one record type, as a paged list under a summary
 * header. initViews relies on the views and adapter that initData creates: it sets the current
 * month, wires load-more and selects type index 0, which starts the first list and summary
 * requests. Bottom dialogs pick a new month or type. Either choice resets to page 1 and reloads
 * the list, and a type change also fetches the summary again. Each request answers through a
 * callback that ends with clearState.
 */
package com.velviria.feelsowarm.ncoin.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.callback.JsonObjectCallBack;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.view.MultipleSizesTxtView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.ncoin.R;
import com.velviria.feelsowarm.ncoin.adapter.ArrayWheelAdapter;
import com.velviria.feelsowarm.ncoin.adapter.NumericWheelAdapter;
import com.velviria.feelsowarm.ncoin.adapter.RecordListAdapter;
import com.velviria.feelsowarm.ncoin.api.NcoinApi;
import com.velviria.feelsowarm.ncoin.bean.RecordItem;
import com.velviria.feelsowarm.ncoin.bean.RecordSumModel;
import com.velviria.feelsowarm.ncoin.callback.OnLoadMoreListener;
import com.velviria.feelsowarm.ncoin.view.WheelView;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class NcoinRecordDetailActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    /**
     * Labels for the type picker. Entry i here belongs with typeIds[i].
     */
    private String[] typeNames;
    /**
     * Type ids kept as strings and parsed in onTypeSelected, so every entry must be a valid
     * integer or parseInt throws.
     */
    private String[] typeIds;
    /**
     * Position of the chosen type, used to label the subdivision overview.
     */
    private int typeIndex = 0;
    /**
     * Month key in year-dash-two-digit-month form, sent with every list request and compared in
     * onDateSelected to skip needless reloads.
     */
    private String selectedDate;
    /**
     * Starts at -1 so the first onTypeSelected call differs from it and triggers a load, provided
     * no configured id is -1.
     */
    private int selectedTypeId = -1;
    /**
     * List filter sent to the server. It is copied from selectedTypeId before every request, and
     * the value 0 selects the two-figure total overview.
     */
    private int queryType = 1;
    private UserService userService;
    private UserInfo userInfo;
    /**
     * One-based page. Page 1 replaces the adapter's data and higher pages append to it.
     */
    private int pageNumber = 1;
    /**
     * These two wheels belong to the date dialog that is currently open and are replaced each time
     * it opens.
     */
    private WheelView yearPicker;
    private WheelView monthPicker;


    private TextView typeSelect;
    private TextView dateSelect;
    private MultipleSizesTxtView expenditureCount;
    private MultipleSizesTxtView incomeCount;
    private MultipleSizesTxtView subdivisionCount;
    private RecyclerView recordList;
    private RecordListAdapter recordAdapter;
    private View overviewTotal;
    private View overviewSubdivision;
    private TextView subdivisionDescribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.saveStateWithValue(2);
        super.onCreate(savedInstanceState);
        this.setTitleEnabled(false);
        this.setActionBarBackground(new ColorDrawable(Color.WHITE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ncoin_activity_ncoin_record_detail;
    }

    @Override
    protected void initViews() {
        // Both arrays come from resources and are indexed together.
        this.typeNames = this.getResources().getStringArray(R.array.ncoin_type_picker_text);
        this.typeIds = this.getResources().getStringArray(R.array.ncoin_type_picker_type_id);
        // The user's token from this UserInfo is sent with every list request.
        this.userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        this.userInfo = this.userService.getUserInfo(this.getActivity());

        // Zero until the first load. resetAndLoad then overwrites it with the selected type id.
        this.queryType = 0;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so 8 becomes 9, and the padded format prints it as 09
        // after the year and a dash.
        String format = month + 1 < 10 ? "%d-0%d" : "%d-%d";
        this.selectedDate = String.format(Locale.CHINA, format, year, month + 1);
        this.dateSelect.setText(this.selectedDate);
        // When the adapter reports the end of the list, the next page is fetched with the same
        // type and month.
        this.recordAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                NcoinRecordDetailActivity.this.loadNextPage();
            }
        });
        // Because selectedTypeId is still -1, this always loads page 1 and the summary for the
        // first type.
        this.onTypeSelected(0);
    }

    @Override
    protected void initData() {
        // Binds views and creates the adapter that initViews later configures. Those fields must
        // be set before initViews runs.
        this.dateSelect = findViewById(R.id.ncoin_record_date_select);
        this.typeSelect = findViewById(R.id.ncoin_record_type_select);
        this.expenditureCount = findViewById(R.id.ncoin_record_expenditure_count);
        this.incomeCount = findViewById(R.id.ncoin_record_income_count);
        this.recordList = findViewById(R.id.ncoin_record_list);
        this.overviewTotal = findViewById(R.id.ncoin_record_overview_total);
        this.overviewSubdivision = findViewById(R.id.ncoin_record_overview_subdivision);
        this.recordList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.recordAdapter = new RecordListAdapter(this  .getActivity(), this.recordList);
        this.recordList.setAdapter(this.recordAdapter);
        this.dateSelect.setOnClickListener(this);
        this.typeSelect.setOnClickListener(this);
        this.subdivisionCount = findViewById(R.id.ncoin_record_overview_subdivision_count);
        this.subdivisionDescribe = findViewById(R.id.ncoin_record_overview_subdivision_describe);
    }

    @Override
    public void onClick(View v) {
        // Compares view references, so only the two bound text views open a picker.
        if (v == dateSelect) {
            this.showDatePicker();
        } else if (v == this.typeSelect) {
            this.showTypePicker();
        }
    }

    /**
     * 获取收益或支出和总值
     */
    private void loadSummary(int typeId) {
        // The summary request carries the type but not selectedDate, so changing the month leaves
        // the shown summary unchanged.
        NcoinApi.getRecordSum(this.getActivity(), typeId, this.getClass().getSimpleName(),
                model -> NcoinRecordDetailActivity.this.showSummary(typeId, model));
    }

    /**
     * Type 0 fills the separate income and expenditure counters. Any other type fills one
     * subdivision counter.
     */
    private void showSummary(int typeId, RecordSumModel model) {
        if (model != null) {
            if (typeId == 0) {
                this.incomeCount.setStyledText(String.valueOf(model.getIncome()),
                        Color.DKGRAY, 24.0f, this.getString(R.string.ncoin_ncion_text),
                        0xff666666, 11.0f);
                this.expenditureCount.setStyledText(String.valueOf(model.getExpenditure()),
                        Color.DKGRAY, 24.0f, this.getString(R.string.ncoin_ncion_text),
                        0xff666666, 11.0f);
            } else {
                // A single type is shown as one figure: income, or expenditure when income is 0.
                // Income 0 and expenditure 35 shows 35.
                int value = model.getIncome();
                if (value == 0) {
                    value = model.getExpenditure();
                }
                this.subdivisionCount.setStyledText(String.valueOf(value),
                        Color.DKGRAY, 24.0f, this.getString(R.string.ncoin_ncion_text), 0xff666666, 11.0f);
            }
        }
        // Runs even when the model is null, so a failed summary still clears the state.
        this.clearState();
    }

    /**
     * Requests the page given by pageNumber for queryType and selectedDate, and hands the parsed
     * items to showRecords.
     */
    private void loadRecords() {
        NcoinApi.getRecordList(this.getActivity(), userInfo.getToken(), queryType, selectedDate,
                pageNumber, this, new JsonObjectCallBack() {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject jsonObject = response.body();
                        boolean success = response.isSuccessful();
                        if (success && jsonObject != null) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<RecordItem>>() {
                            }.getType();
                            // optString returns an empty string for a missing key, and Gson
                            // returns null for empty input, so the null check below turns that
                            // into an empty list.
                            List<RecordItem> records = gson.fromJson(jsonObject.optString("list"), type);
                            if (records == null) {
                                records = Collections.emptyList();
                            }
                            NcoinRecordDetailActivity.this.showRecords(records);
                            // The overview layout is switched only after a successful parse, so a
                            // failed request leaves the previous layout in place.
                            NcoinRecordDetailActivity.this.updateOverviewVisibility();
                        }
                        // Called whether or not the response parsed.
                        NcoinRecordDetailActivity.this.clearState();
                    }
                });
    }

    /**
     * A query type of 0 shows the total panel. Any other type shows the subdivision panel
     * captioned with the selected type's label.
     */
    private void updateOverviewVisibility() {
        if (this.queryType == 0) {
            this.overviewTotal.setVisibility(View.VISIBLE);
            this.overviewSubdivision.setVisibility(View.GONE);
        } else {
            this.overviewTotal.setVisibility(View.GONE);
            this.overviewSubdivision.setVisibility(View.VISIBLE);
            this.subdivisionDescribe.setText(this.typeNames[this.typeIndex]);
        }
    }

    /**
     * pageNumber is read when the response arrives, so the page that was requested decides between
     * replacing and appending.
     */
    private void showRecords(List<RecordItem> records) {
        if (this.pageNumber == 1) {
            this.recordAdapter.setData(records);
        } else {
            this.recordAdapter.addData(records);
        }
    }

    /**
     * Opens a bottom-anchored, full-width dialog with a non-cyclic wheel of type labels.
     * Confirming passes the wheel index to onTypeSelected.
     */
    private void showTypePicker() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.ncoin_typepicker_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.base_anim_popupwindow);
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WheelView typePicker = window.findViewById(R.id.ncoin_type_picker_view);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(this, this.typeNames);
        adapter.setTextSize(14);
        adapter.setTextColor(0xFFFE4278);
        typePicker.setViewAdapter(adapter);
        typePicker.setCyclic(false);
        // Always opens on the first type rather than on the current selection.
        typePicker.setCurrentItem(0);
        typePicker.setVisibleItems(7);

        Button buttonSet = window.findViewById(R.id.set);
        Button buttonCancel = window.findViewById(R.id.cancel);
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View view) {
                AutoDataTracker.trackViewOnClick(view);
                // The wheel index maps straight into typeIds and typeNames because the adapter was
                // built from typeNames.
                int index = typePicker.getCurrentItem();
                NcoinRecordDetailActivity.this.onTypeSelected(index);
                dialog.cancel();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @AutoDataInstrumented
            @Override
            public void onClick(View view) {
                AutoDataTracker.trackViewOnClick(view);
                dialog.cancel();
            }
        });
    }

    /**
     * 弹出日期选择器
     */
    private void showDatePicker() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.base_no_margin_dialog_theme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.ncoin_datepicker_layout);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.base_anim_popupwindow);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // The wheels always open on the current month, not on selectedDate.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        this.yearPicker = window.findViewById(R.id.year);
        this.setupYearWheel();
        this.monthPicker = window.findViewById(R.id.month);
        this.setupMonthWheel();

        // Year item 0 is 1950, so the index is year minus 1950.
        this.yearPicker.setCurrentItem(year - 1950);
        // Month item 0 shows 1, so the zero-based Calendar month is already the right index:
        // Calendar.MONTH 8 selects the item showing 09.
        this.monthPicker.setCurrentItem(month - 1 + 1);
        this.yearPicker.setVisibleItems(7);
        this.monthPicker.setVisibleItems(7);

        Button buttonSet = window.findViewById(R.id.set);
        Button buttonCancel = window.findViewById(R.id.cancel);
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View view) {
                AutoDataTracker.trackViewOnClick(view);
                // Reverses the index mapping. Month index 8 becomes month 9 and year index 74
                // becomes 2024, which formats as 2024-09.
                int month = NcoinRecordDetailActivity.this.monthPicker.getCurrentItem() + 1;
                String format = month < 10 ? "%d-0%d" : "%d-%d";
                int year = NcoinRecordDetailActivity.this.yearPicker.getCurrentItem() + 1950;
                String date = String.format(Locale.CHINA, format, year, month);
                NcoinRecordDetailActivity.this.onDateSelected(date);
                dialog.cancel();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @AutoDataInstrumented
            @Override
            public void onClick(View view) {
                AutoDataTracker.trackViewOnClick(view);
                dialog.cancel();
            }
        });
    }

    /**
     * Reloads only when the string differs, so confirming the same month does nothing. The summary
     * is not fetched again here.
     */
    private void onDateSelected(String date) {
        if (!this.selectedDate.equals(date)) {
            this.dateSelect.setText(date);
            this.selectedDate = date;
            resetAndLoad();
        }
    }

    /**
     * Ignores a pick whose id equals the current one. Otherwise it updates the label and indexes,
     * reloads page 1 and fetches that type's summary.
     */
    private void onTypeSelected(int index) {
        int typeId = Integer.parseInt(this.typeIds[index]);
        if (this.selectedTypeId != typeId) {
            this.typeSelect.setText(this.typeNames[index]);
            this.selectedTypeId = typeId;
            this.typeIndex = index;
            resetAndLoad();
            this.loadSummary(typeId);
        }
    }

    /**
     * Covers 1950 through 2050, 101 items that wrap around, matching the 1950 offset used in
     * showDatePicker.
     */
    private void setupYearWheel() {
        NumericWheelAdapter adapter = new NumericWheelAdapter(this, 1950, 2050);
        adapter.setLabel("");
        adapter.setTextSize(14);
        adapter.setTextColor(0xFFFE4278);
        this.yearPicker.setViewAdapter(adapter);
        this.yearPicker.setCyclic(true);
    }

    private void setupMonthWheel() {
        // Months 1 to 12, printed as two digits and wrapping around from December to January.
        NumericWheelAdapter adapter = new NumericWheelAdapter(this, 1, 12, "%02d");
        adapter.setLabel("");
        adapter.setTextSize(14);
        adapter.setTextColor(0xFFFE4278);
        this.monthPicker.setViewAdapter(adapter);
        this.monthPicker.setCyclic(true);
    }

    /**
     * Starts over at page 1 with the current type as the filter, so the response replaces the
     * list.
     */
    private void resetAndLoad() {
        this.pageNumber = 1;
        this.queryType = this.selectedTypeId;
        this.loadRecords();
    }

    /**
     * The page counter advances before the request is sent, and the response is appended to the
     * list.
     */
    private void loadNextPage() {
        this.queryType = this.selectedTypeId;
        this.pageNumber += 1;
        this.loadRecords();
    }

}
