package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The presets, kept in SQLite with unique names. The ten built-ins are written when the database
 * is created, so they always take list positions 0 to 9; the user's follow in the order added.
 */
public class PresetDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "presets.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "presets";

    // Built-in presets: name and the five band levels in dB.
    private static final String[] BUILT_IN_NAMES = {
            "Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    private static final int[][] BUILT_IN_BANDS = {
            {3, 0, 0, 0, 3},
            {5, 3, -2, 4, 4},
            {6, 0, 2, 4, 1},
            {0, 0, 0, 0, 0},
            {3, 0, 0, 2, -1},
            {4, 1, 9, 3, 0},
            {5, 3, 0, 1, 3},
            {4, 2, -2, 2, 5},
            {-1, 2, 5, 1, -2},
            {5, 3, -1, 3, 5}};

    public PresetDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL UNIQUE, band1 INTEGER, band2 INTEGER, band3 INTEGER,"
                + " band4 INTEGER, band5 INTEGER)");
        for (int i = 0; i < BUILT_IN_NAMES.length; i++) {
            ContentValues values = new ContentValues();
            values.put("name", BUILT_IN_NAMES[i]);
            for (int b = 0; b < 5; b++) {
                values.put("band" + (b + 1), BUILT_IN_BANDS[i][b]);
            }
            db.insertOrThrow(TABLE, null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** All presets, built-ins first, then the user's in the order they were added. */
    public List<EqualizerPreset> getAllPresets() {
        List<EqualizerPreset> presets = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"name", "band1", "band2", "band3", "band4", "band5"},
                null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            EqualizerPreset preset = new EqualizerPreset();
            preset.setName(cursor.getString(0));
            preset.setBand1(cursor.getInt(1));
            preset.setBand2(cursor.getInt(2));
            preset.setBand3(cursor.getInt(3));
            preset.setBand4(cursor.getInt(4));
            preset.setBand5(cursor.getInt(5));
            presets.add(preset);
        }
        cursor.close();
        return presets;
    }

    /** Adds a preset; throws SQLiteConstraintException when the name is already used. */
    public void insertPreset(EqualizerPreset preset) {
        getWritableDatabase().insertOrThrow(TABLE, null, toValues(preset, preset.getName()));
    }

    /**
     * Writes {@code name} and the bands of {@code preset} into the preset named like
     * {@code preset}; throws SQLiteConstraintException when {@code name} belongs to another one.
     */
    public void updatePreset(EqualizerPreset preset, String name) {
        getWritableDatabase().update(TABLE, toValues(preset, name), "name = ?",
                new String[]{preset.getName()});
    }

    public void deletePreset(EqualizerPreset preset) {
        getWritableDatabase().delete(TABLE, "name = ?", new String[]{preset.getName()});
    }

    private static ContentValues toValues(EqualizerPreset preset, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("band1", preset.getBand1());
        values.put("band2", preset.getBand2());
        values.put("band3", preset.getBand3());
        values.put("band4", preset.getBand4());
        values.put("band5", preset.getBand5());
        return values;
    }
}
