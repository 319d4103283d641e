/*
 * Declares an empty abstract base type with no fields or methods.
 */
package cn.pelranor.zsyl.qmdd.ui.NumberPick;

public abstract class NumberPickListenerBase {
}
