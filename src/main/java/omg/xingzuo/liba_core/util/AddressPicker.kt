/*
 * Wraps two Bigkoo picker dialogs: a date-and-time picker and a three-level province/city/district
 * picker. showTimePicker builds the time dialog and openTimePicker shows it; each chosen date is
 * relayed to the listener given to setOnTimeSelectListener. loadAddressData parses the bundled
 * address.json on a single-thread executor into three parallel lists, then builds the area dialog
 * on the UI thread, so openAreaPicker does nothing until that work has finished. Both dialogs use
 * custom layouts whose confirm and cancel buttons drive the picker by hand.
 */
package omg.xingzuo.liba_core.util

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.talvavan.pay.http.GsonUtils
import com.velviria.feelsowarm.base.util.ThreadPoolManager
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.bean.AddressBean
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import java.util.Date
import org.jetbrains.anko.runOnUiThread

class AddressPicker(val context: Context) {
    /**
     * Stays null until showTimePicker runs; every use goes through a safe call, so those calls do
     * nothing before then.
     */
    private var timePicker: com.bigkoo.pickerview.view.TimePickerView? = null//时间选择器
    /**
     * Built only on the UI thread, after AddressLoadTask has filled the three lists.
     */
    private var areaPicker: com.bigkoo.pickerview.view.OptionsPickerView<String>? = null//地址选择器
    private var timeSelectListener: OnTimeSelectListener? = null//时间选择监听
    /**
     * Receives the province, city and district names chosen in the area dialog.
     */
    private var areaChooseListener: ChooseAreaListener? = null

    /**
     * Indexed in parallel with cities and provinces: districts[i][j] holds the districts of
     * cities[i][j], which belongs to provinces[i]. The picker's option indexes are used directly
     * on all three lists.
     */
    private val districts: MutableList<MutableList<MutableList<String>>> = mutableListOf()
    private val cities: MutableList<MutableList<String>> = mutableListOf()
    private val provinces: MutableList<String> = mutableListOf()

    /**
     * The area wheel starts on this province index when there are more provinces than this; with
     * 34 provinces it opens at index 18.
     */
    private val visibleItemCount = 18

    /**
     * Lines are joined with no separator, so line breaks are dropped; JSON still parses because a
     * break between tokens is only whitespace. On an IOException the stack trace is printed and
     * whatever text was read so far is returned, which may be empty.
     */
    private fun readAssetFile(context: Context, assetFileName: String): String {
        val builder = StringBuilder()
        try {
            val inputStream = context.assets.open(assetFileName)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            while (true) {
                val line = bufferedReader.readLine() ?: break
                builder.append(line)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return builder.toString()
    }

    /**
     * 初始化时间选择器
     */
    fun showTimePicker() {
        //时间选择器
        val startDate = Calendar.getInstance()
        // startDate holds the date the wheels open on and endDate the lower bound of the range.
        // selectedDate, left at the current moment, is the upper bound.
        val endDate = Calendar.getInstance()
        val selectedDate = Calendar.getInstance()
        // 默认选中1996年1月1日，可选范围为1910年1月1日至今
        startDate.set(1996, 0, 1)
        endDate.set(1910, 0, 1)
        //时间选择器
        timePicker = com.bigkoo.pickerview.builder.TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                timeSelectListener?.onTimeSelect(date, v)
            }
        })
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setContentTextSize(20)
            .setTextColorCenter(Color.BLACK)
            .setBgColor(Color.WHITE)
            .setDate(startDate)
            .setRangDate(endDate, selectedDate)
            .isCenterLabel(false)
            .isDialog(true)
            .setLayoutRes(R.layout.constellaction_dialog_date_picker) { view ->
                //由自己实现逻辑
                view?.findViewById<RadioGroup>(R.id.vRg)?.setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        // The radio group switches the existing picker between solar and lunar
                        // wheels without rebuilding it.
                        R.id.vRbLeft -> {
                            timePicker?.setLunarCalendar(false)
                        }
                        R.id.vRbRight -> {
                            timePicker?.setLunarCalendar(true)
                        }
                    }
                }
                view?.findViewById<TextView>(R.id.vTvConfirm)?.setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View?) {
                        // returnData passes the current wheel values to the select callback above
                        // before the dialog closes; cancel only dismisses, so no selection is
                        // reported.
                        timePicker?.returnData()
                        timePicker?.dismiss()
                    }
                })
                view?.findViewById<TextView>(R.id.vTvCancel)?.setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View?) {
                        timePicker?.dismiss()
                    }
                })
            }.build()
    }

    /**
     * 加载地址数据
     */
    fun loadAddressData() {
        // Parsing runs on the shared single-thread executor, off the UI thread; repeated calls
        // queue behind each other.
        ThreadPoolManager.getInstance().singleThreadExecutor.execute(AddressLoadTask())
    }

    /**
     * Must run on the UI thread once the lists are filled, which AddressLoadTask arranges.
     */
    private fun setupAreaPicker() {
        //地址选择器
        areaPicker = com.bigkoo.pickerview.builder.OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            // The three wheel indexes are used directly on the parallel lists to look up the
            // names.
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                areaChooseListener?.onChooseAreaResult(
                    provinces[options1],
                    cities[options1][options2],
                    districts[options1][options2][options3]
                )
            }
        })
            .setLayoutRes(R.layout.constellaction_dialog_area_picker) { view ->
                view?.findViewById<TextView>(R.id.vTvConfirm)?.setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View?) {
                        areaPicker?.returnData()
                        areaPicker?.dismiss()
                    }
                })
                view?.findViewById<TextView>(R.id.vTvCancel)?.setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View?) {
                        areaPicker?.dismiss()
                    }
                })
            }
            .isDialog(true)
            .setContentTextSize(20)
            .build()

        // The picker gets the same list objects this class fills.
        areaPicker?.setPicker(provinces, cities, districts)
        // The jump happens only when index visibleItemCount exists; with 18 or fewer provinces the
        // first entry stays selected.
        if (provinces.size > visibleItemCount) {
            areaPicker?.setSelectOptions(visibleItemCount)
        }
    }

    fun setOnTimeSelectListener(listener: OnTimeSelectListener) {
        timeSelectListener = listener
    }

    fun setChooseAreaListener(listener: ChooseAreaListener) {
        areaChooseListener = listener
    }

    /**
     * Does nothing if showTimePicker has not been called.
     */
    fun openTimePicker() {
        timePicker?.show()
    }

    /**
     * Does nothing until the address load has finished and setupAreaPicker has run.
     */
    fun openAreaPicker() {
        areaPicker?.show()
    }

    /**
     * Runs on the executor thread. It parses address.json, flattens it into the parallel name
     * lists and then posts setupAreaPicker to the UI thread.
     */
    private inner class AddressLoadTask : Runnable {
        override fun run() {
            val addressBean = GsonUtils.fromJson<AddressBean>(
                readAssetFile(context, "address.json"),
                AddressBean::class.java
            )

            provinces.clear()
            for (provinceBean in addressBean.province) {
                provinces.add(provinceBean.name)
                // Each province appends exactly one entry to cities and one to districts, which
                // keeps index i of all three lists tied to the same province.
                val cityNames = mutableListOf<String>()
                val districtNames = mutableListOf<MutableList<String>>()
                for (cityBean in provinceBean.city) {
                    cityNames.add(cityBean.name)
                    // One inner list per city, so districts[i][j] lines up with cities[i][j].
                    val name = mutableListOf<String>()
                    for (countyBean in cityBean.district) {
                        name.add(countyBean.name)
                    }
                    districtNames.add(name)
                }
                cities.add(cityNames)
                districts.add(districtNames)
            }

            // The picker is a view and must be built on the main thread; Anko's runOnUiThread
            // posts the call there.
            context.runOnUiThread {
                setupAreaPicker()
            }

        }
    }
}
