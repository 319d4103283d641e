package stateflow;

import coroutine.state.CoroutineSymbols;

import kotlinx.coroutines.internal.u_2;

/**
 * Factory; callers receive the MutableStateFlow interface rather than StateFlowImpl.
 */
public abstract class StateFlowBuilder {
    private static final u_2 noneMarker = new u_2("NONE");
    private static final u_2 pendingMarker = new u_2("PENDING");

    // a null initial state is stored as a placeholder token
    public static final MutableStateFlow create(Object initialState) {
        return new StateFlowImpl(initialState == null ? CoroutineSymbols.nullToken : initialState);
    }
}
