/*
 * Shows a mixed list of check-in (打卡) reports (ReportList) and travel-note (游记) reports
 * (RouteShareReport) in a RecyclerView, with each row inflated from item_report. onBindViewHolder
 * chooses bindStampReport or bindRouteReport by the item's runtime class. Both binders fill the
 * same holder fields and share formatTime, statusLabel, applyStatusStyle and applyTagStyle, so the
 * two row kinds differ only in title, tag color and target-ID label. Row taps send the item to
 * ReportListener.onReportClick. Taps on the container view send the bound position to
 * onRemoveClick, which the listener can pass back to removeItem.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.dcyyapk.R;
import com.alvoria.dcyyapk.model.ReportList;
import com.alvoria.dcyyapk.model.RouteShareReport;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {
    public Context context;
    /**
     * Holds the caller's list by reference, not a copy, and removeItem changes it in place, so it
     * must be modifiable. Elements of any other class still get a bordered row and click
     * listeners, but their text fields are not touched.
     */
    public List<Object> items;
    // 点击监听器
    public ReportListener listener;

    // 构造函数
    public ReportAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
        // Rebinds every row, because the new list gives no hint about which entries changed. A
        // null list is allowed and shows zero rows through getItemCount.
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // Returns null instead of throwing for a null list or any index outside 0..size-1, such as
        // RecyclerView.NO_POSITION (-1).
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    /**
     * 移除指定位置的item
     */
    public void removeItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            // position is a primitive int, so this calls List.remove(int), which removes by index
            // and does not search for an equal element.
            items.remove(position);
            notifyItemRemoved(position);
            // Rebinds every row from the removed index to the end, so their click lambdas capture
            // the new positions. For example, with 5 items, removing index 1 leaves 4 and rebinds
            // indexes 1..3. Without this call, onRemoveClick on those rows would still report
            // their old indexes, each one too high.
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_report, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        // This method only runs when getItemCount is positive, so items is non-null here.
        Object item = items.get(position);

        // 直接设置背景（不用XML）
        GradientDrawable border = new GradientDrawable();
        // GradientDrawable takes stroke width and corner radius in raw pixels, so this 1px border
        // does not scale with screen density. A new drawable is built on every bind.
        border.setStroke(1, Color.rgb(244, 67, 54)); // 红色线条
        border.setCornerRadius(4);
        border.setColor(Color.TRANSPARENT);
        holder.container.setBackground(border);

        // 绑定数据
        if (item instanceof ReportList) {
            // The binder is chosen by runtime class, not by viewType. Every row uses the same
            // layout.
            bindStampReport(holder, (ReportList) item);
        } else if (item instanceof RouteShareReport) {
            bindRouteReport(holder, (RouteShareReport) item);
        }

        // 直接设置点击监听器
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // item is captured when the row is bound, so the click reports the object this row
                // was last bound to.
                listener.onReportClick(item);
            }
        });

        // 直接设置点击监听器
        holder.container.setOnClickListener(v -> {
            if (listener != null) {
                // Reports the position passed to this bind, not the holder's live adapter
                // position. The range rebind in removeItem keeps this value current after
                // removals.
                listener.onRemoveClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    // ViewHolder类
    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        public TextView title;              // 举报标题
        public TextView statusView;         // 状态标签（待处理/已解决/已拒绝）
        public TextView reportIdText;       // 举报ID
        public TextView targetIdText;       // 被举报对象ID
        public TextView reasonText;         // 举报原因
        public TextView timeText;           // 举报时间
        public TextView decisionText;       // 处理结果（如果有）
        /**
         * Declared as a TextView, so the tv_container view in item_report must be a TextView or
         * the assignment from findViewById throws ClassCastException.
         */
        public TextView container;          // 容器视图（用于设置边框和点击）

        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_report_title);
            statusView = itemView.findViewById(R.id.tv_status);
            reportIdText = itemView.findViewById(R.id.tv_report_id);
            targetIdText = itemView.findViewById(R.id.tv_target_id);
            reasonText = itemView.findViewById(R.id.tv_report_reason);
            timeText = itemView.findViewById(R.id.tv_report_time);
            decisionText = itemView.findViewById(R.id.tv_decision);
            container = itemView.findViewById(R.id.tv_container);
        }
    }

    /**
     * 绑定打卡举报数据
     */
    public final void bindStampReport(ReportViewHolder holder, ReportList report) {
        // 标题
        holder.title.setText("打卡举报");
        // 标签
        applyTagStyle(holder.title, true);

        // 举报ID
        String reportId = report.getReportId() != null ? report.getReportId() : "未知";
        // A null ID or target falls back to 未知 and a null reason falls back to 未填写, so a row never
        // shows the text null.
        holder.reportIdText.setText("举报ID: " + reportId);

        // 被举报打卡ID
        String stampUuid = report.getStampUuid() != null ? report.getStampUuid() : "未知";
        holder.targetIdText.setText("被举报打卡ID: " + stampUuid);

        // 举报原因
        String reason = report.getReportReason() != null ? report.getReportReason() : "未填写";
        holder.reasonText.setText("举报原因: " + reason);

        // 举报时间
        String timeStr = formatTime(report.getReportDate());
        holder.timeText.setText("举报时间: " + timeStr);

        // 状态显示
        String status = report.getResolveStatus();
        holder.statusView.setText(statusLabel(status));
        // statusLabel and statusColor both lowercase the status before matching, so the label and
        // the badge color always agree. For example, RESOLVED gives 已解决 on green.
        applyStatusStyle(holder.statusView, status);

        // 处理结果（如果有）
        if (report.getResolveDecision() != null && !report.getResolveDecision().isEmpty()) {
            holder.decisionText.setText("处理结果: " + report.getResolveDecision());
            holder.decisionText.setVisibility(View.VISIBLE);
        } else {
            // The decision line is hidden for a null or empty decision and shown otherwise. Both
            // branches set visibility because a recycled holder keeps the visibility of its
            // previous item.
            holder.decisionText.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定旅游举报数据
     */
    public final void bindRouteReport(ReportViewHolder holder, RouteShareReport report) {
        // 标题
        holder.title.setText("游记举报");
        // 标签
        applyTagStyle(holder.title, false);

        // 举报ID
        String reportId = report.getReportId() != null ? report.getReportId() : "未知";
        holder.reportIdText.setText("举报ID: " + reportId);

        // 被举报游记ID
        String routeShareId = report.getRouteShareId() != null ? report.getRouteShareId() : "未知";
        // Mirrors bindStampReport field for field. Only the title, the purple tag (isStamp false)
        // and the target label differ.
        holder.targetIdText.setText("被举报游记ID: " + routeShareId);

        // 举报原因
        String reason = report.getReportReason() != null ? report.getReportReason() : "未填写";
        holder.reasonText.setText("举报原因: " + reason);

        // 举报时间
        String timeStr = formatTime(report.getReportDate());
        holder.timeText.setText("举报时间: " + timeStr);

        // 状态显示
        String status = report.getResolveStatus();
        holder.statusView.setText(statusLabel(status));
        applyStatusStyle(holder.statusView, status);

        // 处理结果（如果有）
        if (report.getResolveDecision() != null && !report.getResolveDecision().isEmpty()) {
            holder.decisionText.setText("处理结果: " + report.getResolveDecision());
            holder.decisionText.setVisibility(View.VISIBLE);
        } else {
            holder.decisionText.setVisibility(View.GONE);
        }
    }

    /**
     * 格式化时间
     */
    public final String formatTime(Object time) {
        // Every path returns a string. Any failure, including a ParseException from the GMT
        // branch, ends in 未知时间 through the outer catch instead of propagating.
        if (time == null) return "未知时间";

        try {
            if (time instanceof Date) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                        .format((Date) time);
            } else if (time instanceof String) {
                String strTime = (String) time;

                // 检查是否为空或不是有效时间字符串
                if (strTime.isEmpty()) {
                    return "未知时间";
                }

                // 尝试将字符串转换为长整型（假设是时间戳）
                try {
                    // A numeric string is read as epoch milliseconds, because Date(long) takes
                    // milliseconds.
                    long timestamp = Long.parseLong(strTime);
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                            .format(new Date(timestamp));
                } catch (NumberFormatException e) {
                    // 如果不是时间戳，尝试直接解析字符串
                    if (strTime.contains("GMT")) {
                        // 处理类似 "Mon Jan 01 08:30:00 GMT+08:00 2024" 格式
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
                        // Locale.ENGLISH lets English weekday and month names parse whatever the
                        // device locale is.
                        Date date = sdf.parse(strTime);
                        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
                    }
                    // A non-numeric string without GMT, for example abc, is not parsed and gets
                    // 未知时间.
                    return "未知时间";
                }
            } else {
                // 如果不是Date或String，尝试转换
                try {
                    // Other types, such as a boxed Long, go through toString, so a number of any
                    // boxed type is also read as epoch milliseconds.
                    long timestamp = Long.parseLong(time.toString());
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                            .format(new Date(timestamp));
                } catch (NumberFormatException e) {
                    return "未知时间";
                }
            }
        } catch (Exception e) {
            return "未知时间";
        }
    }

    /**
     * 状态样式
     */
    public final void applyStatusStyle(TextView view, String status) {
        // 创建渐变背景
        GradientDrawable background = new GradientDrawable();
        background.setColor(statusColor(status));
        background.setCornerRadius(4);
        view.setBackground(background);

        // 设置文字颜色
        view.setTextColor(Color.WHITE);
    }

    /**
     * 状态标签
     */
    public final String statusLabel(String status) {
        // Matching ignores case. Null and any other value, including an empty string, give 未知状态.
        if (status == null) return "未知状态";

        switch (status.toLowerCase()) {
            case "pending": return "待处理";
            case "resolved": return "已解决";
            case "rejected": return "已拒绝";
            default: return "未知状态";
        }
    }

    /**
     * 状态颜色
     */
    public final int statusColor(String status) {
        // Null and unknown statuses get gray, which matches 未知状态 in statusLabel.
        if (status == null) return Color.GRAY;

        switch (status.toLowerCase()) {
            case "pending": return Color.rgb(255, 152, 0);  // 橙色
            case "resolved": return Color.rgb(76, 175, 80); // 绿色
            case "rejected": return Color.rgb(244, 67, 54); // 红色
            default: return Color.GRAY;
        }
    }

    /**
     * 设置标签样式（打卡/游记）
     */
    public final void applyTagStyle(TextView view, boolean isStamp) {
        // Applied to the title view, so the title shows as a colored badge. The check-in tag uses
        // the same orange as the pending status.
        GradientDrawable background = new GradientDrawable();

        if (isStamp) {
            // 打卡：橙色
            background.setColor(Color.rgb(255, 152, 0));  // 橙色
        } else {
            // 游记：紫色
            background.setColor(Color.rgb(156, 39, 176)); // 紫色
        }

        background.setCornerRadius(4);
        view.setBackground(background);

        // 设置文字颜色
        view.setTextColor(Color.WHITE);
    }

    // 点击监听器
    public interface ReportListener {
        /**
         * Receives the raw list element, which may be either report model, so implementations must
         * check its class.
         */
        void onReportClick(Object item);
        void onRemoveClick(int position);
    }
}
