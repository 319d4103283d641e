/*
 * Writable StateFlowSource; setValue replaces the value the flow holds.
 */
package stateflow;

public interface MutableStateFlow extends StateFlowSource {

    void setValue(Object value);
}
