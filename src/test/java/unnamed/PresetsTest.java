/*
 * Tests the main screen's preset menu against the stored presets and the service's band levels.
 * Before any user preset is added, the store holds ten presets, with "Normal" at position 0, and a
 * user preset follows them at position 10. The menu is a popup list read from Robolectric's latest
 * popup window, and the name label shows the applied preset or "User". Dialogs and toasts are read
 * back through their shadows after the main looper idles.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.soundboosterequalizer.R;
import com.elmeza.soundboosterequalizer.host.AppHost;
import com.elmeza.soundboosterequalizer.host.DeviceEqualizerShadow;
import com.elmeza.soundboosterequalizer.service.EQService;
import com.elmeza.soundboosterequalizer.ui.EQActivity;
import com.elmeza.soundboosterequalizer.view.EqulizerSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizerShadow.class)
public class PresetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IEqualizerService service;
    private EQActivity activity;

    @Before
    public void setUp() {
        // The service is started once per test, before any launch, and reached through the stub's
        // asInterface.
        service = IEqualizerService.EqualizerServiceStub.asInterface(
                AppHost.startService().get().onBind(null));
    }

    private void launch() {
        activity = AppHost.launch().get();
    }

    private ListView menu() {
        // The popup opens on this click, and idling lets it show before it is looked up.
        activity.findViewById(R.id.preset_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.preset_list);
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.preset_tv)).getText().toString();
    }

    /** Types the name into the latest dialog and clicks the button. */
    private void enter(String name, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.rename_etv)).setText(name);
        d.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longPress(ListView list, int position) {
        // The listener is called directly with a null row view and the position as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private List<EqualizerPreset> saved() {
        // A fresh PresetDatabase is used each time, so the check sees what was stored rather than
        // what the screen holds.
        return new PresetDatabase(app).getAllPresets();
    }

    private void addMine() {
        EqualizerPreset p = new EqualizerPreset();
        p.setName("Mine");
        p.setBand1(1);
        p.setBand2(-2);
        p.setBand3(3);
        p.setBand4(-4);
        // 15 sits at the top of the bar's dB range.
        p.setBand5(15);
        new PresetDatabase(app).insertPreset(p);
    }

    @Test
    public void menuListsPresetsAndTapAppliesOne() throws Exception {
        addMine();
        launch();
        ListView list = menu();
        // Ten built-in rows plus "Mine" at position 10.
        assertEquals(11, list.getCount());
        assertEquals("Normal", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Mine", ((TextView) list.getAdapter().getView(10, null, list)).getText().toString());

        // Applying a preset sets the service's level and the bottom label for each band, index i
        // on band i.
        shadowOf(list).performItemClick(10);
        assertEquals("Mine", label());
        int[] want = {1, -2, 3, -4, 15};
        int[] labels = {R.id.bar1_bottom_tv, R.id.bar2_bottom_tv, R.id.bar3_bottom_tv,
                R.id.bar4_bottom_tv, R.id.bar5_bottom_tv};
        for (int i = 0; i < 5; i++) {
            assertEquals(want[i], service.getBandLevel(i));
            assertEquals("" + want[i], ((TextView) activity.findViewById(labels[i])).getText().toString());
        }
    }

    @Test
    public void saveNewEmptyAndUsedName() throws Exception {
        launch();
        // A fresh launch with no preset applied shows "User".
        assertEquals("User", label());
        menu();
        TextView save = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.save_user);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // An empty name only shows the hint toast, and the stored count stays at ten.
        enter("", R.id.save);
        assertEquals(app.getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(10, saved().size());
        enter("Mine", R.id.save);
        assertEquals("Mine", label());
        assertEquals(11, menu().getCount());

        ((EqulizerSeekBar) activity.findViewById(R.id.eq_bar1)).setDBValue(7);
        assertEquals("User", label());
        menu();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.save_user).performClick();
        enter("Mine", R.id.save);
        // Saving under a used name asks first. Replace overwrites the entry in place, so the count
        // stays 11, band 1 becomes 7 and band 2 takes the service's current level.
        ShadowDialog.getLatestDialog().findViewById(R.id.replace).performClick();
        assertEquals("Mine", label());
        List<EqualizerPreset> presets = saved();
        assertEquals(11, presets.size());
        assertEquals("Mine", presets.get(10).getName());
        assertEquals(7, presets.get(10).getBand1());
        assertEquals(service.getBandLevel(1), presets.get(10).getBand2());
    }

    @Test
    public void longPressEditsOnlySavedPresets() throws Exception {
        addMine();
        launch();
        ListView list = menu();
        // Position 9 is built-in, so a long press there gives a toast and no dialog.
        longPress(list, 9);
        assertEquals(app.getString(R.string.preset_no_edited_no_Deleted), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        longPress(list, 10);
        enter("", R.id.save);
        assertEquals(app.getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());
        // A built-in name is refused with a toast and the dialog stays open, so the next enter
        // types into it again.
        enter("Rock", R.id.save);
        assertEquals(app.getString(R.string.toast_isHavePreset), ShadowToast.getTextOfLatestToast());
        enter("Ours", R.id.save);
        assertEquals("Ours", saved().get(10).getName());
        // Renaming keeps the preset's band values.
        assertEquals(15, saved().get(10).getBand5());

        shadowOf(menu()).performItemClick(10);
        assertEquals("Ours", label());
        longPress(menu(), 10);
        // Deleting the preset that is shown drops the label back to "User" and the stored count
        // back to ten.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals("User", label());
        assertEquals(10, saved().size());
    }

    @Test
    public void renamingShownPresetToUsedNameKeepsLabel() throws Exception {
        addMine();
        launch();
        shadowOf(menu()).performItemClick(10);
        longPress(menu(), 10);
        // A refused rename leaves both the label and the service's presetName on the old name.
        enter("Pop", R.id.save);
        assertEquals(app.getString(R.string.toast_isHavePreset), ShadowToast.getTextOfLatestToast());
        assertEquals("Mine", label());
        assertEquals("Mine", EQService.presetName);
        enter("Late night", R.id.save);
        assertEquals("Late night", label());
    }
}
