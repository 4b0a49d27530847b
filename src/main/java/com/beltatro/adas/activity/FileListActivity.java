/*
 * Lists the files in a recordtest folder on external storage with a thumbnail for each. A tapped
 * file is opened for viewing in another app, and a long-pressed one is deleted after confirmation.
 * initView shows a progress dialog and posts GetVideoFiles 100 ms later through a Handler on the
 * current thread. GetVideoFiles fills videos and dismisses the dialog, and the adapter is then
 * told to redraw. The adapter and both click handlers share the videos list, so each change to it
 * is followed by notifyDataSetChanged.
 */
package com.beltatro.adas.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;

import com.norvatra.utils.FileUtil;
import com.beltatro.adas.R;
import com.beltatro.adas.adapter.CommonAdapter;
import com.beltatro.adas.bean.Video;
import com.beltatro.adas.bean.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseActivity {

    @Bind(R.id.id_lv_file_list)
    ListView lvFileList;
    private Handler handler;
    private ProgressDialog progressDialog;
    /**
     * The application context, used for the adapter and for the file provider lookup.
     */
    private Context context;
    private CommonAdapter<Video> adapter;
    /**
     * The one list the adapter displays and the click handlers index by position.
     */
    List<Video> videos;

    @Override
    protected int getLayoutId() {
        return R.layout.activitty_file_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initBaseTitle("视频列表");
        context = getApplicationContext();
        videos = new ArrayList<>();
        handler = new Handler();
        // The dialog cannot be cancelled, so the user waits until GetVideoFiles dismisses it.
        progressDialog = ProgressDialog.show(this, null, "正在加载视频文件，请稍候...", true, false);
        // The delay lets the dialog appear before the scan runs. The adapter is created below
        // before the posted task can run, so it is set when notifyDataSetChanged is called.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetVideoFiles();
                adapter.notifyDataSetChanged();
            }
        }, 100);

        adapter = new CommonAdapter<Video>(context, videos, R.layout.file_list_item) {
            @Override
            public void convert(ViewHolder viewHolder, Video item) {
                viewHolder.setText(R.id.tv_path_item_file_list, item.getPath());
                String name = item.getName();
                // Shows the name up to its first dot, so "clip.part.mp4" becomes "clip"; a name
                // without a dot is shown whole.
                viewHolder.setText(R.id.tv_name_item_file_list, name.contains(".") ? name.substring(0, name.indexOf(".")) : name);
                viewHolder.setImageBitmap(R.id.ivThumbnail_item_file_list, item.getIvThumbnail());
            }
        };
        lvFileList.setAdapter(adapter);
        lvFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A content Uri from the app's file provider, which the viewer is allowed to read.
                Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", new File(videos.get(position).getPath()));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Log.v("BaseActivity", uri.toString());
                intent.setDataAndType(uri, "video/mp4");
                // The read flag lets the viewer app open the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        lvFileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {//长按删除
                final AlertDialog.Builder normalDialog = new AlertDialog.Builder(FileListActivity.this);
                normalDialog.setIcon(R.mipmap.delete);
                normalDialog.setTitle("删除视频文件");
                normalDialog.setMessage("你确定要删除?");
                normalDialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        // The file is deleted first, then the entry at the same position is
                        // removed, keeping the list and the adapter in step.
                        FileUtil.deleteFile(videos.get(position).getPath());
                        videos.remove(position);
                        adapter.notifyDataSetChanged();
                        // Emptying the list by deletion shows the same message as finding no
                        // files.
                        if (videos.isEmpty()) {
                            Toast.makeText(FileListActivity.this, "没有视频文件！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                normalDialog.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {//取消
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                // 显示
                normalDialog.show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }

        });
    }

    /**
     * Builds one Video per directory entry with its name, paths and thumbnail, and appends it to
     * videos. Every branch dismisses the progress dialog: after filling, when the folder is empty
     * or cannot be listed, and when storage is not mounted.
     */
    public void GetVideoFiles() {// 得到视频文件
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Environment.getExternalStorageDirectory().getPath();
            File videoFolder = new File(getSDPath() + "/recordtest");
            File[] files = videoFolder.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    Video video = new Video();
                    video.setName(files[i].getName());
                    video.setPath(files[i].getPath());
                    video.setAbsolutePath(files[i].getAbsolutePath());
                    // Thumbnails are made one at a time on the calling thread, so the dialog stays
                    // up until the whole folder is done.
                    video.setIvThumbnail(getVideoThumbnail(files[i].getPath()));
                    videos.add(video);
                }
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                Toast.makeText(this, "没有视频文件！", Toast.LENGTH_SHORT).show();
            }
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the frame that getFrameAtTime picks, or null when the path cannot be read as media;
     * the retriever is released in every case.
     */
    public Bitmap getVideoThumbnail(String filePath) {//得到视频缩略图
        Bitmap b = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            b = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Returns the external storage root as a string when storage is mounted, otherwise null.
     */
    public String getSDPath() {//得到拓展SD卡目录
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
            return sdDir.toString();
        }
        return null;
    }
}
