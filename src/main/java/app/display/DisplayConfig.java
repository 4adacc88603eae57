package app.display;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds layout integers and a flag read from theme attributes, together with the display density.
 */
public final class DisplayConfig {
   /**
    * Math.round(5.1) gives 5.
    */
   public static final int DEFAULT_SPAN = (int)Math.round(5.1000000000000005D);
   public final int spacing;
   public final int minWidth;
   public final float density;
   public final int maxWidth;
   public final boolean isCompact;

   public DisplayConfig(Context context) {
      this.isCompact = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
      this.minWidth = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
      this.maxWidth = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
      this.spacing = MaterialColors.getColor(context, R.attr.colorSurface, 0);
      Resources resources = context.getResources();
      float displayDensity = resources.getDisplayMetrics().density;
      this.density = displayDensity;
   }
}
