package com.cynonex.weiju.ui.homepage.discovery;

/**
 * One elevator in the elevator dialog: its name, the direction it moves (0 stopped, 1 up,
 * 2 down) and the floor it is on, as the display shows it.
 */
public class ElevatorStateItem {

    private final String mName;
    private final int mDirection;
    private final String mFloorNumber;

    public ElevatorStateItem(String name, int direction, String floorNumber) {
        mName = name;
        mDirection = direction;
        mFloorNumber = floorNumber;
    }

    public String getName() {
        return mName;
    }

    public int getDirection() {
        return mDirection;
    }

    public String getFloorNumber() {
        return mFloorNumber;
    }
}
