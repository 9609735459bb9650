package info.obberex.earaids;

/** Resource identifiers. */
public final class R$fraction {
  /** resource class. */
  private R$fraction() {}

  /** id. */
  public static final int confirmation_overlay_margin_above_text = 2131296256;
  /** id. */
  public static final int confirmation_overlay_margin_side = 2131296257;
  /** id. */
  public static final int ws_action_drawer_item_first_item_top_padding = 2131296258;
  /** id. */
  public static final int ws_action_drawer_item_last_item_bottom_padding = 2131296259;
  /** id. */
  public static final int ws_action_drawer_item_left_padding = 2131296260;
  /** id. */
  public static final int ws_action_drawer_item_right_padding = 2131296261;
}
