package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alvoria.dcyyapk.R;

/**
 * 页面头部布局的视图绑定类。
 * 
 * <p>提供对页面头部布局中文本视图的类型安全访问。</p>
 * 
 * <p>该类实现了 {@link ViewBinding} 接口，
 * 支持通过 {@link #inflate(LayoutInflater)} 方法创建实例，
 * 或通过 {@link #bind(View)} 方法绑定现有视图。</p>
 * 
 * @see ViewBinding 视图绑定接口
 * @see R.layout#header 对应的布局资源
 */
public final class HeaderBinding implements ViewBinding {

    /** 根视图对象（线性布局）。 */
    @NonNull
    public final LinearLayout root;

    /** 文本视图。 */
    @NonNull
    public final TextView labelText;

    /**
     * 构造方法。
     * 
     * @param root 根视图对象
     * @param labelText 文本视图
     */
    public HeaderBinding(@NonNull LinearLayout root, @NonNull TextView labelText) {
        this.root = root;
        this.labelText = labelText;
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
     * @return 新创建的 {@link HeaderBinding} 实例
     */
    @NonNull
    public static HeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * 通过布局填充器创建视图绑定实例。
     * 
     * @param inflater 布局填充器
     * @param parent 父级视图组
     * @param attachToParent 是否附加到父级
     * @return 新创建的 {@link HeaderBinding} 实例
     */
    @NonNull
    public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching. An attached result comes only from addView, which needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将视图绑定到现有的布局视图。
     * 
     * @param rootView 要绑定的根视图
     * @return 绑定后的 {@link HeaderBinding} 实例
     */
    @NonNull
    public static HeaderBinding bind(@NonNull View rootView) {
        // The layout has a single required child, so one check takes the place of a nested chain.
        int id = R.id.label_text;
        TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (labelText == null) {
            // Thrown with the full resource name of label_text when that view is absent.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }

        // The root must be a LinearLayout, otherwise ClassCastException.
        return new HeaderBinding((LinearLayout) rootView, labelText);
    }
}
