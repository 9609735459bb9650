/*
 * Empty marker type for listeners; HttpTask casts the listener it stores to AsrListener.
 */
package network;

import j2.Bounds;

public interface TaskListener<T extends Bounds> {
}
