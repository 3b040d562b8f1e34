package unnamed;

/**
 * Holds the file path of the image last sent to the crop screen.
 */
public class SharedPathHolder {

    /**
     * Static, so it lasts only as long as the process; null until set.
     */
    public static String imagePath;
}
