package com.zalvomex.insidechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvomex.imageloader.ImageLoader;
import com.zalvomex.insidechat.R;
import com.zalvomex.insidechat.Storage;
import com.zalvomex.insidechat.callback.RecyclerListener;
import com.zalvomex.insidechat.model.ActiveUser;
import com.zalvomex.insidechat.model.User;
import com.zalvomex.insidechat.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The strip of chat partners: avatar and name, a green card for active users and a mark for unread
 * messages. A tap reports the user through RecyclerListener.onItemClick.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    private final Context context;
    private final RecyclerListener listener;
    private final ImageLoader imageLoader;
    private List<User> data;
    private final List<User> shown = new ArrayList<>();
    private String query = "";
    private String excludedUserId;

    public UserAdapter(List<User> data, Context context, RecyclerListener listener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
        this.imageLoader = ImageLoader.getInstance(context);
        applyFilter();
    }

    /**
     * Replaces the users; the current search still applies.
     */
    public void setData(List<User> data) {
        this.data = data;
        applyFilter();
        notifyDataSetChanged();
    }

    /**
     * Marks the listed users active and all others inactive.
     */
    public void setActive(List<ActiveUser> activeUsers) {
        for (User user : data) {
            boolean active = false;
            for (ActiveUser activeUser : activeUsers) {
                if (user.getId() != null && user.getId().equals(activeUser.getId())) {
                    active = true;
                    break;
                }
            }
            user.setActive(active);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws the unread marks from Storage.
     */
    public void setUnread() {
        notifyDataSetChanged();
    }

    /**
     * Shows only the users whose name contains the query (ignoring case), never the one with
     * excludedUserId. An empty query shows everyone.
     */
    public void filter(String query, String excludedUserId) {
        this.query = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        this.excludedUserId = excludedUserId;
        applyFilter();
        notifyDataSetChanged();
    }

    private void applyFilter() {
        shown.clear();
        if (data == null) {
            return;
        }
        for (User user : data) {
            if (user.getId() != null && user.getId().equals(excludedUserId)) {
                continue;
            }
            String name = user.getUsername() == null ? "" : user.getUsername().toLowerCase(Locale.getDefault());
            if (query.isEmpty() || name.contains(query)) {
                shown.add(user);
            }
        }
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final UserViewHolder holder, int position) {
        final User user = shown.get(position);
        holder.name.setText(user.getUsername());
        holder.image.setImageDrawable(BaseUtils.createTextDrawable(user.getUsername()));
        imageLoader.setImage(holder.image, user.getImage());
        holder.card.setCardBackgroundColor(ContextCompat.getColor(context, user.isActive() ? R.color.dark_green : R.color.white));
        holder.unread.setVisibility(Storage.hasUnreadMessages(context, user) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, holder.getAdapterPosition(), user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {

        final CardView card;
        final ImageView image;
        final TextView name;
        final View unread;

        UserViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.item_user_cv);
            image = itemView.findViewById(R.id.item_user_iv);
            name = itemView.findViewById(R.id.item_user_name_tv);
            unread = itemView.findViewById(R.id.item_user_unread);
        }
    }
}
