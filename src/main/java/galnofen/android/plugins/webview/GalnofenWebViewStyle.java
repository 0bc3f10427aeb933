/*
 * Holds the size, border, corner, animation, theme and scroll settings of a web view, read from a
 * JSON config. The constructor calls mergeConfig once. Each later mergeConfig call overwrites only
 * the keys present in the given object, so unspecified settings keep their current or default
 * values. Getters expose the results, and width, height and scrollable can also be set directly.
 */
package galnofen.android.plugins.webview;

import android.graphics.Color;

import galnofen.android.util.Logger;

import org.json.JSONObject;

/** describes style of a Galnofen web view */
public class GalnofenWebViewStyle {

  private static final String MARGIN_KEY = "margin";
  private static final String BORDERWIDTH_KEY = "borderWidth";
  private static final String WIDTH_KEY = "width";
  private static final String HEIGHT_KEY = "height";
  private static final String SCROLLABLE_KEY = "scrollable";
  private static final String CORNERRADII_KEY = "cornerRadius";
  private static final String ANIMATION_KEY = "animation";
  private static final String THEME_KEY = "theme";
  private static final String TITLE_KEY = "title";
  private static final String BORDERCOLOR_KEY = "borderColor";
  private static final String STYLE_KEY = "style";

  private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

  private static final float DEFAULT_BORDER_RADII = 0; //no rounded corners
  private static final int DEFAULT_ANIMATION = android.R.style.Animation_Translucent;
  private static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

  private Logger logger = new Logger(getClass());

  /**
   * Margin, border width, width and height start at 0. When the config gives a negative number
   * they are clamped to 0, e.g. a margin of -5 becomes 0.
   */
  private int margin = 0, borderWidth, width, height;
  private int animation = DEFAULT_ANIMATION, theme = DEFAULT_THEME;
  private boolean scrollable = true;
  private double cornerRadius = DEFAULT_BORDER_RADII;
  private int borderColor = DEFAULT_BORDER_COLOR;

  /**
   * A null config is replaced by an empty object, so every field keeps its default.
   */
  public GalnofenWebViewStyle(JSONObject config) {
    if (config != null) {
      mergeConfig(config);
    } else {
      mergeConfig(new JSONObject());
    }
  }

  public void mergeConfig(JSONObject config) {
    if (config != null) {
      if (config.has(MARGIN_KEY)) {
        margin = config.optInt(MARGIN_KEY);
        if (margin < 0) {
          margin = 0;
        }
      }

      if (config.has(BORDERWIDTH_KEY)) {
        borderWidth = config.optInt(BORDERWIDTH_KEY);
        if (borderWidth < 0) {
          borderWidth = 0;
        }
      }

      if (config.has(WIDTH_KEY)) {
        this.width = config.optInt(WIDTH_KEY);
        if (this.width < 0) {
          this.width = 0;
        }
      }

      if (config.has(HEIGHT_KEY)) {
        this.height = config.optInt(HEIGHT_KEY);
        if (this.height < 0) {
          this.height = 0;
        }
      }

      if (config.has(SCROLLABLE_KEY)) {
        this.scrollable = config.optBoolean(SCROLLABLE_KEY);
      }

      // Theme, corner radius and animation are stored as given, without any range check.
      if (config.has(THEME_KEY)) {
        theme = config.optInt(THEME_KEY);
      }

      if (config.has(CORNERRADII_KEY)) {
        cornerRadius = config.optDouble(CORNERRADII_KEY);
      }

      if (config.has(ANIMATION_KEY)) {
        animation = config.optInt(ANIMATION_KEY);
      }

      if (config.has(BORDERCOLOR_KEY)) {
        String colorValue = config.optString(BORDERCOLOR_KEY);
        if (colorValue == null) {
          borderColor = DEFAULT_BORDER_COLOR;
        } else {

          // Color.parseColor expects alpha first, so e.g. #FF000080 becomes #80FF0000.
          if (colorValue.length() == 9 && colorValue.startsWith("#")) {
            //#RRGGBBAA -> #AARRGGBB
            colorValue = "#" + colorValue.substring(7, 9) + colorValue.substring(1, 7);
          }

          // Bare hex without '#' gets the prefix, e.g. 00FF00 becomes #00FF00. Values of other
          // lengths pass through unchanged, so a named color such as red still reaches parseColor
          // as is.
          if (colorValue.length() == 6 || colorValue.length() == 8) {
            colorValue = "#" + colorValue;
          }

          // parseColor throws on a format it cannot read; the catch logs it and falls back to
          // white rather than keeping the previous color.
          try {
            borderColor = Color.parseColor(colorValue);
          } catch (Exception e) {
            logger.d(e);
            borderColor = DEFAULT_BORDER_COLOR;
          }
        }
      }
    }
  }

  public int getMargin() {
    return margin;
  }

  public int getBorderWidth() {
    return borderWidth;
  }

  public int getAnimation() {
    return animation;
  }

  public int getTheme() {
    return theme;
  }

  public double getCornerRadius() {
    return cornerRadius;
  }

  public int getBorderColor() {
    return borderColor;
  }

  public boolean isScrollable() {
    return scrollable;
  }

  public void setScrollable(boolean scrollable) {
    this.scrollable = scrollable;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * Unlike mergeConfig, these setters store the value without clamping negatives.
   */
  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }
}
