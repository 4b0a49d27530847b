/*
 * Builds a city picker on top of AMap's offline map manager. initView lays out a status line above
 * a list and fills the list from getOfflineMapCityList; tapping a row starts the download for that
 * city. The manager reports back through onDownload, which rewrites the status line, and onDestroy
 * releases the manager. The name list and the cities field share indices, so a row position maps
 * straight to its city.
 */
package com.beltatro.adas.map.download;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.beltatro.adas.R;
import com.beltatro.adas.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图下载: lists the cities OfflineMapManager offers; tapping one starts its download, and
 * the line above the list shows the download's progress or its error.
 */
public class OfflineMapActivity extends BaseActivity implements OfflineMapManager.OfflineMapDownloadListener {
    /**
     * Created in initView with this activity as its download listener.
     */
    private OfflineMapManager offlineMapManager;
    /**
     * Same order as the list rows and never reordered, so row N is cities.get(N).
     */
    private List<OfflineMapCity> cities;
    /**
     * Holds only the latest message, because each callback overwrites it.
     */
    private TextView statusView;

    @Override
    protected int getLayoutId() {
        return R.layout.map_container;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle(R.string.offline_map_download);
        // The views are built in code and added to the layout's map_container, so the XML only has
        // to provide that container.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        statusView.setPadding(20, 20, 20, 20);
        ListView listView = new ListView(this);
        root.addView(statusView);
        // MATCH_PARENT gives the list all the height left below the status line.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) findViewById(R.id.map_container)).addView(root);

        offlineMapManager = new OfflineMapManager(this, this);
        cities = offlineMapManager.getOfflineMapCityList();
        // The adapter shows only city names; the city objects stay in cities for the click
        // handler.
        List<String> names = new ArrayList<>();
        for (OfflineMapCity city : cities) {
            names.add(city.getCity());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index, which matches cities because names was built from
                // that list in order.
                OfflineMapCity city = cities.get(position);
                try {
                    // This only starts the download, and progress arrives later through
                    // onDownload. A failure to start throws AMapException, which is shown on the
                    // status line.
                    offlineMapManager.downloadByCityCode(city.getCode());
                    statusView.setText(city.getCity() + " 开始下载");
                } catch (AMapException e) {
                    statusView.setText(city.getCity() + " 下载失败：" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // completeCode is shown as a percentage only while loading or unzipping; the other states
        // ignore it.
        switch (status) {
            case OfflineMapStatus.LOADING:
                statusView.setText(downName + " 下载中 " + completeCode + "%");
                break;
            case OfflineMapStatus.UNZIP:
                statusView.setText(downName + " 解压中 " + completeCode + "%");
                break;
            case OfflineMapStatus.SUCCESS:
                statusView.setText(downName + " 下载完成");
                break;
            case OfflineMapStatus.WAITING:
                statusView.setText(downName + " 等待下载");
                break;
            // Pause and stop show the same message.
            case OfflineMapStatus.PAUSE:
            case OfflineMapStatus.STOP:
                statusView.setText(downName + " 已暂停");
                break;
            // Every error state shares one message with the raw status number in brackets, so the
            // cause can still be told apart.
            case OfflineMapStatus.ERROR:
            case OfflineMapStatus.EXCEPTION_NETWORK_LOADING:
            case OfflineMapStatus.EXCEPTION_AMAP:
            case OfflineMapStatus.EXCEPTION_SDCARD:
            case OfflineMapStatus.START_DOWNLOAD_FAILD:
                statusView.setText(downName + " 下载失败(" + status + ")");
                break;
            // Any other status leaves the previous message on screen.
            default:
                break;
        }
    }

    /**
     * Update checks and removals are not used by this screen.
     */
    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
    }

    @Override
    public void onDestroy() {
        // Released before the activity is torn down, so the manager is not left calling back into
        // views that are going away.
        offlineMapManager.destroy();
        super.onDestroy();
    }
}
