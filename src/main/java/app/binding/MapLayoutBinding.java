/*
 * Gives typed access to the views of the map_layout layout, which has a RelativeLayout root and
 * LinearLayout, TextView, Button, ImageView and MapView views found below it. inflate builds the
 * tree and hands its root to bind. bind searches eighteen ids in a fixed order below that root and
 * passes the results, plus the root itself, to the constructor. Two of the twenty constructor
 * arguments, root and footer, receive the same object. A missing id ends bind with a
 * NullPointerException naming it, and no partial binding is returned.
 */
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alvoria.dcyyapk.R;

/**
 * 地图页面布局的视图绑定类。
 * 
 * <p>提供对地图页面布局中所有视图组件的类型安全访问，
 * 包括地图视图。</p>
 * 
 * <p>该类实现了 {@link ViewBinding} 接口，
 * 支持通过 {@link #inflate(LayoutInflater)} 方法创建实例，
 * 或通过 {@link #bind(View)} 方法绑定现有视图。</p>
 * 
 * @see ViewBinding 视图绑定接口
 * @see R.layout#map_layout 对应的布局资源
 */
public final class MapLayoutBinding implements ViewBinding {

    /** 根视图对象。 */
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final LinearLayout topBar;

    @NonNull
    public final LinearLayout bottomBar;

    @NonNull
    public final Button backButton;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final TextView addressText;

    @NonNull
    public final TextView distanceText;

    /** 地图视图组件。 */
    @NonNull
    public final MapView mapView;

    @NonNull
    public final Button navigateButton;

    /** 与根视图为同一对象。 */
    @NonNull
    public final RelativeLayout footer;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView ratingText;

    @NonNull
    public final ImageView photoImage;

    @NonNull
    public final LinearLayout detailLayout;

    @NonNull
    public final TextView descriptionText;

    /**
     * Argument order follows the lookup order in bind, with footer placed right after
     * navigateButton. Passing the root twice there reproduces what bind does.
     */
    public MapLayoutBinding(@NonNull RelativeLayout root,
                             @NonNull LinearLayout topBar,
                             @NonNull LinearLayout bottomBar,
                             @NonNull Button backButton,
                             @NonNull LinearLayout contentLayout,
                             @NonNull TextView titleText,
                             @NonNull TextView subtitleText,
                             @NonNull Button actionButton,
                             @NonNull Button confirmButton,
                             @NonNull LinearLayout infoLayout,
                             @NonNull TextView addressText,
                             @NonNull TextView distanceText,
                             @NonNull MapView mapView,
                             @NonNull Button navigateButton,
                             @NonNull RelativeLayout footer,
                             @NonNull TextView priceText,
                             @NonNull TextView ratingText,
                             @NonNull ImageView photoImage,
                             @NonNull LinearLayout detailLayout,
                             @NonNull TextView descriptionText) {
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

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * 通过布局填充器创建视图绑定实例。
     * 
     * @param inflater 布局填充器
     * @return 新创建的 {@link MapLayoutBinding} 实例
     */
    @NonNull
    public static MapLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment, so the caller gets a detached root whose
        // layout attributes were not turned into layout parameters.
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
    @NonNull
    public static MapLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches, so root is always the map layout's own root. A non-null
        // parent only supplies layout parameters for it.
        View root = inflater.inflate(R.layout.map_layout, parent, false);
        // true with a null parent throws NullPointerException from addView. Otherwise the root is
        // attached before bind runs, so it stays attached even if bind then throws.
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
    @NonNull
    public static MapLayoutBinding bind(@NonNull View rootView) {
        // Each lookup sets id first, so when a check fails the throw below still names that id.
        // The first missing view in this order is the one reported.
        int id = R.id.top_bar;
        LinearLayout topBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

        if (topBar != null) {
        id = R.id.bottom_bar;
        LinearLayout bottomBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

        if (bottomBar != null) {
        // back_button is also searched by WebPageBinding2 and ListItemBinding. Ids are global
        // resources, but each search is limited to this rootView, so sharing one id across layouts
        // does not mix their views.
        id = R.id.back_button;
        Button backButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (backButton != null) {
        id = R.id.content_layout;
        LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

        if (contentLayout != null) {
        id = R.id.title_text;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (titleText != null) {
        id = R.id.subtitle_text;
        TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (subtitleText != null) {
        id = R.id.action_button;
        Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (actionButton != null) {
        id = R.id.confirm_button;
        Button confirmButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (confirmButton != null) {
        id = R.id.info_layout;
        LinearLayout infoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

        if (infoLayout != null) {
        id = R.id.address_text;
        TextView addressText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (addressText != null) {
        id = R.id.distance_text;
        TextView distanceText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (distanceText != null) {
        // The cast throws ClassCastException when the id names a view that is not of the imported
        // MapView class.
        id = R.id.map_view;
        MapView mapView = (MapView) ViewBindings.findChildViewById(rootView, id);

        if (mapView != null) {
        id = R.id.navigate_button;
        Button navigateButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (navigateButton != null) {
        // footer is not searched for: it is rootView cast again, so it needs no null check and id
        // is not changed. The cast throws ClassCastException here, after thirteen lookups have
        // succeeded, if the root is not a RelativeLayout.
        RelativeLayout footer = (RelativeLayout) rootView;

        // Lookups resume after footer with price_text. If it is missing, the exception names
        // price_text, not navigate_button, because id is reassigned first.
        id = R.id.price_text;
        TextView priceText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (priceText != null) {
        id = R.id.rating_text;
        TextView ratingText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (ratingText != null) {
        id = R.id.photo_image;
        ImageView photoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);

        if (photoImage != null) {
        id = R.id.detail_layout;
        LinearLayout detailLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

        if (detailLayout != null) {
        id = R.id.description_text;
        TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (descriptionText != null) {
            // Reached only when all eighteen lookups returned views. rootView is passed both as
            // root and, through footer, a second time.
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

        // For example, a tree without rating_text throws here with that resource name, and
        // photo_image, detail_layout and description_text are never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
