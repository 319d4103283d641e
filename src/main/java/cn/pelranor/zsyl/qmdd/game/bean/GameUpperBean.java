/*
 * Describes one previous-round entry with colour, runway, code, name and an int order, exposed
 * through plain getters and setters; GameMatchBean keeps a list of these in its upper field.
 */
package cn.pelranor.zsyl.qmdd.game.bean;

/**
 * 赛事比赛上轮
 */
public class GameUpperBean {
    String colour;
    String runway;
    String upper_code;
    String upper_name;
    /**
     * An int, so it reads 0 until setUpper_order is called.
     */
    int upper_order;

    public String getColour() {
        return colour;
    }

    public String getRunway() {
        return runway;
    }

    public String getUpper_code() {
        return upper_code;
    }

    public String getUpper_name() {
        return upper_name;
    }

    public int getUpper_order() {
        return upper_order;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setRunway(String runway) {
        this.runway = runway;
    }

    public void setUpper_code(String upper_code) {
        this.upper_code = upper_code;
    }

    public void setUpper_name(String upper_name) {
        this.upper_name = upper_name;
    }

    public void setUpper_order(int upper_order) {
        this.upper_order = upper_order;
    }
}
