/*
 * Pairs a SimpleBean project list with its letters string; the constructor keeps the given list
 * reference without copying.
 */
package cn.pelranor.zsyl.qmdd.common.bean;

import java.util.ArrayList;

public class ProjectFilterBean {
    public ArrayList<SimpleBean> project_array;
    public String letters;

    public ProjectFilterBean(ArrayList<SimpleBean> project_array, String letters) {
        this.project_array = project_array;
        this.letters = letters;
    }
}
