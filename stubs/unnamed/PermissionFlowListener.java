package unnamed;

/** Stand-in type of the maker's consent library: the outcome of the consent flow. */
public interface PermissionFlowListener {
    void onResult(boolean isAllowed);

    void onFinished();

    void onDenied();
}
