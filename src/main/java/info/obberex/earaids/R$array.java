/*
 * Holds the integer identifier of the app's single array resource.
 */
package info.obberex.earaids;

public final class R$array {
    public static final int circular_progress_layout_color_scheme_colors = 0x7f030000;

    private R$array() {}
}
