package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

// SKELETON: to be written (issue 6)
public class PresetAdapter extends BaseAdapter {
    public PresetAdapter(Context context, List<EqualizerPreset> presets) { }
    public int getCount() { return 0; }
    public Object getItem(int i) { return null; }
    public long getItemId(int i) { return i; }
    public View getView(int i, View v, ViewGroup g) { return v; }
}
