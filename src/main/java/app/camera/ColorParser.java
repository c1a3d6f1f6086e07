package app.camera;

public class ColorParser {
    public static int parseColor(String color) {
        int colorValue = 0;
        try {
            // Long.decode accepts 0x, # or decimal text. The alpha bits are forced opaque, and
            // text that cannot be parsed yields 0.
            colorValue = Long.decode(color).intValue() | 0xff000000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colorValue;
    }
}
