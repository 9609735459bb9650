/*
 * Abstract base for side sheet callbacks that adds nothing to SideSheetListener.
 */
package app.sidesheet;

public abstract class SideSheetCallbackBase implements SideSheetListener {
}
