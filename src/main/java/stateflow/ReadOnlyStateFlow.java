/*
 * Holds a source flow and a u0_2 job; StateFlowKt passes a null job.
 */
package stateflow;

import kotlinx.coroutines.u0_2;

final class ReadOnlyStateFlow implements StateFlowSource {

    private final u0_2 job;

    private final StateFlowSource source;

    public ReadOnlyStateFlow(StateFlowSource source, u0_2 job) {
        this.job = job;
        this.source = source;
    }
}
