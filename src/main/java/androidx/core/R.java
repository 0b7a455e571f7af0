package androidx.core;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;

public final class R {
  private R() {}

  public static final class attr {
    @AttrRes
    public static final int alpha = 2130903079;

    @AttrRes
    public static final int font = 2130903258;

    @AttrRes
    public static final int fontProviderAuthority = 2130903260;

    @AttrRes
    public static final int fontProviderCerts = 2130903261;

    @AttrRes
    public static final int fontProviderFetchStrategy = 2130903262;

    @AttrRes
    public static final int fontProviderFetchTimeout = 2130903263;

    @AttrRes
    public static final int fontProviderPackage = 2130903264;

    @AttrRes
    public static final int fontProviderQuery = 2130903265;

    @AttrRes
    public static final int fontStyle = 2130903266;

    @AttrRes
    public static final int fontVariationSettings = 2130903267;

    @AttrRes
    public static final int fontWeight = 2130903268;

    @AttrRes
    public static final int ttcIndex = 2130903566;

    private attr() {}
  }

  public static final class color {
    @ColorRes
    public static final int notification_action_color_filter = 2131034237;

    @ColorRes
    public static final int notification_icon_bg_color = 2131034238;

    @ColorRes
    public static final int ripple_material_light = 2131034250;

    @ColorRes
    public static final int secondary_text_default_material_light = 2131034252;

    private color() {}
  }

  public static final class dimen {
    @DimenRes
    public static final int compat_button_inset_horizontal_material = 2131099730;

    @DimenRes
    public static final int compat_button_inset_vertical_material = 2131099731;

    @DimenRes
    public static final int compat_button_padding_horizontal_material = 2131099732;

    @DimenRes
    public static final int compat_button_padding_vertical_material = 2131099733;

    @DimenRes
    public static final int compat_control_corner_material = 2131099734;

    @DimenRes
    public static final int compat_notification_large_icon_max_height = 2131099735;

    @DimenRes
    public static final int compat_notification_large_icon_max_width = 2131099736;

    @DimenRes
    public static final int notification_action_icon_size = 2131099846;

    @DimenRes
    public static final int notification_action_text_size = 2131099847;

    @DimenRes
    public static final int notification_big_circle_margin = 2131099848;

    @DimenRes
    public static final int notification_content_margin_start = 2131099849;

    @DimenRes
    public static final int notification_large_icon_height = 2131099850;

    @DimenRes
    public static final int notification_large_icon_width = 2131099851;

    @DimenRes
    public static final int notification_main_column_padding_top = 2131099852;

    @DimenRes
    public static final int notification_media_narrow_margin = 2131099853;

    @DimenRes
    public static final int notification_right_icon_size = 2131099854;

    @DimenRes
    public static final int notification_right_side_padding_top = 2131099855;

    @DimenRes
    public static final int notification_small_icon_background_padding = 2131099856;

    @DimenRes
    public static final int notification_small_icon_size_as_large = 2131099857;

    @DimenRes
    public static final int notification_subtext_size = 2131099858;

    @DimenRes
    public static final int notification_top_pad = 2131099859;

    @DimenRes
    public static final int notification_top_pad_large_text = 2131099860;

    private dimen() {}
  }

  public static final class drawable {
    @DrawableRes
    public static final int notification_action_background = 2131165332;

    @DrawableRes
    public static final int notification_bg = 2131165333;

    @DrawableRes
    public static final int notification_bg_low = 2131165334;

    @DrawableRes
    public static final int notification_bg_low_normal = 2131165335;

    @DrawableRes
    public static final int notification_bg_low_pressed = 2131165336;

    @DrawableRes
    public static final int notification_bg_normal = 2131165337;

    @DrawableRes
    public static final int notification_bg_normal_pressed = 2131165338;

    @DrawableRes
    public static final int notification_icon_background = 2131165339;

    @DrawableRes
    public static final int notification_template_icon_bg = 2131165340;

    @DrawableRes
    public static final int notification_template_icon_low_bg = 2131165341;

    @DrawableRes
    public static final int notification_tile_bg = 2131165342;

    @DrawableRes
    public static final int notify_panel_notification_icon_bg = 2131165343;

    private drawable() {}
  }

  public static final class id {
    @IdRes
    public static final int action_container = 2131230744;

    @IdRes
    public static final int action_divider = 2131230746;

    @IdRes
    public static final int action_image = 2131230747;

    @IdRes
    public static final int action_text = 2131230755;

    @IdRes
    public static final int actions = 2131230756;

    @IdRes
    public static final int async = 2131230769;

    @IdRes
    public static final int blocking = 2131230774;

    @IdRes
    public static final int chronometer = 2131230786;

    @IdRes
    public static final int forever = 2131230829;

    @IdRes
    public static final int icon = 2131230837;

    @IdRes
    public static final int icon_group = 2131230838;

    @IdRes
    public static final int info = 2131230843;

    @IdRes
    public static final int italic = 2131230846;

    @IdRes
    public static final int line1 = 2131230852;

    @IdRes
    public static final int line3 = 2131230853;

    @IdRes
    public static final int normal = 2131230875;

    @IdRes
    public static final int notification_background = 2131230876;

    @IdRes
    public static final int notification_main_column = 2131230877;

    @IdRes
    public static final int notification_main_column_container = 2131230878;

    @IdRes
    public static final int right_icon = 2131230899;

    @IdRes
    public static final int right_side = 2131230900;

    @IdRes
    public static final int tag_transition_group = 2131230949;

    @IdRes
    public static final int tag_unhandled_key_event_manager = 2131230950;

    @IdRes
    public static final int tag_unhandled_key_listeners = 2131230951;

    @IdRes
    public static final int text = 2131230960;

    @IdRes
    public static final int text2 = 2131230961;

    @IdRes
    public static final int time = 2131230970;

    @IdRes
    public static final int title = 2131230971;

    private id() {}
  }

  public static final class integer {
    @IntegerRes
    public static final int status_bar_notification_info_maxnum = 2131296271;

    private integer() {}
  }

  public static final class layout {
    @LayoutRes
    public static final int notification_action = 2131427389;

    @LayoutRes
    public static final int notification_action_tombstone = 2131427390;

    @LayoutRes
    public static final int notification_template_custom_big = 2131427397;

    @LayoutRes
    public static final int notification_template_icon_group = 2131427398;

    @LayoutRes
    public static final int notification_template_part_chronometer = 2131427402;

    @LayoutRes
    public static final int notification_template_part_time = 2131427403;

    private layout() {}
  }

  public static final class string {
    @StringRes
    public static final int status_bar_notification_info_overflow = 2131624022;

    private string() {}
  }

  public static final class style {
    @StyleRes
    public static final int TextAppearance_Compat_Notification = 2131689753;

    @StyleRes
    public static final int TextAppearance_Compat_Notification_Info = 2131689754;

    @StyleRes
    public static final int TextAppearance_Compat_Notification_Line2 = 2131689756;

    @StyleRes
    public static final int TextAppearance_Compat_Notification_Time = 2131689759;

    @StyleRes
    public static final int TextAppearance_Compat_Notification_Title = 2131689761;

    @StyleRes
    public static final int Widget_Compat_NotificationActionContainer = 2131689929;

    @StyleRes
    public static final int Widget_Compat_NotificationActionText = 2131689930;

    private style() {}
  }

  public static final class styleable {
    @StyleableRes public static final int ColorStateListItem_alpha = 2;
    @StyleableRes public static final int ColorStateListItem_android_alpha = 1;
    @StyleableRes public static final int ColorStateListItem_android_color = 0;

    public static final int[] FontFamily = new int[] {
      R.attr.fontProviderAuthority,
      R.attr.fontProviderCerts,
      R.attr.fontProviderFetchStrategy,
      R.attr.fontProviderFetchTimeout,
      R.attr.fontProviderPackage,
      R.attr.fontProviderQuery
    };
    @StyleableRes public static final int FontFamilyFont_android_font = 0;
    @StyleableRes public static final int FontFamilyFont_android_fontStyle = 2;
    @StyleableRes public static final int FontFamilyFont_android_fontVariationSettings = 4;
    @StyleableRes public static final int FontFamilyFont_android_fontWeight = 1;
    @StyleableRes public static final int FontFamilyFont_android_ttcIndex = 3;
    @StyleableRes public static final int FontFamilyFont_font = 5;
    @StyleableRes public static final int FontFamilyFont_fontStyle = 6;
    @StyleableRes public static final int FontFamilyFont_fontVariationSettings = 7;
    @StyleableRes public static final int FontFamilyFont_fontWeight = 8;
    @StyleableRes public static final int FontFamilyFont_ttcIndex = 9;
    @StyleableRes public static final int FontFamily_fontProviderAuthority = 0;
    @StyleableRes public static final int FontFamily_fontProviderCerts = 1;
    @StyleableRes public static final int FontFamily_fontProviderFetchStrategy = 2;
    @StyleableRes public static final int FontFamily_fontProviderFetchTimeout = 3;
    @StyleableRes public static final int FontFamily_fontProviderPackage = 4;
    @StyleableRes public static final int FontFamily_fontProviderQuery = 5;
    @StyleableRes public static final int GradientColor_android_centerColor = 7;
    @StyleableRes public static final int GradientColor_android_centerX = 3;
    @StyleableRes public static final int GradientColor_android_centerY = 4;
    @StyleableRes public static final int GradientColor_android_endColor = 1;
    @StyleableRes public static final int GradientColor_android_endX = 10;
    @StyleableRes public static final int GradientColor_android_endY = 11;
    @StyleableRes public static final int GradientColor_android_gradientRadius = 5;
    @StyleableRes public static final int GradientColor_android_startColor = 0;
    @StyleableRes public static final int GradientColor_android_startX = 8;
    @StyleableRes public static final int GradientColor_android_startY = 9;
    @StyleableRes public static final int GradientColor_android_tileMode = 6;
    @StyleableRes public static final int GradientColor_android_type = 2;
    @StyleableRes public static final int GradientColorItem_android_color = 0;
    @StyleableRes public static final int GradientColorItem_android_offset = 1;

    public static final int[] ColorStateListItem = new int[] {
      16843173,
      16843551,
      R.attr.alpha
    };

    public static final int[] FontFamilyFont = new int[] {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      R.attr.font,
      R.attr.fontStyle,
      R.attr.fontVariationSettings,
      R.attr.fontWeight,
      R.attr.ttcIndex
    };

    public static final int[] GradientColor = new int[] {
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051
    };

    public static final int[] GradientColorItem = new int[] {
      16843173,
      16844052
    };

    private styleable() {}
  }
}
