package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alvoria.dcyyapk.R;

/**
 * 列表项布局的视图绑定类。
 * 
 * <p>提供对列表项布局中两个文本视图和一个按钮的类型安全访问。</p>
 * 
 * <p>该类实现了 {@link ViewBinding} 接口，
 * 支持通过 {@link #inflate(LayoutInflater)} 方法创建实例，
 * 或通过 {@link #bind(View)} 方法绑定现有视图。</p>
 * 
 * @see ViewBinding 视图绑定接口
 * @see R.layout#list_item 对应的布局资源
 */
public final class ListItemBinding implements ViewBinding {

    /** 根视图对象（线性布局）。 */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView valueText;

    /**
     * 构造方法。
     * 
     * @param root 根视图对象
     * @param titleText 标题文本视图
     * @param actionButton 按钮
     * @param valueText 值文本视图
     */
    public ListItemBinding(@NonNull LinearLayout root,
                            @NonNull TextView titleText,
                            @NonNull Button actionButton,
                            @NonNull TextView valueText) {
        this.root = root;
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.valueText = valueText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * 通过布局填充器创建视图绑定实例。
     * 
     * @param inflater 布局填充器
     * @return 新创建的 {@link ListItemBinding} 实例
     */
    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * 通过布局填充器创建视图绑定实例。
     * 
     * @param inflater 布局填充器
     * @param parent 父级视图组
     * @param attachToParent 是否附加到父级
     * @return 新创建的 {@link ListItemBinding} 实例
     */
    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only for layout parameters. Attaching is done by addView, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将视图绑定到现有的布局视图。
     * 
     * @param rootView 要绑定的根视图
     * @return 绑定后的 {@link ListItemBinding} 实例
     */
    @NonNull
    public static ListItemBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so the exception reports the first view in this order
        // that is missing.
        int id = R.id.item_title_text;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (titleText != null) {
        // actionButton is read from the back_button ID, so the list_item layout must define a
        // Button under that ID.
        id = R.id.back_button;
        Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (actionButton != null) {
        // valueText is read from the label_text ID.
        id = R.id.label_text;
        TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (valueText != null) {
            // The root must be a LinearLayout or this cast throws ClassCastException.
            return new ListItemBinding((LinearLayout) rootView, titleText, actionButton, valueText);
        }
        }
        }

        // Reached only when a lookup returned null; id names that view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
