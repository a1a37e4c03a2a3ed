/*
 * ListView adapter over a list of saved presets, showing each preset's name with a delete icon. A
 * delete goes straight to the database by name and then asks the running EqualizerActivity,
 * through its static reference, to reload the preset dialog. If the table is empty afterwards, it
 * hides that dialog view. The adapter's own list is not changed by a delete.
 */
package com.rp.audioearbudtest.equalizer.kk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rp.audioearbudtest.equalizer.kk.R;
import com.rp.audioearbudtest.equalizer.kk.activity.EqualizerActivity;
import com.rp.audioearbudtest.equalizer.kk.equalizer.model.DbHandler;
import com.rp.audioearbudtest.equalizer.kk.equalizer.model.Presets;

import java.util.List;

/**
 * One row per saved preset: its name and a delete control. The row itself leaves the click to the
 * list's item-click listener.
 */
public class UserPresetAdapter extends BaseAdapter {
    EqualizerActivity activity;
    List<Presets> presets;

    public UserPresetAdapter(EqualizerActivity activity, List<Presets> presets) {
        this.activity = activity;
        this.presets = presets;
    }

    @Override
    public int getCount() {
        return presets.size();
    }

    @Override
    public Object getItem(int position) {
        return presets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not database keys.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row view when the list passes one back. The view lookups below run on every
        // bind either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_user_preset, parent, false);
        }
        TextView txt_preset_name = convertView.findViewById(R.id.txt_preset_name);
        ImageView iv_delete_preset = convertView.findViewById(R.id.iv_delete_preset);
        String name = presets.get(position).getNama();
        txt_preset_name.setText(name);
        // A recycled row gets a new listener on each bind, so a click deletes the name captured
        // for the row's current position.
        iv_delete_preset.setOnClickListener(v -> {
            DbHandler dbHandler = new DbHandler(activity);
            // Matches by the preset's name, not by position or by any id.
            dbHandler.deleteTitle(name);
            EqualizerActivity.equalizerActivity.loadPresetDialog();
            // Re-reads the table after the delete. An empty result hides the preset dialog view.
            if (dbHandler.getAllData().isEmpty()) {
                EqualizerActivity.user_preset_dialog.setVisibility(View.GONE);
            }
        });
        return convertView;
    }
}
