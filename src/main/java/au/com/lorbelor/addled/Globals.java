package au.com.lorbelor.addled;

/**
 * values shared by the whole app: the display size, and whether the logo or the grid is showing
 */
public class Globals
{
    public static int screenWidth;
    public static int screenHeight;
    public static boolean showLogo;
    public static boolean showGrid;
}
