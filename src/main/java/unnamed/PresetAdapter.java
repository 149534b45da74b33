/*
 * Feeds a list of equalizer presets to a list widget, one row per preset showing its name. The
 * adapter keeps the caller's list reference rather than a copy, so its rows follow that list's
 * contents, and row views are inflated once and then reused.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmeza.soundboosterequalizer.R;

import java.util.List;

/**
 * Rows of the preset menu: one preset a row, showing its name.
 */
public class PresetAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<EqualizerPreset> presets;

    public PresetAdapter(Context context, List<EqualizerPreset> presets) {
        this.inflater = LayoutInflater.from(context);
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
        // The id is just the row position, so a preset's id shifts when presets are added or
        // removed ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle; a recycled row only has its
        // text replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.preset_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.preset_name)).setText(presets.get(position).getName());
        return convertView;
    }
}
