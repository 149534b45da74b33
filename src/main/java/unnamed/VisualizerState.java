package unnamed;

/** The visualizer index the "more visualizers" screen leaves for EQActivity.onActivityResult(101). */
public class VisualizerState {
    public static int index = 0;
}
