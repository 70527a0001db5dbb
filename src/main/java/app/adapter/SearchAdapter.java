/*
 * Renders keyword search results through an ArrayAdapter, inflating item_search_result for each
 * row. Each row gets an icon, a title, shortened content and author, a date, a Chinese type label
 * and a like count. Tapping a row passes that row's item to SearchResultListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvoria.dcyyapk.R;
import com.alvoria.dcyyapk.model.KeywordSearchResultItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class SearchAdapter extends ArrayAdapter<KeywordSearchResultItem> {
    public Context context;
    public List<KeywordSearchResultItem> items;
    public SearchResultListener listener;

    public interface SearchResultListener {
        void onResultClick(KeywordSearchResultItem item);
    }

    public SearchAdapter(Context context, List<KeywordSearchResultItem> items, SearchResultListener listener) {
        // Resource 0 is passed because getView inflates its own layout. ArrayAdapter keeps the
        // given list as its backing store, which is the same object stored in items.
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void replaceItems(List<KeywordSearchResultItem> newItems) {
        // Clears and refills the shared list in place rather than replacing the reference, so
        // ArrayAdapter's getItem and getCount see the new results. newItems must be a different
        // list from items, since clearing first would empty it.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused when offered. Every field and the click listener are
        // set again below, so nothing from its old item remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        }

        KeywordSearchResultItem item = getItem(position);
        if (item == null) return view;

        // 初始化UI
        ImageView icon = view.findViewById(R.id.iv_result_icon);
        TextView titleView = view.findViewById(R.id.tv_result_title);
        TextView contentView = view.findViewById(R.id.tv_result_content);
        TextView authorView = view.findViewById(R.id.tv_result_author);
        TextView dateView = view.findViewById(R.id.tv_result_date);
        TextView typeView = view.findViewById(R.id.tv_result_type);
        TextView likesView = view.findViewById(R.id.tv_result_likes);

        // 设置数据
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            // Glide loads asynchronously and shows search_default_icon while loading and on
            // failure. A row with no URL gets the same icon directly.
            Glide.with(context)
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.search_default_icon)
                    .error(R.drawable.search_default_icon)
                    .into(icon);
        } else {
            icon.setImageResource(R.drawable.search_default_icon);
        }

        titleView.setText(item.getTitle());
        // 内容和作者名单行显示，超过10字则截断
        String content = item.getContent();
        // Keeps the first 10 characters and adds ..., so a 12-character text becomes 13
        // characters. Text of 10 characters or fewer is left unchanged.
        if (content != null && content.length() > 10) {
            content = content.substring(0, 10) + "...";
        }
        contentView.setText(content);
        String author = item.getAuthor();
        if (author != null && author.length() > 10) {
            author = author.substring(0, 10) + "...";
        }
        authorView.setText("作者: " + author);
        dateView.setText(item.getDate());
        // 设置类型文本
        if (item.getType().equals("stamp")) {
            typeView.setText("打卡");
        } else if (item.getType().equals("route")) {
            typeView.setText("游记");
        } else if (item.getType().equals("author")) {
            typeView.setText("作者");
        } else {
            typeView.setText("其他");
        }
        likesView.setText(String.valueOf(item.getLikes()));

        // 设置点击事件
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onResultClick(item);
            }
        });

        return view;
    }
}
