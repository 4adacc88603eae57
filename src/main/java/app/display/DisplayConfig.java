package app.display;

import theme.ThemeUtils;

import android.content.Context;
import android.content.res.Resources;

import util.FileUtils;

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
      this.isCompact = ThemeUtils.getBoolean(context, 2130903516, false);
      this.minWidth = FileUtils.getInt(context, 2130903515, 0);
      this.maxWidth = FileUtils.getInt(context, 2130903514, 0);
      this.spacing = FileUtils.getInt(context, 2130903345, 0);
      Resources resources = context.getResources();
      float displayDensity = resources.getDisplayMetrics().density;
      this.density = displayDensity;
   }
}
