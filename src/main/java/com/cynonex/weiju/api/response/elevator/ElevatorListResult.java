package com.cynonex.weiju.api.response.elevator;

import java.util.ArrayList;
import java.util.List;

/**
 * The elevators of the account's building.
 */
public class ElevatorListResult {
    private List<ElevatorInfo> elevators = new ArrayList<>();

    public List<ElevatorInfo> getElevators() {
        return elevators;
    }

    /** The same list as {@link #getElevators()}. */
    public List<ElevatorInfo> getElevatorInfos() {
        return elevators;
    }
}
