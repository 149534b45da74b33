package unnamed;

// SKELETON: to be written (issue 6)
public class EqualizerPreset {
    public String getName() { return null; }
    public void setName(String name) { }
    public int getBand1() { return 0; }
    public int getBand2() { return 0; }
    public int getBand3() { return 0; }
    public int getBand4() { return 0; }
    public int getBand5() { return 0; }
    public void setBand1(int v) { }
    public void setBand2(int v) { }
    public void setBand3(int v) { }
    public void setBand4(int v) { }
    public void setBand5(int v) { }
}
