/*
 * Shows the saved videos as a grid, or an empty-state panel whose button opens the introduction
 * screen when there are none. The activity-scoped VideoViewModel is fetched in onActivityCreated
 * and observed in onResume, and each list it emits is copied into `videos`, the same list object
 * the adapter holds. Taps, long presses and the item menu button all use positions into that list.
 * The popup menu plays, shares or copies the link, and can delete after a confirmation dialog,
 * which hands the delete to the view model. A banner ad is requested unless the config says ads
 * are removed.
 */
package com.dravanex.videofacebook.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dravanex.videofacebook.R;
import com.dravanex.videofacebook.activity.IntroduceActivity;
import com.dravanex.videofacebook.activity.PlayVideoActivity;
import com.dravanex.videofacebook.adapter.AutoFitGridLayoutManager;
import com.dravanex.videofacebook.adapter.VideoGridAdapter;
import com.dravanex.videofacebook.listener.VideoListener;
import com.dravanex.videofacebook.model.Video;
import com.dravanex.videofacebook.util.ClipboardUtils;
import com.dravanex.videofacebook.util.ConfigUtils;
import com.dravanex.videofacebook.util.SizeUltis;
import com.dravanex.videofacebook.viewmodel.VideoViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment implements VideoListener {

    LinearLayout emptyLayout;
    Button howToDownload;
    RecyclerView listVideo;
    VideoGridAdapter adapter;
    /**
     * The adapter holds this same list object, and setData refills it in place, so a position from
     * a click callback points at the row the grid is showing.
     */
    List<Video> videos;
    VideoViewModel videoViewModel;
    AdView mAdView;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the host activity, so other fragments of that activity share this
        // VideoViewModel and its video list.
        videoViewModel = ViewModelProviders.of(getActivity()).get(VideoViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the views that init finds are already set. Each emitted list
        // replaces what the grid shows. The observer of the last resume is removed first.
        videoViewModel.getVideos().removeObservers(this);
        videoViewModel.getVideos().observe(this, new Observer<List<Video>>() {
            @Override
            public void onChanged(List<Video> videoList) {
                // For a null or empty list the grid is only hidden, not cleared, so it keeps its
                // old rows until a non-empty list arrives.
                if (videoList != null && videoList.size() > 0) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                    listVideo.setVisibility(View.VISIBLE);
                    setData(videoList);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listVideo.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        init(view);
        return view;
    }

    void init(View view) {
        emptyLayout = view.findViewById(R.id.show_empty);
        howToDownload = view.findViewById(R.id.how_to_download_empty);
        listVideo = view.findViewById(R.id.listVideo);
        // A fresh list for each new view; the adapter below is built around this exact object.
        videos = new ArrayList<>();
        adapter = new VideoGridAdapter(getContext(), videos, this);
        // The 170 dp width is converted to pixels for the device's screen density before it goes
        // to the layout manager.
        AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(getContext(), (int) SizeUltis.convertDpToPixel(getContext(), 170));
        listVideo.setLayoutManager(layoutManager);
        listVideo.setAdapter(adapter);
        howToDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), IntroduceActivity.class);
                startActivity(intent);
            }
        });
        mAdView = view.findViewById(R.id.adView);
        // When ads are removed the AdView stays in the layout but no request is made.
        if(!ConfigUtils.getInstance(getContext()).isRemoveAds()){
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    void setData(List<Video> videoList) {
        // Guards the case where setData runs before init has created the list.
        if (videos == null) {
            videos = new ArrayList<>();
        }
        // Clear and addAll keep the list object the adapter already holds, so notifyDataSetChanged
        // redraws from the new contents.
        videos.clear();
        videos.addAll(videoList);
        if (adapter != null) adapter.notifyDataSetChanged();

    }

    @Override
    public void onLongClick(View view,int p) {
        showPopupMenu(view,p);
    }

    @Override
    public void click(int p) {
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
        // The player activity reads the file location from the "path" extra.
        intent.putExtra("path", videos.get(p).getPath());
        startActivity(intent);
    }

    @Override
    public void menu(View view, int p) {
        showPopupMenu(view,p);
    }

    void shareVideo(Video video) {
        File file = new File(video.getPath());
        Uri uri;
        // Below API 21 a plain file URI is shared; from Lollipop a content URI is built through
        // the FileProvider whose authority is the package name plus ".fileprovider". getUriForFile
        // throws if no provider with that authority is declared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) uri = Uri.fromFile(file);
        else
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("video/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.title_share)));
    }

    void showPopupMenu(View view, int p) {
        // The popup is anchored to the view that was tapped, and long press and the menu button
        // both open this same menu.
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_video, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each case uses the position p captured when the menu was opened; returning true
                // marks the click as handled for every item.
                switch (item.getItemId()) {
                    case R.id.play:
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("path", videos.get(p).getPath());
                        startActivity(intent);
                        break;
                    case R.id.share:
                        shareVideo(videos.get(p));
                        break;
                    case R.id.delete:
                        deleteVideo(p);
                        break;
                    case R.id.copy_link:
                        ClipboardUtils.setClipboard(getContext(), videos.get(p).getUrl());
                        Toast.makeText(getContext(), R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Nothing happens unless the user confirms, and the grid is not changed here; only the
     * observer set in onResume refreshes it.
     */
    void deleteVideo(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.message_delete_video);
        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                videoViewModel.deleteVideo(videos.get(position));
            }
        });
        builder.show();
    }
}
