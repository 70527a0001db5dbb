/*
 * Checks that each listed view-binding class in app.binding round-trips its layout. For each one,
 * check inflates through the class's static inflate with one shared themed inflater and asserts
 * that a root exists and was not attached to a parent. It then binds that root and expects the
 * same root back. A binding class added to the package is covered only once a check line is added
 * for it.
 */
package app.binding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.alvoria.dcyyapk.R;

import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each view-binding class: its own inflate(LayoutInflater) gives its layout's root, which its bind(View) takes back. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ViewBindingsTest {
    /**
     * Wrapping the application in an AppCompat theme lets layouts that refer to theme attributes
     * resolve while inflating. The inflater is shared by every check.
     */
    private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light_DarkActionBar));

    /**
     * The checks run one after another in a single test, so the first failing binding stops the
     * remaining ones.
     */
    @Test
    public void everyBindingInflatesItsLayoutAndBindsItsRoot() {
        check(AccountFormBinding::inflate, AccountFormBinding::bind);
        check(BannerItemBinding::inflate, BannerItemBinding::bind);
        check(ButtonPanelBinding::inflate, ButtonPanelBinding::bind);
        check(CardStatsBinding::inflate, CardStatsBinding::bind);
        check(ConfigFormBinding::inflate, ConfigFormBinding::bind);
        check(ControlPanelBinding::inflate, ControlPanelBinding::bind);
        check(DialogBinding::inflate, DialogBinding::bind);
        check(DownloadItemBinding::inflate, DownloadItemBinding::bind);
        check(FormBinding::inflate, FormBinding::bind);
        check(FormBinding2::inflate, FormBinding2::bind);
        check(HeaderBinding::inflate, HeaderBinding::bind);
        check(ItemBinding::inflate, ItemBinding::bind);
        check(ItemInfoBinding::inflate, ItemInfoBinding::bind);
        check(ListItemBinding::inflate, ListItemBinding::bind);
        check(ListScreenBinding::inflate, ListScreenBinding::bind);
        check(MapEditorBinding::inflate, MapEditorBinding::bind);
        check(MapLayoutBinding::inflate, MapLayoutBinding::bind);
        check(MapScreenBinding::inflate, MapScreenBinding::bind);
        check(SettingsBinding::inflate, SettingsBinding::bind);
        check(StatusBinding::inflate, StatusBinding::bind);
        check(StatusItemBinding::inflate, StatusItemBinding::bind);
        check(WebPageBinding::inflate, WebPageBinding::bind);
        check(WebPageBinding2::inflate, WebPageBinding2::bind);
    }

    /**
     * Both method references are typed as functions returning the ViewBinding interface, so one
     * helper serves every generated class.
     */
    private void check(Function<LayoutInflater, ViewBinding> inflate, Function<View, ViewBinding> bind) {
        View root = inflate.apply(inflater).getRoot();
        assertNotNull(root);
        // The one-argument inflate gets no parent, so an attached root would mean the layout was
        // added to some container.
        assertNull(root.getParent());
        // assertSame requires bind to wrap the given view itself rather than inflate a new one.
        assertSame(root, bind.apply(root).getRoot());
    }
}
