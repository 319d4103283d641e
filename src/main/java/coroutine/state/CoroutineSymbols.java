/*
 * Declares three shared Symbol constants named NULL, UNINITIALIZED and DONE, which serve as state
 * markers.
 */
package coroutine.state;

import kotlinx.coroutines.internal.Symbol;

public abstract class CoroutineSymbols {
    public static final Symbol nullToken = new Symbol("NULL");
    public static final Symbol uninitializedToken = new Symbol("UNINITIALIZED");
    public static final Symbol doneToken = new Symbol("DONE");
}
