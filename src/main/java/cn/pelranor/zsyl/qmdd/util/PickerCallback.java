/*
 * Method-less interface; DateTimeWheelController accepts it as its callback parameter.
 */
package cn.pelranor.zsyl.qmdd.util;

public interface PickerCallback {

}
