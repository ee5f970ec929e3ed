/*
 * Binds stored videos to grid items in a RecyclerView. Each bind loads a thumbnail with Glide from
 * the video's local file and formats its duration as mm:ss. The view holder passes click, long
 * click and menu-button clicks to the VideoListener with the item's current adapter position. The
 * list is kept by reference and read on every bind, so its owner must notify the adapter when the
 * list changes.
 */
package com.dravanex.videofacebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravanex.videofacebook.R;
import com.dravanex.videofacebook.listener.VideoListener;
import com.dravanex.videofacebook.model.Video;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * One grid item per video: its thumbnail, its duration and a menu button. Clicks are reported to
 * the VideoListener with the item's position.
 */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, so changes made by the caller show up on the next bind.
     */
    private List<Video> videos;
    private VideoListener listener;

    public VideoGridAdapter(Context context, List<Video> videos, VideoListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Video video = videos.get(position);
        // The thumbnail comes from the downloaded file at path, so every bound video needs a local
        // path.
        Glide.with(context).load(new File(video.getPath())).into(holder.thumbnail);
        // Duration is in milliseconds, and integer division drops the fraction. For example,
        // 125400 ms gives 125 s, shown as 02:05. Minutes are not capped at 59, so 3700 s shows as
        // 61:40.
        long seconds = video.getDuration() / 1000;
        holder.duration.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView duration;
        ImageButton menu;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            duration = itemView.findViewById(R.id.duration);
            menu = itemView.findViewById(R.id.menu);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition accounts for inserts and removals since the bind; it is
                    // RecyclerView.NO_POSITION (-1) while the item is being removed, and that
                    // value is passed on unchanged.
                    listener.click(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClick(v, getAdapterPosition());
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the menu button's own view, not the whole item.
                    listener.menu(v, getAdapterPosition());
                }
            });
        }
    }
}
