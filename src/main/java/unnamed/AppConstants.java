package unnamed;

/** App-wide constants: the manifest's package, which every action string is built from. */
public class AppConstants {
    public static final String packageName = "com.elmeza.soundboosterequalizer";
    /** Release build: ads are set up and the reverb is not re-applied on enable. */
    public static final boolean debug = false;
}
