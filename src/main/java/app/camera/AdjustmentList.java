/*
 * A fixed list of adjustment effects, built once when the class loads. Each entry pairs a key with
 * a label string resource, an icon selector and three numbers. The first four entries use -100 and
 * 100 for the first two numbers and the rest use 0 and 100; every entry ends with 0.
 */
package app.camera;

import com.ezxr.loftercam.R;

import java.util.ArrayList;
import java.util.List;

import app.model.EffectInfo;

public class AdjustmentList {
    /**
     * The list is public, static and mutable, so every caller shares one instance. An entry's
     * index follows its position in the static block below.
     */
    public static List<EffectInfo> adjustItems = new ArrayList<>();

    static {
        adjustItems.add(new EffectInfo("TEMPERATURE", R.string.temperature,
                R.drawable.icon_temperature_selector, -100, 100, 0));
        adjustItems.add(new EffectInfo("SATURATION", R.string.saturation,
                R.drawable.icon_saturation_selector, -100, 100, 0));
        adjustItems.add(new EffectInfo("EXPOSURE", R.string.exposure,
                R.drawable.icon_exposure_selector, -100, 100, 0));
        adjustItems.add(new EffectInfo("CONTRAST", R.string.contrast,
                R.drawable.icon_contrast_selector, -100, 100, 0));
        adjustItems.add(new EffectInfo("SHARPNESS", R.string.sharpen,
                R.drawable.icon_sharpen_selector, 0, 100, 0));
        adjustItems.add(new EffectInfo("CLARITY", R.string.sharpness,
                R.drawable.icon_sharpness_selector, 0, 100, 0));
        adjustItems.add(new EffectInfo("GRAIN", R.string.noise,
                R.drawable.icon_noise_selector, 0, 100, 0));
        adjustItems.add(new EffectInfo("VIGNETTE", R.string.vignetting,
                R.drawable.icon_vignetting_selector, 0, 100, 0));
        adjustItems.add(new EffectInfo("HIGHLIGHT", R.string.highlight,
                R.drawable.icon_highlight_selector, 0, 100, 0));
        adjustItems.add(new EffectInfo("DARKNESS", R.string.darkness,
                R.drawable.icon_darkness_selector, 0, 100, 0));
        adjustItems.add(new EffectInfo("FADE", R.string.fade,
                R.drawable.icon_fade_selector, 0, 100, 0));
    }
}
