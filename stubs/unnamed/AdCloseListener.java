package unnamed;

/** Stand-in type of the maker's ad library: told when the exit dialog is confirmed. */
public interface AdCloseListener {
    void onCloseAd();
}
