/*
 * Public entry point that delegates asReadOnly to the package-private StateFlowKt.
 */
package stateflow;

public abstract class StateFlows {

    public static final StateFlowSource asReadOnly(MutableStateFlow flow) {
        return StateFlowKt.asReadOnly(flow);
    }
}
