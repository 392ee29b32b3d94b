package com.cynonex.weiju.api.response.elevator;

/**
 * One elevator: its name, its direction (0 = standing, 1 = up, 2 = down) and the floor it is on.
 */
public class ElevatorInfo {
    private String name;
    private int direction;
    private String floor;

    public String getName() {
        return name;
    }

    public int getDirection() {
        return direction;
    }

    public String getFloor() {
        return floor;
    }

    /** The direction, as the elevator state list shows it. */
    public int getState() {
        return direction;
    }

    /** The floor, as the elevator state list shows it. */
    public String getNumber() {
        return floor;
    }
}
