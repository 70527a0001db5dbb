/*
 * Turns the OkHttp result of the route document download into activity UI updates. OkHttp calls it
 * on a background thread, so each outcome is posted with runOnUiThread. A failure, a non-2xx
 * status or a missing body goes to the activity's load-error display. A successful body is styled
 * for night mode, loaded into the WebView and revealed.
 */
package com.alvoria.dcyyapk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ContentCallback implements Callback {
    private final RouteShareDetailsActivity activity;

    ContentCallback(RouteShareDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(() -> handleFailure(e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful() && response.body() != null) {
            // string() reads the whole body and closes it, so it runs here on OkHttp's thread and
            // only the finished text crosses to the UI thread.
            final String html = response.body().string();
            activity.runOnUiThread(() -> handleSuccess(html));
        } else {
            response.close();
            activity.runOnUiThread(() -> handleHttpError(response));
        }
    }

    private void handleFailure(IOException e) {
        RouteShareDetailsActivity.callShowLoadError(activity, e);
    }

    private void handleSuccess(String html) {
        boolean isDarkMode = RouteShareDetailsActivity.callIsDarkMode(activity);
        String styledHtml = RouteShareDetailsActivity.callApplyDarkStyle(activity, html, isDarkMode);

        RouteShareDetailsActivity.callGetWebView(activity).loadDataWithBaseURL(
            "file:///android_asset/",
            styledHtml,
            "text/html",
            "utf-8",
            null);
        RouteShareDetailsActivity.callSetDarkMode(activity, isDarkMode);
        RouteShareDetailsActivity.callShowWebView(activity);
    }

    private void handleHttpError(Response response) {
        RouteShareDetailsActivity.callShowLoadError(activity, new Exception("HTTP错误: " + response.code()));
    }
}
