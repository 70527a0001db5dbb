/*
 * Lists shared content of one kind per adapter instance. The type string fixed in the constructor
 * decides whether each element is bound as a StampInfoNew or a RouteShareNew. Each row shows a
 * title cut to 10 characters, an author, a formatted time, a shortened ID, and an image that Glide
 * loads from the cloud bucket URL plus the item's stored path. The list starts null and rows
 * appear only after setItems. Taps on the row and on the action view send the element itself to
 * ItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvoria.dcyyapk.R;
import com.alvoria.dcyyapk.model.RouteShareNew;
import com.alvoria.dcyyapk.model.StampInfoNew;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
    public Context context;
    /**
     * Elements are cast according to type in onBindViewHolder, so every element must match the
     * adapter's type.
     */
    public List<?> items; // 可以是 Stamp 或 RouteShare
    /**
     * Compared exactly against stamps and routes. Any other value binds no data, but the click
     * listeners are still set.
     */
    public String type;    // "routes" 或 "stamps"
    public ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(Object item);
        void onActionClick(Object item);
    }

    public ShareAdapter(Context context, String type, ItemClickListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    public void setItems(List<?> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
        // Returns without binding data or setting listeners if the list is null or shorter than
        // position.
        if (items == null || position >= items.size()) {
            return;
        }

        Object item = items.get(position);

        if (type.equals("stamps")) {
            // If the element is not of the class that type implies, this cast throws
            // ClassCastException.
            bindStampInfo(holder, (StampInfoNew) item);
        } else if (type.equals("routes")) {
            bindRouteShare(holder, (RouteShareNew) item);
        }

        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });

        holder.actionButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionClick(item);
            }
        });
    }

    /**
     * 绑定打卡信息数据
     */
    public final void bindStampInfo(ShareViewHolder holder, StampInfoNew stampInfoNew) {
        // 标题（打卡描述，超过10字符缩略）
        String title = stampInfoNew.getDescription() != null ?
                stampInfoNew.getDescription() : "打卡";
        holder.title.setText(truncate(title, 10));

        // 作者
        String author = stampInfoNew.getLoginName() != null ? stampInfoNew.getLoginName() : "匿名用户";
        holder.author.setText("作者: " + author);

        // 时间
        String dateStr = formatDate(stampInfoNew.getStampDate());
        holder.time.setText("时间: " + dateStr);

        // ID（显示打卡ID，超过12位缩略）
        String stampId = stampInfoNew.getStampUuid() != null ?
                stampInfoNew.getStampUuid() : "未知ID";
        // An ID longer than 12 characters keeps only its last 9 characters after ..., giving 12
        // characters in total. For example, a 36-character UUID shows as ... plus its final 9
        // characters, while a 12-character ID is shown whole.
        String shortStampId = stampId.length() > 12 ?
                "..." + stampId.substring(stampId.length() - 9) : stampId;
        holder.idText.setText("ID: " + shortStampId);

        // 图片
        if (stampInfoNew.getStampImagePath() != null && !stampInfoNew.getStampImagePath().isEmpty()) {
            // The stored path is appended to the bucket URL as is, with no separator added here.
            String imageUrl = app.storage.CloudStorageUtils.getBucketUrl()
                    + stampInfoNew.getStampImagePath();
            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(holder.image);
        } else {
            // A missing path shows default_image, while a pending or failed load shows
            // image_placeholder, so the two cases look different.
            holder.image.setImageResource(R.drawable.default_image);
        }
    }

    /**
     * 绑定旅行分享数据
     */
    public final void bindRouteShare(ShareViewHolder holder, RouteShareNew routeShareNew) {
        // 标题（路线标题，超过10字符缩略）
        String title = routeShareNew.getRouteTitle() != null ?
                routeShareNew.getRouteTitle() : "游记";
        holder.title.setText(truncate(title, 10));

        // 作者
        String author = routeShareNew.getLastUpdatedBy() != null ? routeShareNew.getLastUpdatedBy() : "匿名用户";
        // Route rows show getLastUpdatedBy as the author.
        holder.author.setText("作者: " + author);

        // 时间
        String dateStr = formatDate(routeShareNew.getRouteGenerateDate());
        holder.time.setText("时间: " + dateStr);

        // ID（显示分享ID，超过12位缩略）
        String routeId = routeShareNew.getRouteShareUuid() != null ?
                routeShareNew.getRouteShareUuid() : "未知ID";
        String shortRouteId = routeId.length() > 12 ?
                "..." + routeId.substring(routeId.length() - 9) : routeId;
        holder.idText.setText("ID: " + shortRouteId);

        // 图片
        if (routeShareNew.getLeadingImagePath() != null && !routeShareNew.getLeadingImagePath().isEmpty()) {
            String imageUrl = app.storage.CloudStorageUtils.getBucketUrl()
                    + routeShareNew.getLeadingImagePath();

            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.default_image);
        }
    }

    /**
     * 格式化日期
     */
    public final String formatDate(Date date) {
        if (date == null) {
            return "未知时间";
        }

        // Uses the device's default locale, unlike formatTime in ReportAdapter, which fixes
        // Locale.CHINA.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 截断字符串
     */
    public final String truncate(String text, int maxLength) {
        // Null gives an empty string. For example, truncate("abcdefghijkl", 10) returns
        // abcdefghij..., while text of exactly 10 characters is returned unchanged.
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView author;
        public TextView time;
        public TextView idText;
        /**
         * A TextView used as a button. Its own listener sends onActionClick, not onItemClick.
         */
        public TextView actionButton;

        public ShareViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_share_image);
            title = itemView.findViewById(R.id.tv_share_title);
            author = itemView.findViewById(R.id.tv_share_author);
            time = itemView.findViewById(R.id.tv_share_time);
            idText = itemView.findViewById(R.id.tv_share_id);
            actionButton = itemView.findViewById(R.id.tv_share_action);
        }
    }
}
