package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.maps.MapView;
import com.alvoria.dcyyapk.AppResources;

/**
 * 地图页面布局的视图绑定类。
 * 
 * <p>提供对地图页面布局中所有视图组件的类型安全访问，
 * 包括地图视图。</p>
 * 
 * <p>该类实现了 {@link e3.b_2} 接口，
 * 支持通过 {@link #inflate(LayoutInflater)} 方法创建实例，
 * 或通过 {@link #bind(View)} 方法绑定现有视图。</p>
 * 
 * @see e3.b_2 视图绑定接口
 * @see AppResources.ResLayout#map_layout 对应的布局资源
 */
public final class MapLayoutBinding implements e3.b_2 {

    /** 根视图对象。 */
    @e.n0_2
    public final RelativeLayout root;

    @e.n0_2
    public final LinearLayout topBar;

    @e.n0_2
    public final LinearLayout bottomBar;

    @e.n0_2
    public final Button backButton;

    @e.n0_2
    public final LinearLayout contentLayout;

    @e.n0_2
    public final TextView titleText;

    @e.n0_2
    public final TextView subtitleText;

    @e.n0_2
    public final Button actionButton;

    @e.n0_2
    public final Button confirmButton;

    @e.n0_2
    public final LinearLayout infoLayout;

    @e.n0_2
    public final TextView addressText;

    @e.n0_2
    public final TextView distanceText;

    /** 地图视图组件。 */
    @e.n0_2
    public final MapView mapView;

    @e.n0_2
    public final Button navigateButton;

    /** 与根视图为同一对象。 */
    @e.n0_2
    public final RelativeLayout footer;

    @e.n0_2
    public final TextView priceText;

    @e.n0_2
    public final TextView ratingText;

    @e.n0_2
    public final ImageView photoImage;

    @e.n0_2
    public final LinearLayout detailLayout;

    @e.n0_2
    public final TextView descriptionText;

    /**
     * Stores the views as given, without null checks. bind is the path that guarantees every
     * argument is non-null.
     */
    public MapLayoutBinding(@e.n0_2 RelativeLayout root,
                             @e.n0_2 LinearLayout topBar,
                             @e.n0_2 LinearLayout bottomBar,
                             @e.n0_2 Button backButton,
                             @e.n0_2 LinearLayout contentLayout,
                             @e.n0_2 TextView titleText,
                             @e.n0_2 TextView subtitleText,
                             @e.n0_2 Button actionButton,
                             @e.n0_2 Button confirmButton,
                             @e.n0_2 LinearLayout infoLayout,
                             @e.n0_2 TextView addressText,
                             @e.n0_2 TextView distanceText,
                             @e.n0_2 MapView mapView,
                             @e.n0_2 Button navigateButton,
                             @e.n0_2 RelativeLayout footer,
                             @e.n0_2 TextView priceText,
                             @e.n0_2 TextView ratingText,
                             @e.n0_2 ImageView photoImage,
                             @e.n0_2 LinearLayout detailLayout,
                             @e.n0_2 TextView descriptionText) {
        this.root = root;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.backButton = backButton;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionButton = actionButton;
        this.confirmButton = confirmButton;
        this.infoLayout = infoLayout;
        this.addressText = addressText;
        this.distanceText = distanceText;
        this.mapView = mapView;
        this.navigateButton = navigateButton;
        this.footer = footer;
        this.priceText = priceText;
        this.ratingText = ratingText;
        this.photoImage = photoImage;
        this.detailLayout = detailLayout;
        this.descriptionText = descriptionText;
    }

    /**
     * Returns root, which is the same object as footer.
     */
    @e.n0_2
    @Override
    public RelativeLayout a() {
        return root;
    }

    /**
     * 通过布局填充器创建视图绑定实例。
     * 
     * @param inflater 布局填充器
     * @return 新创建的 {@link MapLayoutBinding} 实例
     */
    @e.n0_2
    public static MapLayoutBinding inflate(@e.n0_2 LayoutInflater inflater) {
        // With no parent, the root gets no parent layout parameters and is not attached anywhere.
        return inflate(inflater, null, false);
    }

    /**
     * 通过布局填充器创建视图绑定实例。
     * 
     * @param inflater 布局填充器
     * @param parent 父级视图组
     * @param attachToParent 是否附加到父级
     * @return 新创建的 {@link MapLayoutBinding} 实例
     */
    @e.n0_2
    public static MapLayoutBinding inflate(@e.n0_2 LayoutInflater inflater, @e.p0_2 ViewGroup parent,
            boolean attachToParent) {
        // The inflater always gets false for attaching, so the parent only supplies layout
        // parameters and the view is added by the explicit addView below.
        View root = inflater.inflate(AppResources.ResLayout.map_layout, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将视图绑定到现有的布局视图。
     * 
     * @param rootView 要绑定的根视图
     * @return 绑定后的 {@link MapLayoutBinding} 实例
     */
    @e.n0_2
    public static MapLayoutBinding bind(@e.n0_2 View rootView) {
        // Each lookup first stores its ID in id, so a null result makes the exception below name
        // that view. Lookups run in field order and stop at the first null, so only the first
        // missing view is reported.
        int id = AppResources.ResId.top_bar;
        LinearLayout topBar = (LinearLayout) e3.c_2.a(rootView, id);

        if (topBar != null) {
        id = AppResources.ResId.bottom_bar;
        LinearLayout bottomBar = (LinearLayout) e3.c_2.a(rootView, id);

        if (bottomBar != null) {
        id = AppResources.ResId.back_button;
        Button backButton = (Button) e3.c_2.a(rootView, id);

        if (backButton != null) {
        id = AppResources.ResId.content_layout;
        LinearLayout contentLayout = (LinearLayout) e3.c_2.a(rootView, id);

        if (contentLayout != null) {
        id = AppResources.ResId.title_text;
        TextView titleText = (TextView) e3.c_2.a(rootView, id);

        if (titleText != null) {
        id = AppResources.ResId.subtitle_text;
        TextView subtitleText = (TextView) e3.c_2.a(rootView, id);

        if (subtitleText != null) {
        id = AppResources.ResId.action_button;
        Button actionButton = (Button) e3.c_2.a(rootView, id);

        if (actionButton != null) {
        id = AppResources.ResId.confirm_button;
        Button confirmButton = (Button) e3.c_2.a(rootView, id);

        if (confirmButton != null) {
        id = AppResources.ResId.info_layout;
        LinearLayout infoLayout = (LinearLayout) e3.c_2.a(rootView, id);

        if (infoLayout != null) {
        id = AppResources.ResId.address_text;
        TextView addressText = (TextView) e3.c_2.a(rootView, id);

        if (addressText != null) {
        id = AppResources.ResId.distance_text;
        TextView distanceText = (TextView) e3.c_2.a(rootView, id);

        if (distanceText != null) {
        id = AppResources.ResId.map_view;
        MapView mapView = (MapView) e3.c_2.a(rootView, id);

        // The element under map_view must be the Huawei MapView class, or the cast above throws
        // ClassCastException.
        if (mapView != null) {
        id = AppResources.ResId.navigate_button;
        Button navigateButton = (Button) e3.c_2.a(rootView, id);

        if (navigateButton != null) {
        // footer is the root view itself, not a child, so no lookup happens here. A root that is
        // not a RelativeLayout fails here with ClassCastException before the remaining lookups.
        RelativeLayout footer = (RelativeLayout) rootView;

        id = AppResources.ResId.price_text;
        TextView priceText = (TextView) e3.c_2.a(rootView, id);

        if (priceText != null) {
        id = AppResources.ResId.rating_text;
        TextView ratingText = (TextView) e3.c_2.a(rootView, id);

        if (ratingText != null) {
        id = AppResources.ResId.photo_image;
        ImageView photoImage = (ImageView) e3.c_2.a(rootView, id);

        if (photoImage != null) {
        id = AppResources.ResId.detail_layout;
        LinearLayout detailLayout = (LinearLayout) e3.c_2.a(rootView, id);

        if (detailLayout != null) {
        id = AppResources.ResId.description_text;
        TextView descriptionText = (TextView) e3.c_2.a(rootView, id);

        if (descriptionText != null) {
            // root and footer receive the same rootView object.
            return new MapLayoutBinding((RelativeLayout) rootView, topBar, bottomBar, backButton,
                contentLayout, titleText, subtitleText, actionButton, confirmButton,
                infoLayout, addressText, distanceText, mapView, navigateButton,
                footer, priceText, ratingText, photoImage, detailLayout, descriptionText);
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }

        // Reached only after some lookup returned null. id then holds that view's ID, which is
        // turned into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
