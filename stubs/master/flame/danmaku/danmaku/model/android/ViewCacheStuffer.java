// Stand-in for the unserved DanmakuFlameMaster (master.flame.danmaku): a simple renderer in which
// DanmakuView keeps the added danmaku in a list and draws them scrolling (with the context's
// ViewCacheStuffer when one is set, otherwise their text); draws each danmaku through a view holder made and bound by the
// subclass (measured unbounded, then drawn at its place).
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class ViewCacheStuffer extends BaseCacheStuffer {

    public abstract static class ViewHolder {
        protected final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        public int getMeasureWidth() {
            return itemView.getMeasuredWidth();
        }

        public int getMeasureHeight() {
            return itemView.getMeasuredHeight();
        }

        public void layout(int l, int t, int r, int b) {
            itemView.layout(l, t, r, b);
        }

        public void draw(Canvas canvas, AndroidDisplayer.DisplayerConfig displayerConfig) {
            itemView.draw(canvas);
        }
    }

    private final SparseArray<ViewHolder> holders = new SparseArray<>();

    public abstract ViewHolder onCreateViewHolder(int viewType);

    public abstract void onBindViewHolder(int viewType, ViewHolder viewHolder, BaseDanmaku danmaku,
                                          AndroidDisplayer.DisplayerConfig displayerConfig, TextPaint paint);

    public int getItemViewType(int position, BaseDanmaku danmaku) {
        return 0;
    }

    private ViewHolder holderFor(int viewType) {
        ViewHolder holder = holders.get(viewType);
        if (holder == null) {
            holder = onCreateViewHolder(viewType);
            holders.put(viewType, holder);
        }
        return holder;
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        int viewType = getItemViewType(0, danmaku);
        ViewHolder holder = holderFor(viewType);
        onBindViewHolder(viewType, holder, danmaku, null, paint);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.measure(unspecified, unspecified);
        danmaku.paintWidth = holder.getMeasureWidth();
        danmaku.paintHeight = holder.getMeasureHeight();
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                            boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayerConfig) {
        int viewType = getItemViewType(0, danmaku);
        ViewHolder holder = holderFor(viewType);
        onBindViewHolder(viewType, holder, danmaku, displayerConfig, null);
        int width = (int) danmaku.paintWidth;
        int height = (int) danmaku.paintHeight;
        holder.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        holder.layout(0, 0, width, height);
        int save = canvas.save();
        canvas.translate(left, top);
        holder.draw(canvas, displayerConfig);
        canvas.restoreToCount(save);
    }
}
