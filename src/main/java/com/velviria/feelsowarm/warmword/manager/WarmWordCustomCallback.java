/*
 * Runs a swipeable card stack in a RecyclerView. Swiping a card up removes it from the caller's
 * word list and pushes it onto a stack of removed cards. Swiping down puts the most recently
 * removed card back at the front, and the adapter is refreshed after each change. While a finger
 * drags, onChildDraw rescales the cards below, or fills a child view with the last removed card
 * and slides it in from above; the imageLoaded flag marks that this preview has been filled.
 * clearView then drops any elevation raised during the pull, and the listener gets code 0, 1 or 2
 * depending on the case.
 */
package com.velviria.feelsowarm.warmword.manager;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.image.GlideLoader;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.warmword.R;
import com.velviria.feelsowarm.base.bean.WarmWordListBean;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

/**
 * 卡片滑动事件回调
 */
public class WarmWordCustomCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Used by getSwipeDistance and passed back to the listener as the view argument.
     */
    private RecyclerView recyclerView;
    /**
     * The dY of the last onChildDraw call that got past the two early cases, compared with the
     * next dY to tell whether a downward pull is still growing.
     */
    private float lastDy;
    private RecyclerView.Adapter adapter;
    private List<WarmWordListBean.WarmRvListBean> warmWords;
    /**
     * Used as a stack: each put uses the current size as its key, and each restore reads and
     * removes key size()-1, so the keys stay 0..n-1 in removal order.
     */
    private SparseArray<WarmWordListBean.WarmRvListBean> removedWords = new SparseArray<>();
    private IOnItemClickListener itemClickListener;
    /**
     * True once a downward pull has filled a view with a removed card and moved it on top; it
     * changes which child indexes onChildDraw uses.
     */
    private boolean imageLoaded;

    /**
     * 滑动距离定义为卡片宽度的一半
     */
    private float getSwipeDistance(RecyclerView.ViewHolder viewHolder) {
        // The viewHolder is ignored; a 1000 px wide list gives 500 px.
        return recyclerView.getWidth() * 0.5f;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every drag-to-reorder move.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 上滑
        if (direction == ItemTouchHelper.UP) {

            // Swiping the last list position up is refused: the list is left as it is and the
            // redraw brings the card back, so with 5 items a swipe on position 4 does nothing.
            if (viewHolder.getLayoutPosition() == warmWords.size() - 1) {
                adapter.notifyDataSetChanged();
                return;
            }
            // The removed item is stored under the current stack size, so a third removal lands at
            // key 2.
            WarmWordListBean.WarmRvListBean letgoLetterBean = warmWords.remove(viewHolder.getLayoutPosition());
            removedWords.put(removedWords.size(), letgoLetterBean);
            adapter.notifyDataSetChanged();
            // 如果剩余的卡片不足3张，就通知监听者
            if (warmWords.size() <= 3 && itemClickListener != null) {
                itemClickListener.onItemClick(recyclerView, 0, this, null);
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(recyclerView, 2, this, null);
            }


            // 下滑
        } else if (direction == ItemTouchHelper.DOWN) {
            // 如果没有移除过的卡片，就不让滑动
            if (removedWords.size() == 0) {
                // With nothing to restore, the redraw returns the swiped card to its place.
                adapter.notifyDataSetChanged();
                return;
            }

            // 取回最后移除的卡片
            warmWords.add(0, removedWords.get(removedWords.size() - 1));
            // The item is read before its key is removed; the other order would insert a null.
            removedWords.remove(removedWords.size() - 1);
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * View的绘制
     *
     * @param isCurrentlyActive isCurrentlyActive为false时为释放操作
     */
    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The superclass applies the default translation to the dragged card before the other
        // children are adjusted.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        int childCount = recyclerView.getChildCount();

        // 如果没有可取回的卡片，就不动了
        if (lastDy <= dY && dY > 0 && removedWords.size() == 0) {
            recyclerView.getChildAt(childCount - 1).setTranslationY(0);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(recyclerView, 1, this, null);
            }
        } else if (childCount == 1) {
            // 如果只剩一张了，就不让滑了
            recyclerView.getChildAt(childCount - 1).setTranslationY(0);
            if (dY < 0) {
                ToastUtils.getInstance().show(viewHolder.itemView.getContext(), "今日浏览内容已达上限，请明日再来！");
            }
            return;
        } else {
            // 记录上一次手指移动的位置
            lastDy = dY;
            // 往下拉
            if (dY > 0) {
                // Before the preview is raised, the last child is the dragged card; after the
                // preview has been re-added on top, that card is second to last.
                View lastView = recyclerView.getChildAt(imageLoaded ? childCount - 2 : childCount - 1);
                lastView.setTranslationY(0);
                // 计算比例值
                double ratio = Math.sqrt(dX * dX + dY * dY) / getSwipeDistance(viewHolder);
                if (ratio > 1) {
                    ratio = 1;
                }

                // 越滑越小
                lastView.setScaleX((float) (1 - CardStackScale.scaleXStep * ratio));

                // 越滑越大
                lastView.setScaleY((float) (1 + CardStackScale.scaleYStep * ratio));

                // 取最底层的卡片，移到最上层
                View view = recyclerView.getChildAt(imageLoaded ? childCount - 1 : 0);
                // Removing and re-adding the bottom child makes it the last in drawing order, so
                // it is drawn on top of the stack. This is done once per pull.
                if (!imageLoaded) {
                    recyclerView.removeView(view);
                    recyclerView.addView(view);
                }

                // Raises the preview above its neighbours; clearView sets the elevation back to 0.
                ViewCompat.setElevation(view, DensityUtil.dp2px(1f));
                view.setScaleY(1);
                view.setScaleX(1);

                // 随着手指移动，加载信件内容
                view.setTranslationY((float) (ratio * viewHolder.itemView.getHeight() - viewHolder.itemView.getHeight()));
                if (!imageLoaded) {

                    // The preview shows the card a downward swipe would restore.
                    WarmWordListBean.WarmRvListBean warmWordValue = removedWords.get(removedWords.size() - 1);
                    // 加载图片
                    GlideLoader.loadImage(viewHolder.itemView.getContext(), view.findViewById(R.id.user_infor_image), warmWordValue.getUrl(), 0);
                    // 设置文字
                    TextView contentView = view.findViewById(R.id.warmword_list_item_text);
                    contentView.setText(warmWordValue.getContent());
                    // 设置用户信息
                    // 设置用户昵称
                    ((TextView) view.findViewById(R.id.user_nickname)).setText(warmWordValue.getUser_name());
                    // 设置用户头像
                    GlideLoader.loadImage(viewHolder.itemView.getContext(), view.findViewById(R.id.user_image), warmWordValue.getAvatar(), R.drawable.base_default_user_circle);


                    // Setting the flag makes the fill and the re-add happen once per pull.
                    imageLoaded = true;
                }


                // 往上滑
            } else {
                double ratio = Math.sqrt(dX * dX + dY * dY) / getSwipeDistance(viewHolder);
                if (ratio > 1) {
                    ratio = 1;
                }
                // Layers are counted from the top: the top child has scale 0 and is left to the
                // superclass.
                for (int j = 0; j < childCount; j++) {
                    View layoutView = recyclerView.getChildAt(j);
                    // 从最上层数起的层级
                    int scale = childCount - j - 1;
                    // Middle layers grow from 1 - step*scale toward the size of the layer above;
                    // with a step of 0.05 and scale 2, scaleX goes from 0.9 at ratio 0 to 0.95 at
                    // ratio 1.
                    if (scale > 0 && scale < CardStackScale.getVisibleCount() - 1) {
                        // 中间的卡片随手指移动逐渐恢复大小
                        layoutView.setScaleX((float) (1 - CardStackScale.scaleXStep * scale + CardStackScale.scaleXStep * ratio));
                        if (CardStackScale.reverseOrder) {
                            layoutView.setScaleY((float) (1 + CardStackScale.scaleYStep * scale - CardStackScale.scaleYStep * ratio));
                        } else {
                            layoutView.setScaleY((float) (1 - CardStackScale.scaleYStep * scale + CardStackScale.scaleYStep * ratio));
                        }
                    } else if (scale == CardStackScale.getVisibleCount() - 1) {
                        // 最底层的卡片，纵向按上一层的比例缩放
                        layoutView.setScaleX((float) (1 - CardStackScale.scaleXStep * scale + CardStackScale.scaleXStep * ratio));
                        if (CardStackScale.reverseOrder) {
                            layoutView.setScaleY((float) (1 + CardStackScale.scaleYStep * (scale - 1) + CardStackScale.scaleYStep * ratio * CardStackScale.scaleYStep));
                        } else {
                            layoutView.setScaleY((float) (1 - CardStackScale.scaleYStep * (scale - 1) - CardStackScale.scaleYStep * ratio * CardStackScale.scaleYStep));
                        }
                    }
                }

            }
            // When the drag is upward or zero after a preview was raised, child 0 is reset and the
            // flag cleared, so the next downward pull fills and moves a view again.
            if (dY <= 0) {
                if (imageLoaded) {
                    View view = recyclerView.getChildAt(0);
                    view.setTranslationY(0f);
                    imageLoaded = false;
                }
            }
        }
    }


    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Clears the elevation of every child, including the preview raised during a pull.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            float evaluation = ViewCompat.getElevation(view);
            if (evaluation > 0) ViewCompat.setElevation(view, 0);
        }
    }

    /**
     * 每秒拖动速度的临界值。如果拖动超过此值并松开，项目将滑出屏幕
     */
    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        // Returns a fixed 1.0 in place of the framework default that is passed in.
        return 1.0f;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return super.getSwipeEscapeVelocity(defaultValue);
    }

    /**
     * 移动率，表示滑动距离和项目整体宽度的比率。
     */
    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // Releasing after a drag of a tenth of the item's size along the swipe direction counts as
        // a swipe.
        return 0.1f;
    }


    protected WarmWordCustomCallback(RecyclerView recyclerView, RecyclerView.Adapter adapter,
                                     List<WarmWordListBean.WarmRvListBean> warmWords, IOnItemClickListener itemClickListener) {

        // Zero is passed for both the drag and the swipe directions; the list reference is kept as
        // it is, so onSwiped edits the caller's list.
        super(0, 0);
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.warmWords = warmWords;
        this.itemClickListener = itemClickListener;
    }

}
