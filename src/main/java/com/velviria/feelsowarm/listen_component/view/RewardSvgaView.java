/*
 * Plays gift, prop and entry-vehicle notifications one at a time on a shared SVGAImageView, fed by
 * EventBus events. Each subscriber appends work to FIFO queues and calls scheduleNext, which posts
 * a message to MessageHandler; on that message the handler starts a pending vehicle first,
 * otherwise the next gift or prop in arrival order. Gift and vehicle SVGA files are parsed on a
 * thread pool, and the finished drawable comes back to the handler as a second message type, which
 * starts the animation. When the single loop finishes, or any load fails, clearPlayback resets the
 * state and schedules the next item, so the queues keep draining.
 */
package com.velviria.feelsowarm.listen_component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.event.accompany.AccompanyActionEvent;
import com.velviria.feelsowarm.base.event.prop.PropMessageEvent;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.listen_component.bean.DecorateUserJoinInfo;
import com.velviria.feelsowarm.listen_component.bean.RewardNotify;
import com.velviria.feelsowarm.listen_component.bean.RewardPropMsgModel;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

import oms.mmc.pay.OrderAsync;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * 礼物动画播放控制器
 */
public class RewardSvgaView {
    /**
     * The one view every animation shares; its visibility is turned on when an item starts and
     * turned off once nothing is left to play.
     */
    private SVGAImageView svgaView;
    //先进先出队列（礼物播放任务队列）
    private LinkedList<RewardGiftListModel.GiftBean> giftQueue = new LinkedList<>();
    //先进先出队列（正在播放的任务）
    private LinkedList<Object> playingQueue = new LinkedList<>();
    //先进先出队列 （vehicle任务队列）
    private LinkedList<String> vehicleUrlQueue = new LinkedList<>();
    //先进先出队列 （与vehicle任务一一对应的进场用户名和进场信息）
    private LinkedList<String> joinNameQueue = new LinkedList<>();
    /**
     * Kept index-aligned with vehicleUrlQueue and joinNameQueue: all three are appended in the
     * same event and their heads are removed in the same handler step.
     */
    private LinkedList<String> joinJsonQueue = new LinkedList<>();
    //先进先出队列 （正在播放的vehicle地址）
    private LinkedList<String> runningUrls = new LinkedList<>();
    //先进先出队列 （播放的礼物，还是道具, 入的是简单字符串"reward" "prop"）
    private LinkedList<String> typeQueue = new LinkedList<>();
    //先进先出队列 （播放的道具）
    private LinkedList<RewardPropMsgModel> propQueue = new LinkedList<>();
    //消息处理器
    private MessageHandler handler;
    //是否正在播放
    private boolean isPlaying = false;

    /**
     * Application context, so the parser created from it does not hold on to the view's Activity.
     */
    private Context context;

    /**
     * Static because the static MessageHandler reads it in requestVehicleInfo; it is overwritten
     * when join info arrives and again from joinNameQueue when a vehicle actually starts.
     */
    private static String joinUserName;

    private static String joinInfoJson;

    /**
     * Set when a gift whose option is "company" is dequeued and cleared in onFinished after
     * posting the follow-up event; being static, it is shared by every instance.
     */
    private static boolean companyRewardPending = false;

    //svga动画解析器
    private SVGAParser svgaParser;

    /**
     * Paint for the custom sender-name drawer; the receiver and gift-name drawers use the two
     * paints below.
     */
    private TextPaint namePaint;
    private TextPaint receiverPaint;
    private TextPaint giftPaint;

    /**
     * Used only for the gift named "大爱神", whose names go through setDynamicText instead of a
     * custom drawer.
     */
    private TextPaint boldNamePaint;

    /**
     * Values from the gift's key-value bean, used as the SVGA layer keys that prepareGiftDrawable
     * fills.
     */
    private String senderName;
    private String senderAvatar;
    private String receiverName;
    private String receiverAvatar;

    /**
     * Values from the gift's local-value bean: the actual names and avatar URLs drawn into those
     * layers.
     */
    private String localSenderName;
    private String localSenderAvatar;
    private String localReceiverName;
    private String localReceiverAvatar;

    //svga动画动态实体
    private SVGADynamicEntity dynamicEntity;

    /**
     * Last parsed join info; an event with empty JSON leaves the previous value in place.
     */
    private DecorateUserJoinInfo joinInfo;

    /**
     * Registers with EventBus before the handler and parser exist, so release must be called to
     * unregister; the Handler built in initPaints binds to the Looper of the thread running this
     * constructor.
     */
    public RewardSvgaView(SVGAImageView svgaView) {
        this.svgaView = svgaView;
        context = svgaView.getContext().getApplicationContext();
        EventBusUtils.register(this);
        initPaints();
    }

    /**
     * Passes this as msg.obj so the instanceof check in handleMessage accepts it; each enqueue
     * posts one message, and any message that arrives while something is playing is simply dropped
     * by the isPlaying check.
     */
    private void scheduleNext() {
        handler.sendMessage(handler.obtainMessage(1, this));
    }

    /**
     * 初始化画笔、处理器和解析器
     */
    private void initPaints() {
        namePaint = new TextPaint();
        namePaint.setColor(Color.WHITE);
        namePaint.setAntiAlias(true);
        // Paint text sizes are in pixels, not scaled units.
        namePaint.setTextSize(28);
        namePaint.setFakeBoldText(true);

        receiverPaint = new TextPaint();
        receiverPaint.setAntiAlias(true);
        receiverPaint.setColor(Color.parseColor("#FFFFE898"));
        receiverPaint.setTextSize(20);

        giftPaint = new TextPaint();
        giftPaint.setAntiAlias(true);
        giftPaint.setColor(Color.WHITE);
        giftPaint.setTextSize(20);

        boldNamePaint = new TextPaint();
        boldNamePaint.setColor(Color.WHITE);
        boldNamePaint.setAntiAlias(true);
        boldNamePaint.setTextSize(25);
        boldNamePaint.setFakeBoldText(true);

        // Created here rather than in the field initializer so that it shares the same setup step
        // as the paints and parser.
        handler = new MessageHandler(this);

        svgaParser = new SVGAParser(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(RewardNotify message) {
        // Builds a gift locally from a reward notification, with one combo and the coin amount
        // taken from the message.
        RewardGiftListModel.GiftBean giftInfo = new RewardGiftListModel.GiftBean();
        giftInfo.setCoin(message.getRewardCoin());
        giftInfo.setCombo(1);

        String giftName;
        switch (message.getRewardType()) {
            case 1:
                giftName = "暖心糖";
                break;
            case 2:
                giftName = "厉害鸭";
                break;
            default:
                giftName = "吊炸天";
        }
        giftInfo.setGiftName(giftName);
        giftInfo.setIconUrl("");
        // These strings are the SVGA layer keys that prepareGiftDrawable fills; no receiver avatar
        // or receiver name keys are set, so those layers are skipped for these gifts.
        RewardGiftListModel.GiftBean.SvgaKeyValueBean svgaKeyValue = new RewardGiftListModel.GiftBean.SvgaKeyValueBean();
        svgaKeyValue.setGift_name("liwuming");
        svgaKeyValue.setRewarder_avatar("tx");
        svgaKeyValue.setRewarder_name("username");
        giftInfo.setSvgaKeyValue(svgaKeyValue);
        String svgaUrl = "https://assets.example/svga/nuanxintang.svga";

        // Example: reward type 2 gives the name "厉害鸭" and the lihaiya file, and type 3 gives "吊炸天"
        // and the diaozhatian file.
        if (message.getRewardType() == 2) {
            svgaUrl = "https://assets.example/svga/lihaiya.svga";
        } else if (message.getRewardType() == 3) {
            svgaUrl = "https://assets.example/svga/diaozhatian.svga";
        }

        giftInfo.setSvgaUrl(svgaUrl);

        RewardGiftListModel.GiftBean.LocalValueBean localValueBean = new RewardGiftListModel.GiftBean.LocalValueBean();
        localValueBean.setRewarder_avatar(message.getSenderAvatar());
        localValueBean.setRewarder_name(message.getRewardSender());
        localValueBean.setReceiver_name(message.getRewardReceiver());

        giftInfo.setLocalValue(localValueBean);
        typeQueue.add("reward");
        giftQueue.add(giftInfo);

        scheduleNext();

    }

    /**
     * 接收到礼物消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiverEventMessage(RewardGiftListModel.GiftBean giftDTO) {

        //需要过滤重复礼物
        for (RewardGiftListModel.GiftBean bean : giftQueue) {
            // Duplicates are checked only against gifts still waiting in giftQueue that have a
            // non-empty message id; the gift currently playing and queued props are not compared.
            if (!TextUtils.isEmpty(bean.getGiftMsgId()) && bean.getGiftMsgId().equals(giftDTO.getGiftMsgId())) {
                return;
            }
        }

        //来源类型为3时按道具消息处理
        if (giftDTO.getSourceType() != 3) {
            typeQueue.add("reward");
            giftQueue.add(giftDTO);
            scheduleNext();
        } else {
            // Source type 3 skips the gift animation and is turned into a prop notice.
            enqueuePropMessage(giftDTO);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        // Only code 10042 carries join info; every other EventMessage code is ignored here.
        if (message.getCode() == 10042) {
            joinInfoJson = (String) message.getData();
            if (!TextUtils.isEmpty(joinInfoJson)) {
                joinInfo = GsonHolder.fromJson(joinInfoJson, DecorateUserJoinInfo.class);
            }
            // Returns only when no join info has ever been parsed.
            if (joinInfo == null) {
                return;
            }
            // Queued per vehicle; the static fields that requestVehicleInfo reads are set from
            // these queues when the vehicle actually starts.
            joinUserName = joinInfo.getUserName();
            joinNameQueue.add(joinUserName);
            joinJsonQueue.add(joinInfoJson);
            vehicleUrlQueue.add(joinInfo.getVehicle().getVehicleUrl());
            scheduleNext();
        }
    }

    /**
     * Copies the gift's icon, name, duration, rewarder and a single receiver into a prop model; a
     * gift without a local value is dropped without being enqueued.
     */
    private void enqueuePropMessage(RewardGiftListModel.GiftBean giftDTO) {
        RewardGiftListModel.GiftBean.LocalValueBean localValue = giftDTO.getLocalValue();
        if (localValue != null) {
            RewardPropMsgModel propMsgModel = new RewardPropMsgModel();
            propMsgModel.setGiftUrl(giftDTO.getIconUrl());
            propMsgModel.setGiftName(giftDTO.getGiftName());
            propMsgModel.setDuration(giftDTO.getDuration());
            propMsgModel.setRewarder_name(localValue.getRewarder_name());
            propMsgModel.setRewarder_avatar(localValue.getRewarder_avatar());
            HashSet<String> receiverId = new HashSet<>();
            receiverId.add(localValue.getReceiver_uid());
            propMsgModel.setGiftReceiver_userId(receiverId);
            propMsgModel.setReceiver_name(Collections.singletonList(localValue.getReceiver_name()));
            typeQueue.add("prop");
            propQueue.add(propMsgModel);
            scheduleNext();
        }
    }

    /**
     * 销毁时需要调用此方法，防止内存泄露
     */
    public void release() {
        // Unregisters first so no new events can enqueue work, then empties the queues and drops
        // any pending schedule or drawable-ready messages.
        EventBusUtils.unregister(this);
        giftQueue.clear();
        playingQueue.clear();
        vehicleUrlQueue.clear();
        joinNameQueue.clear();
        joinJsonQueue.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles message 1, which picks and starts the next item, and message 2, which plays a parsed
     * drawable.
     */
    private static class MessageHandler extends Handler {

        //使用弱引用持有外部类的引用
        private WeakReference<RewardSvgaView> outerRef;

        private MessageHandler(RewardSvgaView context) {
            outerRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Through the weak reference, the handler alone does not keep the controller alive;
            // once it is collected, every message is ignored.
            if (outerRef.get() == null) {
                return;
            }
            RewardSvgaView rewardSvgaView = outerRef.get();
            if (msg.what == 1 && msg.obj instanceof RewardSvgaView) {
                //如果在播放，则直接返回
                if (rewardSvgaView.isPlaying) {
                    return;
                }

                // Vehicles take priority over gifts and props: as long as one is queued and
                // nothing is in playingQueue, it starts before any typeQueue entry.
                if (rewardSvgaView.vehicleUrlQueue.size() > 0 && rewardSvgaView.playingQueue.isEmpty()) {
                    String vehicleUrl = rewardSvgaView.vehicleUrlQueue.get(0);
                    rewardSvgaView.runningUrls.add(vehicleUrl);
                    rewardSvgaView.vehicleUrlQueue.remove(0);
                    // The static fields are set from the queue heads before requestVehicleInfo
                    // posts them, so the outgoing event describes the vehicle that is starting.
                    joinUserName = rewardSvgaView.joinNameQueue.remove(0);
                    joinInfoJson = rewardSvgaView.joinJsonQueue.remove(0);
                    rewardSvgaView.isPlaying = true;
                    rewardSvgaView.svgaView.setVisibility(View.VISIBLE);
                    rewardSvgaView.loadVehicleAsync(vehicleUrl);
                    requestVehicleInfo();
                    return;
                }

                //从播放任务队列中取最先放入的播放任务
                if (rewardSvgaView.typeQueue.size() > 0 && rewardSvgaView.playingQueue.isEmpty()) {
                    // The type entry is consumed whether or not the matching gift or prop queue
                    // has an item.
                    String type = rewardSvgaView.typeQueue.remove(0);
                    if (type.equals("reward") && rewardSvgaView.giftQueue.size() > 0) {
                        RewardGiftListModel.GiftBean giftDTO = rewardSvgaView.giftQueue.get(0);
                        rewardSvgaView.playingQueue.add(giftDTO);
                        //因为已放入要播放的项目队列，原任务队列需要移除已选中的项目
                        RewardGiftListModel.GiftBean bean = rewardSvgaView.giftQueue.remove(0);
                        //陪伴类礼物播放结束后需要额外通知
                        if (TextUtils.equals(bean.getOption(), "company")) {
                            companyRewardPending = true;
                        }
                        //将播放标记改为true
                        rewardSvgaView.isPlaying = true;
                        rewardSvgaView.svgaView.setVisibility(View.VISIBLE);
                        //去异步线程（线程池）加载svga文件流
                        rewardSvgaView.loadGiftAsync(giftDTO);
                    } else if (type.equals("prop") && rewardSvgaView.propQueue.size() > 0) {
                        RewardPropMsgModel rewardPropMsgModel = rewardSvgaView.propQueue.get(0);
                        rewardSvgaView.playingQueue.add(rewardPropMsgModel);
                        //因为已放入要播放的项目队列，原任务队列需要移除已选中的项目
                        rewardSvgaView.propQueue.remove(0);
                        //将播放标记改为true
                        rewardSvgaView.isPlaying = true;
                        // Props play no animation here: the notice is posted and the next item is
                        // scheduled at once.
                        showPropNotice(rewardSvgaView, rewardPropMsgModel);
                    }
                } else {
                    //如果播放任务队列为空，且没有正在解析播放的任务，svgaView隐藏就行了
                    rewardSvgaView.svgaView.setVisibility(View.GONE);
                }
            } else if (msg.what == 2 && msg.obj instanceof SVGADrawable) {

                //设置svga完成动画的监听回调
                rewardSvgaView.setFinishCallback();

                // Set after the callback so that the single loop configured there applies to this
                // drawable; the drawable replaces whatever the view showed before.
                rewardSvgaView.svgaView.setImageDrawable((Drawable) msg.obj);
                rewardSvgaView.svgaView.startAnimation();
            }
        }

        /**
         * Announces the entering user with code 10041: the data is the user name, the extra is the
         * raw join JSON, and the source is this handler.
         */
        private void requestVehicleInfo() {
            EventMessage joinUserMessage = new EventMessage();
            joinUserMessage.setSource(this);
            joinUserMessage.setCode(10041);
            joinUserMessage.setData(joinUserName);
            joinUserMessage.setExtra(joinInfoJson);
            EventBusUtils.post(joinUserMessage);
        }

        /**
         * Clears the playing state right after posting code 10045 and schedules the next item, so
         * a prop holds the queue only for this one handler call.
         */
        private void showPropNotice(RewardSvgaView rewardSvgaView, RewardPropMsgModel rewardPropMsgModel) {
            PropMessageEvent propNoticeShowEvent = new PropMessageEvent();
            propNoticeShowEvent.setCode(10045);
            propNoticeShowEvent.setData(rewardPropMsgModel);
            EventBusUtils.post(propNoticeShowEvent);
            rewardSvgaView.playingQueue.clear();
            rewardSvgaView.isPlaying = false;
            rewardSvgaView.scheduleNext();
        }
    }

    /**
     * vehicle开启异步任务
     */
    private void loadVehicleAsync(final String url) {
        // Parsing runs off the handler thread; the result returns as message 2.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> loadVehicleSvga(url));
    }

    /**
     * 加载vehicle的svga文件流
     *
     * @param svgaUrl svga文件url
     */
    private void loadVehicleSvga(String svgaUrl) {
        URL url = null;
        try {
            url = new URL(svgaUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url为空,清空播放记录，播放下一个
        if (url == null) {
            clearPlayback();
            return;
        }

        //拿到svga的url后，开始解析出svga动画
        svgaParser.parse(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {

                final SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                // Sending through the handler makes the view calls in the message-2 branch run on
                // the handler's thread rather than the parser's callback thread.
                handler.sendMessage(handler.obtainMessage(2, drawable));
            }

            @Override
            public void onError() {
                clearPlayback();
            }
        });
    }

    private void loadGiftAsync(final RewardGiftListModel.GiftBean giftEntity) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> loadGiftSvga(giftEntity));
    }

    /**
     * Same flow as loadVehicleSvga, except that the parsed entity is first filled with names and
     * avatars by prepareGiftDrawable.
     */
    private void loadGiftSvga(final RewardGiftListModel.GiftBean giftEntity) {
        URL url = null;
        try {
            url = new URL(giftEntity.getSvgaUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //url为空,清空播放记录，播放下一个
        if (url == null) {
            clearPlayback();
            return;
        }

        //拿到svga的url后，开始解析出svga动画
        svgaParser.parse(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity svgaVideoEntity) {
                prepareGiftDrawable(svgaVideoEntity, giftEntity, new OrderAsync.OnDataCallBack<SVGADrawable>() {
                    @Override
                    public void onCallBack(SVGADrawable svgaDrawable) {
                        sendDrawable(svgaDrawable);
                    }
                });
            }

            private void sendDrawable(SVGADrawable svgaDrawable) {
                // prepareGiftDrawable passes null when the gift has no key values; the item is
                // then skipped like a failed load.
                if (svgaDrawable == null) {
                    clearPlayback();
                    return;
                }
                handler.sendMessage(handler.obtainMessage(2, svgaDrawable));
            }

            @Override
            public void onError() {
                clearPlayback();
            }
        });
    }

    /**
     * Shared by the finish callback and every failure path: empties the playing records, releases
     * the dynamic texts and images, clears isPlaying and posts the next scheduling message.
     */
    private void clearPlayback() {
        playingQueue.clear();
        runningUrls.clear();
        isPlaying = false;
        if (dynamicEntity != null) {
            dynamicEntity.clearDynamicObjects();
            dynamicEntity = null;
        }
        scheduleNext();
    }

    /**
     * 设置svga完成动画的监听回调
     */
    private void setFinishCallback() {
        if (svgaView == null) {
            return;
        }

        if (svgaView.getCallback() == null) {
            svgaView.setLoops(1);
            svgaView.setCallback(new SVGACallback() {

                @Override
                public void onPause() {

                }

                @Override
                public void onFinished() {
                    clearPlayback();
                    // Runs after clearPlayback has already scheduled the next item; the posted
                    // code 45015 tells listeners that a "company" gift has finished playing.
                    if (companyRewardPending) {
                        companyRewardPending = false;
                        AccompanyActionEvent event = new AccompanyActionEvent();
                        event.setCode(45015);
                        EventBusUtils.post(event);
                    }
                }

                @Override
                public void onRepeat() {

                }

                @Override
                public void onStep(int frame, double percentage) {

                }
            });
        }

    }

    /**
     * Maps the gift onto the SVGA layers: each non-empty key from the key-value bean names a
     * layer, and the matching local value supplies the image URL or text; the drawable is then
     * handed to the callback.
     */
    private void prepareGiftDrawable(SVGAVideoEntity svgaVideoEntity,
                                     RewardGiftListModel.GiftBean giftBean,
                                     OrderAsync.OnDataCallBack<SVGADrawable> callback) {
        RewardGiftListModel.GiftBean.SvgaKeyValueBean svgaKeyValueBean = giftBean.getSvgaKeyValue();
        // Without key values or a callback, nothing is built; a present callback gets null.
        if (svgaKeyValueBean == null || callback == null) {
            if (callback != null) {
                callback.onCallBack(null);
            }
            return;
        }
        senderAvatar = svgaKeyValueBean.getRewarder_avatar();
        senderName = svgaKeyValueBean.getRewarder_name();

        receiverAvatar = svgaKeyValueBean.getReceiver_avatar();
        receiverName = svgaKeyValueBean.getReceiver_name();

        localSenderName = giftBean.getLocalValue().getRewarder_name();
        localSenderAvatar = giftBean.getLocalValue().getRewarder_avatar();

        localReceiverName = giftBean.getLocalValue().getReceiver_name();
        localReceiverAvatar = giftBean.getLocalValue().getReceiver_avatar();

        String svgaGiftName = svgaKeyValueBean.getGift_name();
        String localGiftName = giftBean.getGiftName();

        dynamicEntity = new SVGADynamicEntity();

        if (!TextUtils.isEmpty(receiverAvatar)) {
            // The library call takes the image URL first and the layer key second, so the local
            // avatar is loaded into the layer named by the key.
            dynamicEntity.setDynamicImage(localReceiverAvatar, receiverAvatar);
        }

        if (!TextUtils.isEmpty(senderAvatar)) {
            dynamicEntity.setDynamicImage(localSenderAvatar, senderAvatar);
        }

        if (!TextUtils.isEmpty(senderName)) {
            // For "大爱神" the name is drawn by the library as text in the bold 25px paint; every
            // other gift uses the custom drawer below.
            if (TextUtils.equals(giftBean.getGiftName(), "大爱神")) {
                dynamicEntity.setDynamicText(localSenderName, boldNamePaint, senderName);
            } else {
                dynamicEntity.setDynamicDrawer((canvas, v) -> drawSenderName(canvas, v), senderName);
            }
        }

        if (!TextUtils.isEmpty(receiverName)) {
            if (TextUtils.equals(giftBean.getGiftName(), "大爱神")) {
                dynamicEntity.setDynamicText(localReceiverName, boldNamePaint, receiverName);
            } else {
                dynamicEntity.setDynamicDrawer((canvas, v) -> drawReceiverName(canvas, v), receiverName);

            }
        }

        if (!TextUtils.isEmpty(svgaGiftName)) {
            // The local gift name is captured here, so the drawer does not depend on later field
            // changes.
            dynamicEntity.setDynamicDrawer((canvas, v) -> drawGiftName(localGiftName, canvas, v), svgaGiftName);
        }

        callback.onCallBack(new SVGADrawable(svgaVideoEntity, dynamicEntity));
    }


    /**
     * Draws the local sender name at the layer's left edge with its baseline 30px down, using the
     * 28px bold paint.
     */
    private Boolean drawSenderName(Canvas canvas, Integer frameIndex) {
        canvas.drawText(localSenderName, 0, 30, namePaint);
        return false;
    }


    private Boolean drawReceiverName(Canvas canvas, Integer frameIndex) {
        // Receiver name in the 20px gold paint, baseline 21px down.
        canvas.drawText(localReceiverName, 0, 21, receiverPaint);
        return false;
    }


    private Boolean drawGiftName(String giftName, Canvas canvas, Integer frameIndex) {
        // The start and end indices 0 and giftName.length() draw the whole name, with its baseline
        // 21px down.
        canvas.drawText(giftName, 0, giftName.length(), 0, 21, giftPaint);
        return false;
    }


}
