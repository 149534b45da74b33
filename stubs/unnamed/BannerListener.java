package unnamed;

/** Stand-in type of the maker's ad library: banner callbacks, no-ops to override. */
public class BannerListener {
    public void onAdLoaded() {
    }
}
