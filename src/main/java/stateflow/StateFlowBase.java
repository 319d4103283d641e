/*
 * Empty abstract subclass of StateSlot that declares no members of its own.
 */
package stateflow;

import flowstate.StateSlot;

abstract class StateFlowBase extends StateSlot {
}
