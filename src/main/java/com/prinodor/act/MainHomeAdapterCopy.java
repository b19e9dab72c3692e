/*
 * Shows a list of UserVideo rows, each with an MvideoView and a play ToggleButton, and keeps a
 * local copy of each row's video. Binding a row calls the holder's nativeVideo, which checks for a
 * cached file under /sdcard/wanpai named "tmp" plus the last path segment of the video URL. If
 * that file is missing, nativeVideo starts a thread that downloads it through URLConnection into a
 * ".part" file and renames it once finished. Both the cache-hit and download paths then post
 * runnableUi to the adapter's Handler. Unchecking the toggle starts playback, while checking it
 * leaves the video as it is.
 */
package com.prinodor.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.model.PhoneState;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;
import com.prinodor.ui.MvideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Class Desc: 测试类
 */
public class MainHomeAdapterCopy extends BaseAdapter {
    private Context mContext;
    private List<UserVideo> mResults = null;
    YaYaApplication mYoYoApplication;
    private String currentTempFilePath = "";
    private Handler handler = null;
    private boolean isPlay = false;

    private PhoneState phoneState = null;
    String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    int count = 10;
    private Activity mActivity;
    
    /**
     * The Handler is created on the thread that runs this constructor, so every runnableUi posted
     * from the download threads runs on that thread's Looper; the constructor therefore has to run
     * on a thread that has a Looper, such as the UI thread.
     */
    public MainHomeAdapterCopy(Context context, Activity act, List<UserVideo> results, YaYaApplication myayaApplication) {
        // 初始化请求URL
        ServiceUrl.getServiceURL(context);
        mContext = context;
        mResults = results;
        mYoYoApplication = myayaApplication;
        handler = new Handler();
        mActivity = act;
    }

    /**
     * clear() redraws the list itself, but add() does not, so a caller that adds items must call
     * notifyDataSetChanged afterwards.
     */
    public void clear() {
        mResults.clear();
        this.notifyDataSetChanged();
    }

    public void add(UserVideo userVideo) {
        mResults.add(userVideo);
    }

    public int getCount() {
        return mResults.size();
    }

    public Object getItem(int position) {
        return mResults.get(position);
    }

    /**
     * The id is the row position, so ids shift whenever items are added or cleared.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            if (YaYaApplication.myScreenHeight >= 1280) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_video_test_hd, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_video_test_hd, null);
            }

            // A holder is created only when a new row view is inflated; recycled views keep the
            // holder and prepare their new position's video below.
            final ViewHolder holder = new ViewHolder();

            // 显示视频中的控件
            holder.vv = (MvideoView) convertView.findViewById(R.id.vido_videoviewer);
            holder.playtogglebutton = (ToggleButton) convertView.findViewById(R.id.vido_playtogglebutton);

            // 初始化整个视频
            final UserVideo newBean = mResults.get(position);

            // 预处理视频url

            if (newBean != null) {
                holder.nativeVideo(mResults.get(position).getVideo());
            }

            // The toggle's meaning is inverted: isChecked true calls playMedia(false), which does
            // nothing, and unchecking calls playMedia(true), which starts the video.
            holder.playtogglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.playMedia(false);
                    } else {
                        holder.playMedia(true);
                    }

                }
            });

            // 标识不同的holder
            convertView.setTag(holder);

        } else {
            final ViewHolder tag = (ViewHolder) convertView.getTag();
            tag.nativeVideo(mResults.get(position).getVideo());
        }
        return convertView;
    }

    class ViewHolder implements MediaPlayer.OnPreparedListener {

        MvideoView vv;
        ToggleButton playtogglebutton;
        String currentTempFilePath = "";

        /**
         * Only true has an effect: it starts the view and removes its background drawable, so the
         * video is no longer covered.
         */
        public void playMedia(boolean isplay) {
            if (isplay) {
                vv.start();
                vv.setBackgroundDrawable(null);
            }
        }

        public void stopMedia() {

        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // When this callback runs, it sets the player to loop, clears any completion callback
            // and logs buffering progress as a percentage.
            mp.setLooping(true);
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (!mp.isPlaying()) {
                        playMedia(false);
                    }
                    stopMedia();
                }
            });
            mp.setOnCompletionListener(null);
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.d(getClass().getName(), "percent: " + percent);

                }
            });
        }

        Runnable runnableUi = new Runnable() {

            public void run() {
            }
        };

        @SuppressLint("SdCardPath")
        public void nativeVideo(final String strPath) {


            isDirExist("wanpai");
            File myFileOld = new File(strPath);
            String strFileExtension = myFileOld.getName();
            File myFileTemp = new File("/sdcard/wanpai/tmp" + strFileExtension);

            // A cached file is whole: setDataSource writes a .part file and renames it when done.
            if (myFileTemp.exists()) {
                currentTempFilePath = "/sdcard/wanpai/tmp" + strFileExtension;
                handler.post(runnableUi);
            } else {
                // 否则开启线程，通过http连接获致临时缓存文件
                new Thread(new Runnable() {
                    // Nothing records downloads in progress, so binding the same uncached video
                    // again before its rename starts another thread on the same .part file. Any
                    // exception is only logged, and the row gets no file.
                    public void run() {
                        try {
                            setDataSource(strPath);
                        } catch (Exception e) {
                            Log.e("yy", e.getMessage(), e);
                        }
                    }
                }).start();
            }
        }

        // 从网络得到视频的输入流（同时保存的临时文件中）
        @SuppressLint("SdCardPath")
        public void setDataSource(String strPath) throws Exception {
            URL myURL = new URL(strPath);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();

            if (is == null) {
                throw new RuntimeException("stream is null");
            }
            // 先分解文件url的后缀
            File myFileOld = new File(strPath);
            String strFileExtension = myFileOld.getName();
            File myFileTemp = new File("/sdcard/wanpai/tmp" + strFileExtension);
            File myFilePart = new File(myFileTemp.getPath() + ".part");

            // 创建新的临时文件
            myFilePart.createNewFile();
            // currentTempFilePath points at the final name before any bytes arrive; that file only
            // exists after the rename below.
            currentTempFilePath = myFileTemp.getAbsolutePath();
            FileOutputStream fos = new FileOutputStream(myFilePart);
            byte buf[] = new byte[128];
            // Copies in 128-byte chunks until read returns -1 at end of stream; a return of 0 also
            // stops the loop.
            do {
                int numread = is.read(buf);
                if (numread <= 0) {
                    break;
                }
                fos.write(buf, 0, numread);
            } while (true);

            fos.close();
            is.close();
            // The rename happens only after both streams are closed. If an exception interrupts
            // the copy, the .part file stays behind and the cache file stays missing, so the next
            // bind downloads again and FileOutputStream truncates the old .part.
            myFilePart.renameTo(myFileTemp);
            handler.post(runnableUi);

        }

        public void isDirExist(String dir) {
            // mkdir creates only the last directory level, so this relies on the external storage
            // root already existing.
            File file = new File(SDCardRoot + dir + File.separator);
            if (!file.exists()) {
                file.mkdir();
            }
        }
    }

    /* class ViewHolder end */

}
