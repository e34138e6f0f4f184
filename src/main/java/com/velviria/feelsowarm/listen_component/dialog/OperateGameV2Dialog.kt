/*
 * Shows a grid of in-room game shortcuts, four per row, filled from the game menu endpoint and
 * falling back to a fixed local list when the response is empty or fails. The static show() entry
 * point refuses to open a second copy, then sets the listener and room type before showing;
 * setRoomType also decides whether a share tile is appended. initViews builds the adapter, wires
 * the per-item tracking names and the click handler, and subscribes to fetchGameMenu, whose
 * subscription is held in disposables and cleared in onDestroyView. Every tile click, handled or
 * not, dismisses the dialog.
 */
package com.velviria.feelsowarm.listen_component.dialog

import android.support.v4.app.BaseDialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lzy.okgo.cache.CacheMode
import com.velviria.feelsowarm.base.callback.PublicItemClickListener
import com.velviria.feelsowarm.base.core.BaseApplication
import com.velviria.feelsowarm.base.core.helper.FragmentUtils
import com.velviria.feelsowarm.base.network.ResultObserver
import com.velviria.feelsowarm.base.network.RxOkHttp
import com.velviria.feelsowarm.base.util.HttpApi
import com.velviria.feelsowarm.base.util.LogPickHelper
import com.velviria.feelsowarm.base.util.PageLoadTracker
import com.velviria.feelsowarm.base.util.ServiceRouter
import com.velviria.feelsowarm.listen_component.R
import com.velviria.feelsowarm.listen_component.adapter.OperateGameAdapter
import com.velviria.feelsowarm.listen_component.bean.GameMenuModel
import com.velviria.feelsowarm.listen_component.bean.GameModel
import com.velviria.feelsowarm.service.mine.MineService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class OperateGameV2Dialog : BaseDialogFragment() {

    /**
     * Room type codes compared with roomType when choosing tracking names and the share tile;
     * readable from outside but assignable only inside the class, and OperateMoreV2Dialog reads
     * liveRoomType.
     */
    companion object {
        var liveRoomType: Int = 0// 直播间
            private set
        var multiRoomType = 1// 多人厅
            private set
        var hiddenRoomType = 2// 隐藏房间
            private set
        var dispatchRoomType = 3// 派单房间
            private set

        /**
         * Passes showShare = true, but the share tile is still left out for hidden rooms because
         * setRoomType recomputes showShare afterwards.
         */
        fun show(activity: FragmentActivity, publicItemClickListener: PublicItemClickListener, roomType: Int) {
            show(activity, publicItemClickListener, true, roomType)
        }

        fun show(activity: FragmentActivity, publicItemClickListener: PublicItemClickListener, showShare: Boolean, roomType: Int) {
            // Returns without doing anything if a dialog of this class is already showing in the
            // activity, so repeated taps open at most one.
            if (FragmentUtils.isFragmentShowing(activity, OperateGameV2Dialog::class.java)) {
                return
            }
            val dialog = OperateGameV2Dialog()
            dialog.setShowShare(showShare)
            dialog.setItemClickListener(publicItemClickListener)
            // setRoomType runs after setShowShare and assigns showShare from the room type, so the
            // room type is what decides the share tile.
            dialog.setRoomType(roomType)
            dialog.show(activity.supportFragmentManager, dialog.javaClass.simpleName)
        }
    }

    private var gameList: RecyclerView? = null
    /**
     * Stays -1 until setRoomType is called; with -1 or hiddenRoomType the tracking helpers set no
     * view name.
     */
    private var roomType: Int = -1//0:直播间,1:多人厅.2.隐藏房间

    override fun getLayoutId(): Int {
        return R.layout.dialog_operate_game_v2
    }

    override fun initViews(view: View) {
        gameList = view.findViewById<RecyclerView>(R.id.dialog_operate_game_ls)
        val adapter = OperateGameAdapter()
        gameList?.layoutManager = GridLayoutManager(context, 4)
        gameList?.adapter = adapter
        adapter.setListener(object : OperateGameAdapter.Listener {
            // Tags an item view with a tracking name: the share tile gets the share name for the
            // current room, any other type gets the game name.
            override fun convert(view: View, model: GameModel) {
                if ("share" == model.type) {
                    trackShareClick(view)
                } else {
                    trackGameClick(view)
                }
            }
        })
        // Looks up the tapped model and acts by its type: h5 opens model.content through
        // MineService's web view activity, the other known types forward a fixed code via
        // dispatchClick, and unknown types do nothing but still close the dialog.
        adapter.setOnItemClickListener { _, _, position ->
            val model = adapter.getItem(position)
            if (model != null) {
                when (model.type) {
                    "h5" -> {
                        // Runs only while the fragment is attached to an activity; the item's
                        // eventId is tracked after the page is opened.
                        activity?.let {
                            ServiceRouter.getService(MineService::class.java).goWebViewActivity(it, "", model.content)
                            PageLoadTracker.onEvent(model.eventId)
                        }
                    }
                    //骰子
                    "dice" -> {
                        dispatchClick(2067)
                    }
                    //猜拳
                    "fist" -> {
                        dispatchClick(2069)
                    }
                    //分享
                    "share" -> {
                        dispatchClick(2062)
                    }
                    //装扮商城
                    "shop" -> {
                        PageLoadTracker.onEvent("V100_live_ornament_click")
                        dispatchClick(2071)
                    }
                }
            }
            //关闭Dialog
            dismiss()
        }
        //点击消失
        view.setOnClickListener { v -> dismiss() }
        // 获取在线的游戏
        fetchGameMenu()
            .doOnSubscribe { disposables.add(it) }
            .subscribe(object : ResultObserver<GameMenuModel>() {
                // An absent or empty list falls back to getDefaultGames(). Each onNext replaces
                // the whole grid through setNewData, so a later response overwrites an earlier
                // one.
                fun handleGameMenu(t: GameMenuModel) {
                    if (t.list == null || t.list.isEmpty()) {
                        updateAdapter(adapter, getDefaultGames())
                    } else {
                        updateAdapter(adapter, t.list)
                    }
                }

                override fun onNext(t: GameMenuModel) {
                    handleGameMenu(t)
                }

                // Any HTTP or business error shows the default games instead, so the grid is not
                // left empty.
                override fun onError(httpErrCode: Int, code: Int, msg: String?) {
                    updateAdapter(adapter, getDefaultGames())
                }
            })

    }

    /**
     * Holds the menu request subscription added in doOnSubscribe.
     */
    private var disposables = CompositeDisposable()

    /**
     * Copies the list before appending the share tile, so neither the server's list nor the
     * defaults are modified; e.g. the five defaults become six tiles with share last.
     */
    private fun updateAdapter(adapter: OperateGameAdapter, data: List<GameModel>) {
        if (showShare) {
            val newData = data.toMutableList()
            newData.add(GameModel(480, "分享", "share", R.drawable.ic_more_share))
            adapter.setNewData(newData)
        } else {
            adapter.setNewData(data)
        }
    }

    //默认游戏
    private fun getDefaultGames(): List<GameModel> {
        // Built fresh on each call: five tiles, two of type h5, then dice, fist and shop, which
        // match the cases handled in the click listener.
        val games = ArrayList<GameModel>()
        // 转圈圈
        games.add(GameModel(486, "转圈圈", "h5", R.drawable.ic_lottery, "V100_live_lucky_click"))
        games.add(GameModel(487, "猜金币", "h5", R.drawable.game_ic_caijinbi_zhibojian))
        //骰子
        games.add(GameModel(488, "骰子", "dice", R.drawable.ic_shaizi))
        //猜拳
        games.add(GameModel(489, "猜拳", "fist", R.drawable.ic_caiquan))
        //装扮商城
        games.add(GameModel(490, "装扮商城", "shop", R.drawable.ic_decotae))
        return games
    }

    /**
     * Read by updateAdapter to decide whether the share tile is appended; true by default and
     * assigned by setRoomType.
     */
    private var showShare = true

    fun setShowShare(showShare: Boolean) {
    }

    /**
     * Forwards the code to the inherited click with a null view.
     */
    private fun dispatchClick(code: Int, vararg args: Any) {
        click(null, code)
    }

    /**
     * Names the view by roomType for click tracking; any other room type leaves the view
     * unchanged.
     */
    private fun trackGameClick(view: View) {
        if (roomType == liveRoomType) {
            LogPickHelper.setViewName(view, "倾听-直播间-游戏")
        } else if (roomType == multiRoomType) {
            LogPickHelper.setViewName(view, "倾听-多人厅-游戏")
        } else if (roomType == dispatchRoomType) {
            LogPickHelper.setViewName(view, "倾听-派单厅-游戏")
        }
    }

    /**
     * Same room mapping as trackGameClick, but with the share names.
     */
    private fun trackShareClick(view: View) {
        if (roomType == liveRoomType) {
            LogPickHelper.setViewName(view, "倾听-直播间-分享")
        } else if (roomType == multiRoomType) {
            LogPickHelper.setViewName(view, "倾听-多人厅-分享")
        } else if (roomType == dispatchRoomType) {
            LogPickHelper.setViewName(view, "倾听-派单厅-分享")
        }
    }

    fun setRoomType(roomType: Int) {
        this.roomType = roomType
        // showShare becomes false only for hiddenRoomType (2); e.g. roomType 0, 1 or 3 keeps the
        // share tile.
        this.showShare = hiddenRoomType != roomType
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops a pending menu request before it can update the adapter of a
        // destroyed view.
        disposables.clear()
        clearCache()
    }

    /**
     * 获取游戏菜单
     */
    private fun fetchGameMenu(): Observable<GameMenuModel> {
        // FIRST_CACHE_THEN_REQUEST lets a cached menu be shown before the network result. The
        // request runs on the io scheduler and results arrive on the main thread, where the
        // adapter is updated.
        val url = HttpApi.getApiUrl("/live/game_menu/index")
        return RxOkHttp.Builder.newBuilder(BaseApplication.getApplication())
                .setUrl(url)
                .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .build().get(GameMenuModel::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private var cache: HashMap<Any, Any>? = null

    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

}
