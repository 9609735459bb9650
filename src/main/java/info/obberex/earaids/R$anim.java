/*
 * Holds the integer identifiers of the app's animation resources, one public constant per
 * resource, so that code can name an animation such as abc_fade_in when asking Android to load it
 * instead of writing a raw number. The class has no state and no behavior: callers only read the
 * constants, and the private constructor keeps it from ever being instantiated.
 */
package info.obberex.earaids;

/**
 * Every value shares the high byte 0x7f and the type byte 0x01, and the low 16 bits run as an
 * index. For example, abc_fade_in is 0x7f010000 (index 0) and slide_up is 0x7f01003d (index 61),
 * so the 62 constants are contiguous with no gaps.
 */
public final class R$anim {
    /**
     * The indices rise in the same alphabetical order as the names: abc_fade_in is 0x0000,
     * abc_fade_out is 0x0001 and alpha_anim is 0x000c. Because each constant is a static final int
     * with a literal initializer, Java copies its value into any class that references it at
     * compile time, so a changed value only reaches callers after they are recompiled.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    public static final int alpha_anim = 0x7f01000c;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000d;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f01000e;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f01000f;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010010;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010011;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010012;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010013;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010014;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010015;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010016;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010017;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010018;
    public static final int design_bottom_sheet_slide_in = 0x7f010019;
    public static final int design_bottom_sheet_slide_out = 0x7f01001a;
    public static final int design_snackbar_in = 0x7f01001b;
    public static final int design_snackbar_out = 0x7f01001c;
    public static final int fragment_fast_out_extra_slow_in = 0x7f01001d;
    public static final int generic_confirmation_animation = 0x7f01001e;
    public static final int generic_confirmation_animation_interpolator_0 = 0x7f01001f;
    public static final int generic_confirmation_animation_interpolator_1 = 0x7f010020;
    public static final int generic_confirmation_animation_interpolator_2 = 0x7f010021;
    public static final int generic_confirmation_animation_interpolator_3 = 0x7f010022;
    public static final int generic_confirmation_icon_animation = 0x7f010023;
    public static final int linear_indeterminate_line1_head_interpolator = 0x7f010024;
    public static final int linear_indeterminate_line1_tail_interpolator = 0x7f010025;
    public static final int linear_indeterminate_line2_head_interpolator = 0x7f010026;
    public static final int linear_indeterminate_line2_tail_interpolator = 0x7f010027;
    public static final int m3_bottom_sheet_slide_in = 0x7f010028;
    public static final int m3_bottom_sheet_slide_out = 0x7f010029;
    public static final int m3_motion_fade_enter = 0x7f01002a;
    public static final int m3_motion_fade_exit = 0x7f01002b;
    public static final int m3_side_sheet_slide_in = 0x7f01002c;
    public static final int m3_side_sheet_slide_out = 0x7f01002d;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f01002e;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f01002f;
    public static final int mtrl_card_lowers_interpolator = 0x7f010030;
    /**
     * This name and the three nav_default ones after it also exist in R$animator with different
     * values, for example 0x7f010031 here and 0x7f020022 there. The class qualifier therefore
     * decides which resource a caller gets.
     */
    public static final int nav_default_enter_anim = 0x7f010031;
    public static final int nav_default_exit_anim = 0x7f010032;
    public static final int nav_default_pop_enter_anim = 0x7f010033;
    public static final int nav_default_pop_exit_anim = 0x7f010034;
    public static final int open_on_phone_animation_interpolator_0 = 0x7f010035;
    public static final int open_on_phone_animation_interpolator_1 = 0x7f010036;
    public static final int open_on_phone_arrow_animation = 0x7f010037;
    public static final int open_on_phone_path_1_animation = 0x7f010038;
    public static final int open_on_phone_path_2_animation = 0x7f010039;
    public static final int rotate = 0x7f01003a;
    public static final int scale_anim = 0x7f01003b;
    public static final int slide_right_in = 0x7f01003c;
    public static final int slide_up = 0x7f01003d;

    private R$anim() {}
}
