/*
 * Backs a settings list built from an ordered list of label strings. Rows added with
 * addSeparatorItem render as headers and all others as items. getView picks the layout from
 * getItemViewType, keeps found child views in a holder stored in the view's tag, and then fills
 * the row by matching its label against localized string resources. Two labels get a toggle seeded
 * from SpUtil preferences, and toggle changes go to the one CommandListener with the row's label
 * and new state.
 */
package com.beltatro.adas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class SettingAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<String> data = new ArrayList<>();
    /**
     * Holds the data indexes of header rows; getItemViewType only asks whether a position is in
     * it.
     */
    private TreeSet<Integer> separatorSet = new TreeSet<>();
    /**
     * These type values must stay within 0 to TYPE_MAX_COUNT minus 1, because getViewTypeCount
     * reports TYPE_MAX_COUNT and ListView recycles views per type value.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;
    private final static int TYPE_MAX_COUNT = 2;
    /**
     * Always null, so inflate gets no parent and returns the unattached layout root.
     */
    private final ViewGroup viewGroup = null;
    /**
     * May be null; both toggle callbacks check it before calling.
     */
    private CommandListener listener;

    public SettingAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void addItem(final String item) {
        data.add(item);
    }

    /**
     * The index is taken right after the append, so call order fixes which positions are headers:
     * separator, item, item, separator gives separatorSet {0, 3}.
     */
    public void addSeparatorItem(final String item) {
        data.add(item);
        separatorSet.add(data.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return separatorSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are only ever appended here, so a row's position, used as its id, does not shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);

        // ListView hands back a convertView only for the same view type, so its tag already holds
        // a holder for that layout.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.set_listview_item, viewGroup);
                    holder.tv_name = convertView.findViewById(R.id.tv_name);
                    holder.iv_Icon = convertView.findViewById(R.id.iv_item_icon);
                    holder.iv_more = convertView.findViewById(R.id.iv_more);
                    holder.mTogBtn = convertView.findViewById(R.id.mTogBtn);
                    holder.tv_value = convertView.findViewById(R.id.tv_select_value);
                    break;
                // Header holders fill only tv_name, so a label whose branch below touches iv_Icon,
                // mTogBtn or iv_more has to be added with addItem.
                case TYPE_SEPARATOR:
                    convertView = inflater.inflate(R.layout.set_listview_item_header, viewGroup);
                    holder.tv_name = convertView.findViewById(R.id.item_header);
                    break;
                // Reached only for a type other than 0 or 1, which getItemViewType never returns;
                // it falls back to the header layout.
                default:
                    convertView = inflater.inflate(R.layout.set_listview_item_header, viewGroup);
                    holder.tv_name = convertView.findViewById(R.id.item_header);
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row content is chosen by string equality with resources read from mContext, so labels
        // passed in must be these same localized strings. A label matching no branch gets no text
        // set here.
        if (data.get(position).equals(mContext.getString(R.string.map_setting))) {
            holder.tv_name.setText(mContext.getString(R.string.map_setting));
        } else if (data.get(position).equals(mContext.getString(R.string.offline_map_download))) {
            holder.tv_name.setText(mContext.getString(R.string.offline_map_download));
            holder.iv_Icon.setBackgroundResource(R.mipmap.map_download);
            // Both visibilities are set each time because a reused view may have shown a toggle
            // row before.
            holder.mTogBtn.setVisibility(View.GONE);
            holder.iv_more.setVisibility(View.VISIBLE);
        } else if (data.get(position).equals(mContext.getString(R.string.setting_of_equipment))) {
            holder.tv_name.setText(mContext.getString(R.string.setting_of_equipment));
        } else if (data.get(position).equals(mContext.getString(R.string.user_system_camera))) {
            holder.tv_name.setText(mContext.getString(R.string.user_system_camera));
            holder.iv_Icon.setBackgroundResource(R.mipmap.video_type);
            holder.mTogBtn.setVisibility(View.VISIBLE);
            holder.iv_more.setVisibility(View.GONE);
            // Reads the stored state under the key "switch_video", false when absent.
            boolean switchVideo = SpUtil.getBoolean(App.getInstance(), "switch_video", false);
            // The listener of the row this view showed before is dropped first, and this row's
            // is set after setChecked, so no listener is called for the restored state.
            holder.mTogBtn.setOnCheckedChangeListener(null);
            holder.mTogBtn.setChecked(switchVideo);
            // The callback sends the label rather than the position, and stores nothing itself.
            // The next bind reads the state back from the preference key.
            holder.mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.OnCommand(mContext.getString(R.string.user_system_camera), isChecked);
                    }
                }
            });

        } else if (data.get(position).equals(mContext.getString(R.string.auto_record_video))) {
            holder.tv_name.setText(mContext.getString(R.string.auto_record_video));
            holder.iv_Icon.setBackgroundResource(R.mipmap.auto_record);
            holder.mTogBtn.setVisibility(View.VISIBLE);
            holder.iv_more.setVisibility(View.GONE);
            // Key "Auto_record_video", false when absent; keys are case-sensitive.
            boolean autoRecordVideo = SpUtil.getBoolean(App.getInstance(), "Auto_record_video", false);
            // Same order as the camera row: the old listener is dropped before setChecked, so
            // restoring the state sends no command.
            holder.mTogBtn.setOnCheckedChangeListener(null);
            holder.mTogBtn.setChecked(autoRecordVideo);
            holder.mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.OnCommand(mContext.getString(R.string.auto_record_video), isChecked);
                    }
                }
            });

        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_name;
        ToggleButton mTogBtn;
        ImageView iv_Icon;
        ImageView iv_more;
        TextView tv_value;
    }

    /**
     * itemName is the row's localized label and isCheck its new checked state.
     */
    public interface CommandListener {
        void OnCommand(String itemName, boolean isCheck);
    }

    /**
     * Replaces any earlier listener; passing null stops commands.
     */
    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }
}
