/*
 * asReadOnly wraps a mutable flow in a ReadOnlyStateFlow that has no job.
 */
package stateflow;

abstract class StateFlowKt {

    public static final StateFlowSource asReadOnly(MutableStateFlow flow) {
        return new ReadOnlyStateFlow(flow, null);
    }
}
