package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written (issue 6)
public class PresetDatabase {
    public PresetDatabase(Context context) { }
    public List<EqualizerPreset> getAllPresets() { return new ArrayList<>(); }
    public void insertPreset(EqualizerPreset p) { }
    public void updatePreset(EqualizerPreset p, String name) { }
    public void deletePreset(EqualizerPreset p) { }
}
