package unnamed;

// SKELETON: to be written (issue 7)
public class VisualizerState {
    public static int index = 0;
}
