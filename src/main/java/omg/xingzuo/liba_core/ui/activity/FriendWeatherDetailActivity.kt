/*
 * Shows one friend's fortune-weather record, passed in as an intent extra, and lets the user
 * change its background, share a poster of the page, or open related screens. initData copies the
 * record and wires clicks, and initViews fills the header. It then binds either the embedded
 * fortune summary or the weather bean, which is cached on the record or fetched through the
 * presenter, whose callbacks (requestFriendWeatherSuccess, changeCoverSuccess, changeDefaultCover,
 * showVideoProgress) update the views. Both binding paths call refreshBackground, which picks the
 * background and then starts the score-based SVGA animation. The recordData copy is the shared
 * state that every later click and callback reads and updates.
 */
package omg.xingzuo.liba_core.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneBean
import com.velviria.feelsowarm.base.core.mvp.BasePresenter
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil
import com.velviria.feelsowarm.base.util.ExecutorUtil
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.util.concurrent.TimeUnit

import omg.xingzuo.liba_core.AppKeys
import omg.xingzuo.liba_core.R
import omg.xingzuo.liba_core.base.basemvp.BaseMvpActivity
import omg.xingzuo.liba_core.bean.FriendWeatherDetailBean
import omg.xingzuo.liba_core.bean.MusicDataX
import omg.xingzuo.liba_core.bean.RecordData
import omg.xingzuo.liba_core.mvp.contract.NiceFriendWeatherContract
import omg.xingzuo.liba_core.mvp.presenter.FriendWeatherPresenter
import omg.xingzuo.liba_core.ui.widget.ProgressCircleAndNumberView
import omg.xingzuo.liba_core.ui.widget.ProgressHorizontalAndNumberView
import omg.xingzuo.liba_core.ui.widget.RoundBlurView
import omg.xingzuo.liba_core.util.AstroUtil
import omg.xingzuo.liba_core.util.DateUtils
import omg.xingzuo.liba_core.util.DensityUtils
import omg.xingzuo.liba_core.util.QrCodeUtils
import omg.xingzuo.liba_core.util.ResourceUtil
import omg.xingzuo.liba_core.util.ShotImageUtils
import omg.xingzuo.liba_core.util.SingleClickListener
import omg.xingzuo.liba_core.util.UserInfoManager

import org.jetbrains.anko.startActivity

/**
 * 好友天气详情
 */
class FriendWeatherDetailActivity : BaseMvpActivity(), NiceFriendWeatherContract.View {

	/**
	 * Activity-owned copy of the record from the intent; every binder, cover change and click
	 * handler reads it, and it stays null if the extra is missing or of another type.
	 */
	private var recordData: RecordData? = null
	/**
	 * Set by requestMusicFromScoreSuccess; nothing in this class reads it.
	 */
	private var musicData: MusicDataX? = null
	/**
	 * Created on the first playSvga call and reused for every later parse.
	 */
	private var svgaParser: SVGAParser? = null
	/**
	 * Created on the first showVideoProgress call and reused so repeated progress updates drive
	 * one dialog.
	 */
	private var videoDialog: Dialog? = null

	override fun getLayoutId(): Int = R.layout.constellation_activity_firend_weather_detail

	/**
	 * Binds the header from recordData and picks the body source: an embedded fortuneBean is bound
	 * directly, otherwise the weather path runs; if recordData is still null nothing is bound.
	 */
	@SuppressLint("SetTextI18n")
	override fun initViews() {
		recordData?.let {
			findViewById<TextView>(R.id.vTvName).text = getString(R.string.constellation_format_today_weather, it.name)
			findViewById<TextView>(R.id.vTvConstellation).text = getString(R.string.constellation_format_constellaction_zuo,
				AstroUtil.getSignDesc(AstroUtil.getConstellationKey(DateUtils.parseBirthday(it.birthday))))
			// Date and weekday only; both binders later overwrite this text with the fortune
			// description appended.
			findViewById<TextView>(R.id.vTvDay).text = "${DateUtils.formatNow("yyyy.MM.dd")} ${DateUtils.getWeekDayName()}"
			findViewById<TextView>(R.id.vTvTag).text = it.relation

			val fortuneBean = it.fortuneBean
			if (fortuneBean != null) {
				bindFortuneSimple(fortuneBean)
			} else {
				loadFriendWeather(it)
			}
		}
	}

	/**
	 * Uses a weather bean already stored on the record when there is one; otherwise it shows the
	 * loading state and passes the record to the presenter's deleteRecord.
	 */
	private fun loadFriendWeather(it: RecordData) {
		val weatherBean = it.weatherBean
		if (weatherBean != null) {
			requestFriendWeatherSuccess(weatherBean)
		} else {
			showLoading("")
			(getPresenter() as NiceFriendWeatherContract.NiceFriendWeatherPresenter?)?.deleteRecord(it)
		}
	}

	/**
	 * The presenter built here is what every cast to NiceFriendWeatherPresenter below relies on;
	 * if another type were returned, those safe casts would fail and the presenter calls would be
	 * skipped.
	 */
	override fun createPresenter(): BasePresenter? {
		return newPresenter()
	}

	fun newPresenter(): NiceFriendWeatherContract.NiceFriendWeatherPresenter {
		return FriendWeatherPresenter()
	}

	override fun initData() {
		StatusBarUtil.transparentStatusBar(this)
		(intent.getSerializableExtra(AppKeys.UserInfoKeys.recordDataKey) as? RecordData)?.let {
			// Keeps a copy so the weatherBean assignments made later on this screen go to the
			// activity's own object.
			recordData = it.copy()
		}

		// All of these views share the single clickListener, which dispatches on the view id.
		findViewById<ImageView>(R.id.vIvShare).setOnClickListener(clickListener)
		findViewById<ImageView>(R.id.vIvClose).setOnClickListener(clickListener)
		findViewById<FrameLayout>(R.id.vFlInterpretation).setOnClickListener(clickListener)
		findViewById<FrameLayout>(R.id.vFlRecommend).setOnClickListener(clickListener)
		findViewById<FrameLayout>(R.id.vFlGuile).setOnClickListener(clickListener)
		findViewById<FrameLayout>(R.id.vFlChangeBg).setOnClickListener(clickListener)
		findViewById<LinearLayout>(R.id.vLlMainMore).setOnClickListener(clickListener)
		findViewById<FrameLayout>(R.id.vFlMain).setOnClickListener(clickListener)
	}

	/**
	 * Binds the full weather detail and stores it on recordData.weatherBean, which the recommend,
	 * guide and main clicks need before they do anything.
	 */
	@SuppressLint("SetTextI18n")
	override fun requestFriendWeatherSuccess(data: FriendWeatherDetailBean) {
		recordData?.weatherBean = data

		(getPresenter() as NiceFriendWeatherContract.NiceFriendWeatherPresenter?)?.cropCover(data.score.toString())
		// The static weather icon is set first; on Android O and above showWeatherAnimation
		// (reached through refreshBackground) may hide it again when the score is above 60.
		findViewById<ImageView>(R.id.vIvWeather).setImageResource(AstroUtil.getWeatherBigIcon(data.score))
		refreshBackground(data.score)
		findViewById<TextView>(R.id.vTvDay).text =
			"${DateUtils.formatNow("yyyy.MM.dd")} ${DateUtils.getWeekDayName()} ${AstroUtil.getFortuneDesc(data.score)}"
		if (data.ys_tag.isNullOrEmpty()) {
			findViewById<TextView>(R.id.vTvMainTag).visibility = View.GONE
		} else {
			findViewById<TextView>(R.id.vTvMainTag).visibility = View.VISIBLE
		}
		findViewById<TextView>(R.id.vTvMainTag).text = data.ys_tag
		findViewById<TextView>(R.id.vTvScore).text = data.score.toString()
		findViewById<TextView>(R.id.vTvMainTitle).text = data.ys_title
		findViewById<TextView>(R.id.vTvMainContent).text =
			AstroUtil.formatText(recordData?.gender, data.ys_desc)
		findViewById<TextView>(R.id.vTvMainAffect).text = data.planets
		// Share of days elapsed as a whole percentage, e.g. total 10 and surplus 3 gives
		// (10-3)/10.0*100 = 70; with total 0 and surplus 0 the division yields NaN, which toInt
		// turns into 0, and the branch below then sets 100.
		findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setProgress((((data.ys_total_day - data.ys_surplus_day) / data.ys_total_day.toDouble()) * 100).toInt(),true)

		if (data.planet_icon.size >= 2) {
			findViewById<ImageView>(R.id.vIvMainPlanetOne).setImageResource(AstroUtil.getPlanetImage(data.planet_icon[0]))
			findViewById<ImageView>(R.id.vIvMainPlanetTwo).setImageResource(AstroUtil.getPlanetImage(data.planet_icon[1]))
			findViewById<ImageView>(R.id.vIvMainPlanetOne).visibility = View.VISIBLE
			findViewById<ImageView>(R.id.vIvMainPlanetTwo).visibility = View.VISIBLE
		} else {
			findViewById<ImageView>(R.id.vIvMainPlanetOne).visibility = View.GONE
			findViewById<ImageView>(R.id.vIvMainPlanetTwo).visibility = View.GONE
		}
		// Day label cases: surplus 0 with total 0 or less shows "1","1" and a full bar; surplus 0
		// with total 7 shows "7","7" in the short format; surplus 3 with total 10 shows
		// "7","10","3" in the three-value format.
		if (data.ys_surplus_day==0){
			if (data.ys_total_day <= 0) {
				findViewById<TextView>(R.id.vTvMainProgress).text =
					getString(R.string.constellation_format_fortune_day_no, "1","1")
				findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setProgress(100,true)

			}else{
				findViewById<TextView>(R.id.vTvMainProgress).text =
					getString(R.string.constellation_format_fortune_day_no, (data.ys_total_day-data.ys_surplus_day).toString(),data.ys_total_day.toString())
			}

		}else{
			findViewById<TextView>(R.id.vTvMainProgress).text =
				getString(R.string.constellation_format_fortune_day, (data.ys_total_day-data.ys_surplus_day).toString(),data.ys_total_day.toString(),(data.ys_surplus_day).toString())

		}
		// Defaults are applied first, so a tag matching none of the three string resources below
		// keeps these colours.
		findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("#F6D684")
		findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("#87D8D8D8")
		if(data.ys_tag== ResourceUtil.getString(
			R.string.constellation_tag_lianghao)){
			findViewById<TextView>(R.id.vTvMainTag).setBackgroundResource(R.drawable.shape_tag_langhao)

			findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("#50E3C2")
			findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("#87d8d8d8")

		}else if(data.ys_tag== ResourceUtil.getString(
				R.string.constellation_tag_tiaozhan)){
			findViewById<TextView>(R.id.vTvMainTag).setBackgroundResource(R.drawable.shape_tag_tianzhan)
			findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("#FF9292")
			findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("#87d8d8d8")
		}else if(data.ys_tag== ResourceUtil.getString(
				R.string.constellation_tag_pingwen)){
			findViewById<TextView>(R.id.vTvMainTag).setBackgroundResource(R.drawable.shape_tag_chart)
			findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("#F6D684")
			findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("#87d8d8d8")
		}

	}

	/**
	 * Only stores the music data; no view is updated here.
	 */
	override fun requestMusicFromScoreSuccess(it: MusicDataX) {
		musicData = it
	}

	override fun deleteRecordSuccess(recordData: RecordData) {
	}

	/**
	 * Toggles the blur overlay; the background loaders call this with true after each image is
	 * set.
	 */
	override fun showBlur(isShow: Boolean) {
		if (isShow) {
			findViewById<RoundBlurView>(R.id.vBlurView).visibility = View.VISIBLE
		} else {
			findViewById<RoundBlurView>(R.id.vBlurView).visibility = View.GONE
		}
	}

	/**
	 * Called with the path of a newly cropped cover. The placeholder and error image is the
	 * built-in background for the fortune summary's score when present, else the weather score,
	 * else 0; the path is then saved under the record id so refreshBackground prefers it next
	 * time.
	 */
	override fun changeCoverSuccess(cropPath: String) {
		val record = recordData
		val weatherBg = record?.weatherBean?.let { AstroUtil.getWeatherBgIcon(it.score) } ?: 0
		val simple = record?.fortuneBean?.simple
		val defaultBg = if (simple != null) {
			AstroUtil.getWeatherBgIcon(simple.score)
		} else {
			weatherBg
		}
		// Both the page background and the hidden share background get the same bitmap, so a
		// captured poster matches what is on screen.
		loadBackground(cropPath, defaultBg, object : SimpleTarget<Bitmap>() {
			override fun onResourceReady(
				resource: Bitmap,
				transition: Transition<in Bitmap>?
			) {
				findViewById<ImageView>(R.id.vIvBg).setImageBitmap(resource)
				findViewById<ImageView>(R.id.vIvShareBg).setImageBitmap(resource)

				showBlur(true)
			}
		})
		recordData?.run {
			AstroUtil.saveFriendCover(id, cropPath)
		}
	}

	/** Loads a background bitmap without caching, falling back to the given default drawable. */
	private fun loadBackground(url: String, defaultBg: Int, target: SimpleTarget<Bitmap>) {
		// With memory and disk caching both off, every load decodes from the source, so a cover
		// file replaced at the same path is not served from a cache; the fallback drawable shows
		// while loading and on failure.
		val options = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
			.placeholder(defaultBg).error(defaultBg)
		Glide.with(this).asBitmap().load(url).apply(options).into(target)
	}

	/**
	 * Binds the compact fortune summary the same way requestFriendWeatherSuccess binds the weather
	 * bean, but first hides the more, interpretation, guide and recommend entries, since those
	 * clicks need a weather bean; nothing happens if simple is null.
	 */
	@SuppressLint("SetTextI18n")
	private fun bindFortuneSimple(fortuneBean: FortuneBean) {
		val simple = fortuneBean.simple
		if (simple != null) {
			(getPresenter() as NiceFriendWeatherContract.NiceFriendWeatherPresenter?)?.cropCover(simple.score.toString())

			findViewById<LinearLayout>(R.id.vLlMainMore).visibility = View.GONE
			findViewById<FrameLayout>(R.id.vFlInterpretation).visibility = View.GONE
			findViewById<FrameLayout>(R.id.vFlGuile).visibility = View.GONE
			findViewById<FrameLayout>(R.id.vFlRecommend).visibility = View.GONE
			// The tag is hidden only when empty, and its text is still set so later tag
			// comparisons see the same value.
			if (simple.ys_tag.isEmpty()) {
				findViewById<TextView>(R.id.vTvMainTag).visibility = View.GONE
			} else {
				findViewById<TextView>(R.id.vTvMainTag).visibility = View.VISIBLE
			}
			findViewById<TextView>(R.id.vTvMainTag).text = simple.ys_tag
			findViewById<ImageView>(R.id.vIvWeather).setImageResource(AstroUtil.getWeatherBigIcon(simple.score))
			refreshBackground(simple.score)

			findViewById<TextView>(R.id.vTvDay).text =
				"${DateUtils.formatNow("yyyy.MM.dd")} ${DateUtils.getWeekDayName()} ${AstroUtil.getFortuneDesc(simple.score)}"
			findViewById<TextView>(R.id.vTvScore).text = simple.score.toString()
			findViewById<TextView>(R.id.vTvMainTitle).text = simple.ys_title
			findViewById<TextView>(R.id.vTvMainContent).text = AstroUtil.formatText(recordData?.gender, simple.ys_content)
			findViewById<TextView>(R.id.vTvMainAffect).text = simple.planets
			// Same elapsed-days percentage as the weather path, e.g. total 5 and surplus 1 gives
			// 80; the day-label branches below follow the same three cases.
			findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setProgress((((simple.ys_total_day - simple.ys_surplus_day) / simple.ys_total_day.toDouble()) * 100).toInt(),true)

			if (simple.planet_icon.size >= 2) {
				findViewById<ImageView>(R.id.vIvMainPlanetOne).setImageResource(AstroUtil.getPlanetImage(simple.planet_icon[0]))
				findViewById<ImageView>(R.id.vIvMainPlanetTwo).setImageResource(AstroUtil.getPlanetImage(simple.planet_icon[1]))
				findViewById<ImageView>(R.id.vIvMainPlanetOne).visibility = View.VISIBLE
				findViewById<ImageView>(R.id.vIvMainPlanetTwo).visibility = View.VISIBLE
			} else {
				findViewById<ImageView>(R.id.vIvMainPlanetOne).visibility = View.GONE
				findViewById<ImageView>(R.id.vIvMainPlanetTwo).visibility = View.GONE
			}
			if (simple.ys_surplus_day==0){
				if (simple.ys_total_day <= 0) {
					findViewById<TextView>(R.id.vTvMainProgress).text =
						getString(R.string.constellation_format_fortune_day_no, "1","1")
					findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setProgress(100,true)

				}else{
					findViewById<TextView>(R.id.vTvMainProgress).text =
						getString(R.string.constellation_format_fortune_day_no, (simple.ys_total_day-simple.ys_surplus_day).toString(),simple.ys_total_day.toString())
				}

			}else{
				findViewById<TextView>(R.id.vTvMainProgress).text =
					getString(R.string.constellation_format_fortune_day, (simple.ys_total_day-simple.ys_surplus_day).toString(),simple.ys_total_day.toString(),(simple.ys_surplus_day).toString())

			}
			findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("#F6D684")
			findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("#87D8D8D8")
			if(simple.ys_tag== ResourceUtil.getString(
				R.string.constellation_tag_lianghao)){
				findViewById<TextView>(R.id.vTvMainTag).setBackgroundResource(R.drawable.shape_tag_langhao)

				findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("#50E3C2")
				findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("#87d8d8d8")

			}else if(simple.ys_tag== ResourceUtil.getString(
					R.string.constellation_tag_tiaozhan)){
				findViewById<TextView>(R.id.vTvMainTag).setBackgroundResource(R.drawable.shape_tag_tianzhan)
				findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("#FF9292")
				findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("#87d8d8d8")
			}else if(simple.ys_tag== ResourceUtil.getString(
					R.string.constellation_tag_pingwen)){
				findViewById<TextView>(R.id.vTvMainTag).setBackgroundResource(R.drawable.shape_tag_chart)
				findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setFinishColor("#F6D684")
				findViewById<ProgressHorizontalAndNumberView>(R.id.vProgressHorizontalAndNumberViewMain).setBgColor("#87d8d8d8")
			}
		}

	}

	/**
	 * Background priority: a cover saved for this record id, then the record's weather_bg URL,
	 * then the built-in drawable for the score. The score animation is started in every case, even
	 * when recordData is null.
	 */
	private fun refreshBackground(score: Int) {
		recordData?.run {
			// An empty saved path means no custom cover; changeDefaultCover stores an empty path
			// to return to this branch.
			if (AstroUtil.loadFriendCover(id).isEmpty()) {
				// With no URL, the built-in drawable is set synchronously; otherwise Glide loads
				// the URL with that drawable as the placeholder.
				if (weather_bg.isEmpty()) {
					findViewById<ImageView>(R.id.vIvBg).setImageResource(AstroUtil.getWeatherBgIcon(score))
					findViewById<ImageView>(R.id.vIvShareBg).setImageResource(AstroUtil.getWeatherBgIcon(score))
					showBlur(true)
				} else {
					bgLoading = true
					loadBackground(weather_bg, AstroUtil.getWeatherBgIcon(score), object : SimpleTarget<Bitmap>() {
						override fun onResourceReady(
								resource: Bitmap,
								transition: Transition<in Bitmap>?
						) {
							bgLoading = false
							findViewById<ImageView>(R.id.vIvBg).setImageBitmap(resource)
							findViewById<ImageView>(R.id.vIvShareBg).setImageBitmap(resource)
							showBlur(true)
						}
					})
				}
			} else {
				// The saved cover path is loaded with the score's built-in drawable as placeholder
				// and fallback.
				loadBackground(AstroUtil.loadFriendCover(id), AstroUtil.getWeatherBgIcon(score), object : SimpleTarget<Bitmap>() {
					override fun onResourceReady(
						resource: Bitmap,
						transition: Transition<in Bitmap>?
					) {
						findViewById<ImageView>(R.id.vIvBg).setImageBitmap(resource)
						findViewById<ImageView>(R.id.vIvShareBg).setImageBitmap(resource)

						showBlur(true)
					}
				})
			}

		}
		showWeatherAnimation(score)
	}

	/**
	 * Restores the default background: the score comes from the weather bean (0 if absent) and is
	 * overridden by the fortune summary's score when present, matching the source the page was
	 * bound from.
	 */
	override fun changeDefaultCover() {
		val record = recordData
		var score = 0


		record?.run {
			score = weatherBean?.score ?: 0
		}

		val simple = record?.fortuneBean?.simple
		if (simple != null) {
			score = simple.score
		}
		record?.run {
			/**
			 * With no custom cover saved, the default is already showing, so only a toast is
			 * shown.
			 */
			if (AstroUtil.loadFriendCover(id).isEmpty()) {
				showToast(getString(R.string.constellation_default_cover_alreay))
			} else {
				if (weather_bg.isEmpty()) {
					findViewById<ImageView>(R.id.vIvBg).setImageResource(AstroUtil.getWeatherBgIcon(score))
					findViewById<ImageView>(R.id.vIvShareBg).setImageResource(AstroUtil.getWeatherBgIcon(score))
					showBlur(true)
				} else {
					bgLoading = true
					loadBackground(weather_bg, AstroUtil.getWeatherBgIcon(score), object : SimpleTarget<Bitmap>() {
						override fun onResourceReady(
								resource: Bitmap,
								transition: Transition<in Bitmap>?
						) {
							bgLoading = false
							findViewById<ImageView>(R.id.vIvBg).setImageBitmap(resource)
							findViewById<ImageView>(R.id.vIvShareBg).setImageBitmap(resource)
							showBlur(true)
						}
					})
				}
				// Clearing the saved path makes the next refreshBackground take the default branch
				// again.
				AstroUtil.saveFriendCover(id, "")
			}
		}

	}

	/**
	 * Score thresholds: above 80 (e.g. 85) plays in the weather SVGA view at 60dp, 61 to 80 (e.g.
	 * 70) plays there at 80dp, and 60 or less shows the static icon and plays in vSVGA instead. In
	 * each case the other SVGA view is stopped first, so only one animation runs.
	 */
	private fun showWeatherAnimation(score: Int) {
		// Below Android O nothing changes, so the static icon set by the binders stays visible.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
		try {
			findViewById<ImageView>(R.id.vIvWeather).visibility = View.GONE
			if (score > 80) {
				val layoutParams = findViewById<SVGAImageView>(R.id.vSVGAWeather).layoutParams
				layoutParams.width = DensityUtils.dpToPx(60f)
				layoutParams.height = DensityUtils.dpToPx(60f)
				findViewById<SVGAImageView>(R.id.vSVGAWeather).layoutParams = layoutParams
				findViewById<SVGAImageView>(R.id.vSVGA).stopAnimation(true)
				playSvga(findViewById(R.id.vSVGAWeather)!!, score)
			} else if (score > 60) {
				val layoutParams = findViewById<SVGAImageView>(R.id.vSVGAWeather).layoutParams
				layoutParams.width = DensityUtils.dpToPx(80f)
				layoutParams.height = DensityUtils.dpToPx(80f)
				findViewById<SVGAImageView>(R.id.vSVGAWeather).layoutParams = layoutParams
				findViewById<SVGAImageView>(R.id.vSVGA).stopAnimation(true)
				playSvga(findViewById(R.id.vSVGAWeather)!!, score)
			} else {
				findViewById<ImageView>(R.id.vIvWeather).visibility = View.VISIBLE
				findViewById<SVGAImageView>(R.id.vSVGAWeather).stopAnimation(true)
				playSvga(findViewById(R.id.vSVGA)!!, score)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Stops any running animation, parses the asset named for the score with the shared parser,
	 * and starts playback once parsing completes; a parse error leaves the view empty, and any
	 * exception is printed rather than thrown.
	 */
	private fun playSvga(svgaImageView: SVGAImageView, score: Int) {
		try {
			if (svgaImageView.isAnimating) {
				svgaImageView.stopAnimation(true)
			}
			// Together with the onFinished callback below, this clears the frame when playback
			// ends instead of leaving the last frame drawn.
			svgaImageView.clearsAfterStop = true
			if (svgaParser == null) {
				svgaParser = SVGAParser(this)
			}
			svgaParser?.parse(AstroUtil.getSvgaName(score), object : SVGAParser.ParseCompletion {
				override fun onComplete(videoItem: SVGAVideoEntity) {
					svgaImageView.setVideoItem(videoItem)
					svgaImageView.startAnimation()
				}

				override fun onError() {
				}
			})
			svgaImageView.callback = object : SVGACallback {
				override fun onPause() {
				}

				override fun onFinished() {
					svgaImageView.stopAnimation(true)
				}

				override fun onRepeat() {
				}

				override fun onStep(frame: Int, percentage: Double) {
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Both SVGA views are stopped before the base teardown runs.
	 */
	override fun onDestroy() {
		findViewById<SVGAImageView>(R.id.vSVGA).stopAnimation(true)
		findViewById<SVGAImageView>(R.id.vSVGAWeather).stopAnimation(true)
		super.onDestroy()
	}

	/**
	 * Shows or hides the progress dialog, then writes the progress into it whether or not it is
	 * showing, e.g. 45 becomes "45%" in white 12-size text.
	 */
	override fun showVideoProgress(progress: Int, isShow: Boolean) {
		if (videoDialog == null) {
			videoDialog = Dialog(this, R.style.LoadingDialog)
			videoDialog?.setContentView(R.layout.constellation_layout_video_make)
			// Touches outside the dialog do not close it, while setCancelable(true) still lets the
			// back key cancel it.
			videoDialog?.setCanceledOnTouchOutside(false)
			videoDialog?.setCancelable(true)
			videoDialog?.setOnDismissListener { }
		}
		videoDialog?.run {
			if (isShow) {
				if (!isShowing) {
					show()
				}
			} else {
				if (isShowing) {
					dismiss()
				}
			}
			findViewById<ProgressCircleAndNumberView>(R.id.vProgressCircleAndNumberView)?.setProgress(progress)
			findViewById<ProgressCircleAndNumberView>(R.id.vProgressCircleAndNumberView)?.setTextSize(12f)
			findViewById<ProgressCircleAndNumberView>(R.id.vProgressCircleAndNumberView)?.setTextColor("#ffffff")
			findViewById<ProgressCircleAndNumberView>(R.id.vProgressCircleAndNumberView)?.setText("$progress%",true)



		}
	}

	/** Hides the title bar and extras, captures the page after a short delay, then restores the views. */
	private fun prepareShare() {
		// Title, extras and the tag matching the fixed literal are hidden so they are left out of
		// the capture.
		findViewById<FrameLayout>(R.id.vFlTitle).visibility = View.INVISIBLE
		findViewById<LinearLayout>(R.id.vLlMainMore).visibility = View.GONE
		if(findViewById<TextView>(R.id.vTvTag).text.toString()=="自己"){
			findViewById<TextView>(R.id.vTvTag).visibility = View.GONE
		}
		var isResumeConstellation: Boolean = false

		// Forces the static weather icon into the capture when the animation path had hidden it,
		// and remembers to hide it again afterwards.
		if (findViewById<ImageView>(R.id.vIvWeather).visibility != View.VISIBLE) {
			findViewById<ImageView>(R.id.vIvWeather).visibility = View.VISIBLE
			isResumeConstellation = true
		}
		showLoading("")
		val executor = ExecutorUtil.getInstance()
		// The 300 ms delay gives the visibility changes a chance to be laid out and drawn; the QR
		// code and the capture of the root layout run on the scheduled executor's thread.
		executor.scheduledExecutor.schedule(Runnable {
			val qrCode = QrCodeUtils.createQrCode("http://a.app.qq.com/o/simple.jsp?pkgname=com.velviria.feelsowarm",
				150, Color.BLACK, BitmapFactory.decodeResource(resources, R.drawable.base_app_icon_share))
			val shotImage = ShotImageUtils.captureView(findViewById<RelativeLayout>(R.id.vRlRoot))
			// Poster building and view restoring touch views, so they go back to the UI thread.
			runOnUiThread {
				sharePoster(shotImage, qrCode)
				if(findViewById<TextView>(R.id.vTvTag).text.toString()=="自己"){
					findViewById<TextView>(R.id.vTvTag).visibility = View.VISIBLE
				}
				findViewById<FrameLayout>(R.id.vFlTitle).visibility = View.VISIBLE
				// The more entry is restored only in weather mode, matching bindFortuneSimple,
				// which keeps it hidden when a fortuneBean exists.
				if(recordData?.fortuneBean==null){
					findViewById<LinearLayout>(R.id.vLlMainMore).visibility = View.VISIBLE
				}else{
					findViewById<LinearLayout>(R.id.vLlMainMore).visibility = View.GONE
				}
				if (isResumeConstellation) {
					findViewById<ImageView>(R.id.vIvWeather).visibility = View.GONE
				}
				hideLoading()
			}
		}, 300, TimeUnit.MILLISECONDS)
	}

	/** Wraps the view in a measured and laid out FrameLayout so it can be drawn off screen. */
	private fun wrapViewInFrame(ctx: Context?, child: View?): View? {
		if (ctx == null || child == null) return null
		val layout = FrameLayout(ctx)
		layout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		layout.addView(child)
		// UNSPECIFIED specs let the content take its natural size, and laying it out at 0,0 gives
		// it bounds so it can be drawn without being attached to a window.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
		layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
		return layout
	}

	/**
	 * Inflates the poster without a parent because it is only drawn off screen, places the
	 * captured page and the QR code in it, saves it as an image, and opens
	 * NiceCreatePosterActivity with the saved path on success.
	 */
	@SuppressLint("InflateParams")
	private fun sharePoster(shotImage: Bitmap?, shareCode: Bitmap) {
		val ctx = this
		val view = LayoutInflater.from(ctx).inflate(R.layout.constellaction_layout_share_code, null)
		view.findViewById<ImageView>(R.id.vIvShare).setImageBitmap(shotImage)
		view.findViewById<ImageView>(R.id.vIvShareCode).setImageBitmap(shareCode)
		ShotImageUtils.saveImage(ctx, wrapViewInFrame(ctx, view), null, object : ShotImageUtils.SaveImageListener {
			override fun startSave() {
				showLoading("")
			}

			override fun saveSuccess(path: String) {
				NiceCreatePosterActivity.startActivity("share_source:好友天气详情", this@FriendWeatherDetailActivity, path)
			}

			override fun saveFail(error: String) {
				showToast(error)
			}

			override fun finishSave() {
				hideLoading()
			}

		}, ShotImageUtils.getFolderName())
	}

	/**
	 * Set true when a weather_bg URL load starts and false when its bitmap arrives.
	 */
	private var bgLoading = false
	/**
	 * Assigned when the activity object is constructed, so it is ready before initData registers
	 * it on the views.
	 */
	private val clickListener = object : SingleClickListener() {
		override fun onSingleClick(v: View?) {
			when (v?.id) {
				R.id.vIvClose -> finish()
				R.id.vIvShare -> prepareShare()
				R.id.vFlInterpretation -> InterpretationChartActivity.start(this@FriendWeatherDetailActivity, recordData)
				R.id.vFlRecommend -> {
					// Recommend, guide and main detail do nothing until a weather bean is stored
					// on the record.
					recordData?.weatherBean?.let {
						(getPresenter() as NiceFriendWeatherContract.NiceFriendWeatherPresenter?)?.showRecommendations(it)
					}
				}
				R.id.vFlGuile -> {
					recordData?.weatherBean?.let {
						(getPresenter() as NiceFriendWeatherContract.NiceFriendWeatherPresenter?)?.showGetAlongGuide(it)
					}
				}
				R.id.vFlChangeBg -> {
					// The cover name joins the user id, the record id and a timestamp to the
					// second, so each change within a different second gets a new name.
					val loginUser = UserInfoManager.instance.userInfo
					recordData?.let {

							(getPresenter() as NiceFriendWeatherContract.NiceFriendWeatherPresenter?)?.changeCover("cover_${loginUser.userId}${it.id}${DateUtils.formatNow("yyyy-MM-dd-HH-mm-ss")}")

					}
				}
				R.id.vFlMain, R.id.vLlMainMore -> {
					recordData?.weatherBean?.let {

							(getPresenter() as NiceFriendWeatherContract.NiceFriendWeatherPresenter?)?.showWeatherDetail(recordData?.gender, it)

					}
				}
			}
		}
	}


	companion object {
		/**
		 * Passes the record as the intent extra that initData reads back under the same key; a
		 * null context starts nothing.
		 */
		fun start(context: Context?, mRecordData: RecordData) {
			context?.startActivity<FriendWeatherDetailActivity>(AppKeys.UserInfoKeys.recordDataKey to mRecordData)
		}
	}
}
