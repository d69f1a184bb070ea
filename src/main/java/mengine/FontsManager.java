package mengine;

/**
 * Holds the shared fonts.
 */
public class FontsManager
{
    /**
     * Static slots; each stays null until something assigns it.
     */
    public static ImageFont font;
    public static ImageFont fontBig;
    public static ImageFont fontMedium;

}
