package android.support.v4.app;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.plat.base.R;

/**
 * 弹框基类：子类给出布局（getLayoutId），在 initViews 里找控件；参数在 initArgs 里读，
 * 窗口的大小、位置和动画在 setBackgroundAttrs 里设。
 * <p>
 * The content is inflated in onCreateView, so getView() (and the Kotlin synthetic properties)
 * work from initViews on. By default a touch outside closes the dialog; a subclass turns that off
 * with the constructor flag or by overriding autoHide().
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    private final boolean hideOnTouchOutside;
    private View contentView;

    /** Listener that a host hands in; subclasses pass their results on to it. */
    protected IOnItemClickListener mOnItemClickListener;
    /** Listener of the item actions reported through click(model, code). */
    protected PublicItemClickListener vItemClickListener;

    public BaseDialogFragment() {
        this(true);
    }

    /**
     * @param hideOnTouchOutside whether a touch outside the content closes the dialog
     */
    public BaseDialogFragment(boolean hideOnTouchOutside) {
        this.hideOnTouchOutside = hideOnTouchOutside;
        setStyle(STYLE_NO_TITLE, 0);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View contentView);

    /** Reads the arguments; called from onCreate only when arguments were set. */
    protected void initArgs(Bundle args) {
    }

    /** Sizes and places the dialog window; the default only clears the window background. */
    protected void setBackgroundAttrs() {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Whether a touch outside the content closes the dialog. */
    protected boolean autoHide() {
        return hideOnTouchOutside;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initArgs(args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(autoHide());
            setBackgroundAttrs();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    public View getContentView() {
        return contentView;
    }

    /** The fragment's view; throws before onCreateView and after onDestroyView. */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view now");
        }
        return view;
    }

    /** Finds a view in the content; null before the content is inflated or when it is absent. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    public void setOnItemClickListener(IOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setItemClickListener(PublicItemClickListener listener) {
        this.vItemClickListener = listener;
    }

    /** Reports an action code (with its model, may be null) to the item listener. */
    protected void click(PublicItemBaseModel model, int code) {
        if (vItemClickListener != null) {
            vItemClickListener.onClick(model, code);
        }
    }

    protected void showToast(String message) {
        if (getContext() != null) {
            ToastUtils.getInstance().show(getContext(), message);
        } else {
            ToastUtils.getInstance().show(message);
        }
    }

    /** Full width at the bottom of the screen, the given height, sliding in from below. */
    protected void setBottomStyle(int height) {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = height;
        window.setAttributes(lp);
    }

    /** Centred, as wide as its content, the given height. */
    protected void setCenterStyle(int height) {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.GuideDialogAnimation);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = height;
        window.setAttributes(lp);
    }
}
