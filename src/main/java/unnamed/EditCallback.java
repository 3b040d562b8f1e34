package unnamed;

/**
 * Hook the editors run before each tool switch and before saving.
 */
public interface EditCallback {
    /**
     * Takes and returns nothing, so an implementer keeps whatever state it needs.
     */
    void onEdit();
}
