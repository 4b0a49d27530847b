/*
 * Shows map search results as a list in a square popup and hands the tapped result to a
 * ResultClickListener. The constructor inflates the list layout and binds the given PoiItem list
 * through a CommonAdapter that renders each row. It then wires row taps to the listener, after
 * which the popup closes itself.
 */
package com.beltatro.adas.map.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.services.core.PoiItem;
import com.beltatro.adas.R;
import com.beltatro.adas.adapter.CommonAdapter;
import com.beltatro.adas.bean.ViewHolder;

import java.util.ArrayList;

public class SearchResultsPop extends PopupWindow {
    private View contentView;
    private ListView lvResults;
    private ResultClickListener listener;
    private final CommonAdapter<PoiItem> poiItemCommonAdapter;

    public SearchResultsPop(final Context context, LayoutInflater inflater, ArrayList<PoiItem> data, int w, ResultClickListener listener) {
        super(context);
        this.listener = listener;
        contentView = inflater.inflate(R.layout.result_list,null);
        lvResults = contentView.findViewById(R.id.search_result);
        poiItemCommonAdapter = new CommonAdapter<PoiItem>(context,data,R.layout.search_result_item) {
            @Override
            public void convert(ViewHolder helper, PoiItem item) {
                // Row text is the title followed by the snippet in brackets, so title Station and
                // snippet Main Rd give Station(Main Rd); a null part prints as null.
                helper.setText(R.id.location_info,item.getTitle() + "(" + item.getSnippet() + ")");
            }
        };
        lvResults.setAdapter(poiItemCommonAdapter);
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener, taps are ignored and the popup stays open; when there is one,
                // it runs before dismiss.
                if (null != SearchResultsPop.this.listener){
                    PoiItem item = poiItemCommonAdapter.getItem(position);
                    SearchResultsPop.this.listener.onClick(item);
                    SearchResultsPop.this.dismiss();
                }
            }
        });
        setContentView(contentView);
        setWidth(w);
        // Height reuses w, so the popup is a w by w square.
        setHeight(w);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

}
