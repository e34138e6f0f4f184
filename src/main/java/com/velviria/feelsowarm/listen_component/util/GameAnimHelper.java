/*
 * Turns room game messages into dice and rock-paper-scissors animations and result images, and
 * opens the minesweeper result dialog. Static helpers read the game type and result index from a
 * message data map and map them to an SVGA file, a loop count and a drawable. The single instance
 * holds the SVGA parser that loads those files and plays them into a CustomSvgaImageView.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.content.Context;
import android.view.View;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.ChatModel;
import com.velviria.feelsowarm.listen_component.dialog.MinesweeperResultDialog;
import com.velviria.feelsowarm.listen_component.interf.IGameAction;
import com.velviria.feelsowarm.listen_component.view.CustomSvgaImageView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.Map;

public class GameAnimHelper {

    public static GameAnimHelper instance;
    private SVGAParser svgaParser;

    public static GameAnimHelper getInstance() {
        if (instance == null) {
            synchronized (GameAnimHelper.class) {
                if (instance == null) {
                    instance = new GameAnimHelper();
                }
            }
        }
        return instance;
    }

    private GameAnimHelper() {
        // The parser is built with the application context, so the singleton holds no activity.
        svgaParser = new SVGAParser(BaseApplication.getApplication());
    }

    /**
     * Expects data to hold game_type, wf_id and an Integer game_over_index. Example: game_touzi
     * with index 3 yields the dice-3 drawable, shaizi.svga and 6 loops. An unknown type keeps
     * index -1 and gets shaizi.svga with 3 loops.
     */
    public static void showGameAnimation(IGameAction iGameAction, Map<String, Object> data) {

        //游戏动画
        Object gameType = data.get("game_type");
        int idx = -1;

        //用户微番号，用于在公屏提示
        String extra = data.get("wf_id").toString();
        //本地用的idx
        int localIdx = (int) data.get("game_over_index");
        int finalIdx = idx;
        if ("game_touzi".equals(gameType)) {
            finalIdx = diceResId(localIdx);
        } else if ("game_caiquan".equals(gameType)) {
            finalIdx = fingerResId(localIdx);
        }

        //显示动画文件
        String animFile = getGameAnimFile(gameType);
        //svga 动画加载的次数
        int animLoop = getGameAnimLoops(gameType);
        iGameAction.showGameAnimator(extra, animFile, animLoop, finalIdx);
    }

    /**
     * With tryVersion the static result image is set and nothing is parsed. Otherwise the file is
     * parsed asynchronously and played once ready, and a parse error leaves the view as it was.
     */
    public void playSvga(final String svga, final int resId, final int resLoop, final boolean tryVersion, final CustomSvgaImageView customSvga) {
        if (tryVersion) {
            customSvga.setImageResource(resId);
        } else {
            customSvga.setCallback(null);
            svgaParser.parse(svga, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable svgaDrawable = new SVGADrawable(videoItem);
                    showSvgaDrawable(svgaDrawable, customSvga, resLoop);
                    //防止停留到第一帧
                    customSvga.setFinishResId(resId);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * The argument order differs from playSvga: here the loop count comes before the drawable id.
     */
    public void playSvgaWithRes(final String svga, final int resLoop, final int resId, final CustomSvgaImageView customSvga) {
        playSvga(svga, resId, resLoop, false, customSvga);
    }

    /**
     * Loops are set before startAnimation so that the count applies to this run.
     */
    private void showSvgaDrawable(SVGADrawable svgaDrawable, CustomSvgaImageView customSvga, int resLoop) {
        customSvga.setVisibility(View.VISIBLE);
        customSvga.setImageDrawable(svgaDrawable);
        customSvga.setLoops(resLoop);
        customSvga.startAnimation();
    }

    /**
     * Used for a chat list item. History messages, or messages whose data1 is already true, show
     * the final image instead of replaying. data1 is set to true at the end, even for an unknown
     * game type, so binding the same message again does not animate a second time; data1 must hold
     * a Boolean when present.
     */
    public static void showGameResult(CustomSvgaImageView customSvga, Map<String, Object> data, final ChatModel chatModel) {
        String gameType = data.get("game_type").toString();
        final int finalIdx = (int) data.get("game_over_index");

        customSvga.setListItem(true);
        // 历史消息或已播放过的消息直接显示结果图
        boolean fromHistory = chatModel.isHistory() || (chatModel.getData1() != null && (boolean) chatModel.getData1());
        if ("game_touzi".equals(gameType)) {
            // Here dice play 5 loops and rock-paper-scissors 3, unlike the 6 and 3 that
            // getGameAnimLoops returns.
            customSvga.loadSvga("shaizi.svga", diceResId(finalIdx), fromHistory, 5);
        } else if ("game_caiquan".equals(gameType)) {
            customSvga.loadSvga("caiquan.svga", fingerResId(finalIdx), fromHistory, 3);
        }
        chatModel.setData1(true);
    }

    //骰子图片
    private static int diceResId(int resultDice) {
        // Values 1 to 6 pick the matching face; any other value falls back to the six face.
        switch (resultDice) {
            case 1:
                return R.drawable.ic_game_dice_1;
            case 2:
                return R.drawable.ic_game_dice_2;
            case 3:
                return R.drawable.ic_game_dice_3;
            case 4:
                return R.drawable.ic_game_dice_4;
            case 5:
                return R.drawable.ic_game_dice_5;
            case 6:
                return R.drawable.ic_game_dice_6;
        }
        return R.drawable.ic_game_dice_6;
    }

    //剪刀
    private static int fingerResId(int resultDice) {
        // Values 1 to 3 pick the matching hand; any other value falls back to the first hand.
        switch (resultDice) {
            case 1:
                return R.drawable.ic_game_finger_1;
            case 2:
                return R.drawable.ic_game_finger_2;
            case 3:
                return R.drawable.ic_game_finger_3;
        }
        return R.drawable.ic_game_finger_1;
    }

    public static String getGameAnimFile(Object gameType) {
        String animFile;
        // Any type other than rock-paper-scissors, including null, uses the dice file.
        if ("game_touzi".equals(gameType)) {
            animFile = "shaizi.svga";
        } else if ("game_caiquan".equals(gameType)) {
            animFile = "caiquan.svga";
        } else {
            animFile = "shaizi.svga";
        }
        return animFile;
    }

    public static int getGameAnimLoops(Object gameType) {
        int animLoop;
        // Only the dice type gets 6 loops; every other type gets 3.
        if ("game_touzi".equals(gameType)) {
            animLoop = 6;
        } else if ("game_caiquan".equals(gameType)) {
            animLoop = 3;
        } else {
            animLoop = 3;
        }
        return animLoop;
    }

    /**
     * 扫雷动画
     */
    public static void showGameText(Context context, Map<String, Object> data) {
        // data must hold game_text; its string form becomes the dialog's text.
        String text = data.get("game_text").toString();
        MinesweeperResultDialog mineResultDialog = new MinesweeperResultDialog(context, text);
        mineResultDialog.showInWindow();
    }
}
