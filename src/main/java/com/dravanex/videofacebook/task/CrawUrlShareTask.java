/*
 * Resolves a shared video url to a Video with download links and sizes, taking the url as the
 * first execute argument. The url is percent-encoded into a lookup address on a fixed site, the
 * page is fetched with Jsoup, and each row of the table under div.downloadSection becomes a
 * VideoCrawInfo. The first rows labelled HD, SD and AUDIO fill the Video. There is no fallback, so
 * a failed fetch or missing section yields null. The dialog and listener.start come before the
 * background work, and dismissal plus listener.finish follow it on the main thread.
 */
package com.dravanex.videofacebook.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dravanex.videofacebook.R;
import com.dravanex.videofacebook.listener.CrawUrlListener;
import com.dravanex.videofacebook.model.Video;
import com.dravanex.videofacebook.model.VideoCrawInfo;
import com.dravanex.videofacebook.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CrawUrlShareTask extends AsyncTask<String, Void, Video> {
    private final String TAG = CrawUrlShareTask.class.getSimpleName();
    private String urlVideo;
    private CrawUrlListener listener;
    ProgressDialog dialog;

    public CrawUrlShareTask(Context context, CrawUrlListener listener) {
        this.listener = listener;
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(R.string.processing_video));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.start();
        dialog.show();
    }

    @Override
    protected Video doInBackground(String... strings) {
        // execute must be given the url as its first argument; any further arguments are ignored.
        this.urlVideo = strings[0];

        Video video = null;
        // A null or empty url returns null without any request, and listener.finish still receives
        // it.
        if (urlVideo == null || urlVideo.equals(""))
            return null;
        StringBuilder crawlUrl = new StringBuilder();
        crawlUrl.append("http://fbdownload.org/");
        crawlUrl.append("download?video=");
        // Uri.encode escapes the whole url, including : and /, so it travels as a single query
        // value.
        crawlUrl.append(Uri.encode(urlVideo));
        Logger.d(TAG, "URL Craw : " + crawlUrl.toString());
        try {
            // An IOException from the fetch is logged below and leaves video null.
            Document document = Jsoup.connect(String.valueOf(crawlUrl)).get();
            Element selectFirst = document.selectFirst("div.downloadSection");
            Elements list;
            if (selectFirst == null) {
                Logger.d(TAG, "Element selectFirst is null");
                list = null;
            } else {
                list = selectFirst.select("table").select("tr");
            }
            if (list != null) {
                ArrayList<VideoCrawInfo> videoCrawInfos = new ArrayList<>();
                // Row 0 is the header. Cells used are 0 for resolution, 2 for size and the first
                // link's href in 3; short rows or rows with no link are logged and skipped.
                for (int i = 1; i < list.size(); i++) {
                    Elements colList = list.get(i).select("td");
                    try {
                        VideoCrawInfo videoCrawInfo = new VideoCrawInfo();
                        videoCrawInfo.setResolution(colList.get(0).html());
                        videoCrawInfo.setSize(colList.get(2).html());
                        Elements rowCol3 = colList.get(3).select("a");
                        videoCrawInfo.setDownloadLink(rowCol3.get(0).attr("href"));
                        videoCrawInfos.add(videoCrawInfo);
                    } catch (IndexOutOfBoundsException exc) {
                        Logger.e(TAG, "VideoCraw Index: " + exc.toString());
                    } catch (Exception e) {
                        Logger.e(TAG, "VideoCraw : " + e.toString());
                    }
                }
                // A Video carrying the original url is returned whenever the section exists, even
                // if every row failed and only the url is set.
                video = new Video();
                video.setUrl(urlVideo);
                VideoCrawInfo hd = getHD(videoCrawInfos);
                VideoCrawInfo sd = getSD(videoCrawInfos);
                VideoCrawInfo audio = getAudio(videoCrawInfos);
                if (hd != null) {
                    video.setHd(hd.getDownloadLink());
                    video.setHd_size(hd.getSize());
                }
                if (sd != null) {
                    video.setSd(sd.getDownloadLink());
                    video.setSd_size(sd.getSize());
                }
                if (audio != null) {
                    video.setAudio(audio.getDownloadLink());
                    video.setAudio_size(audio.getSize());
                }
            } else {
                Logger.d(TAG, "Element select is null");
            }
        } catch (IOException e) {
            Logger.d(TAG, "Jsoup : " + e.toString());
        }

        // null here means the url was empty, the fetch threw, or no div.downloadSection was found.
        return video;
    }

    @Override
    protected void onPostExecute(Video video) {
        super.onPostExecute(video);
        dialog.dismiss();
        listener.finish(video);
    }

    /**
     * Returns the first row in page order whose resolution contains HD in any case, or null; getSD
     * and getAudio match SD and AUDIO the same way.
     */
    VideoCrawInfo getHD(ArrayList<VideoCrawInfo> videoCrawInfos) {
        for (VideoCrawInfo info : videoCrawInfos) {
            if (info.getResolution().toUpperCase().contains("HD"))
                return info;
        }
        return null;
    }

    VideoCrawInfo getSD(ArrayList<VideoCrawInfo> videoCrawInfos) {
        for (VideoCrawInfo info : videoCrawInfos) {
            if (info.getResolution().toUpperCase().contains("SD"))
                return info;
        }
        return null;
    }

    VideoCrawInfo getAudio(ArrayList<VideoCrawInfo> videoCrawInfos) {
        for (VideoCrawInfo info : videoCrawInfos) {
            if (info.getResolution().toUpperCase().contains("AUDIO"))
                return info;
        }
        return null;
    }
}
