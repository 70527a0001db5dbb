/*
 * Holds the stamp list and route list in static fields shared across the process; each stays null
 * until set and again after clear(). The setters store and the getters return the given list
 * object itself.
 */
package app.storage;

import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;

import java.util.List;

/**
 * 静态缓存：印章列表、路线列表。
 */
public class StampRouteCache {

    /**
     * Public as well as exposed through accessors, so code can read or replace it directly.
     */
    public static List<StampInfoNew> stampList;
    public static List<RouteShareNew> routeList;

    /** 获取印章列表缓存，未初始化返回 null */
    public static List<StampInfoNew> getStampList() {
        return stampList;
    }

    /** 设置印章列表缓存 */
    public static void setStampList(List<StampInfoNew> list) {
        stampList = list;
    }

    /** 获取路线列表缓存，未初始化返回 null */
    public static List<RouteShareNew> getRouteList() {
        return routeList;
    }

    /** 设置路线列表缓存 */
    public static void setRouteList(List<RouteShareNew> list) {
        routeList = list;
    }

    /** 清空缓存 */
    public static void clear() {
        // Both lists return to null, so the getters report an uninitialized cache again.
        stampList = null;
        routeList = null;
    }
}
