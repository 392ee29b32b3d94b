/*
 * Loader for elevator actions, dispatched by id in onLoad. Ids 289 and 291 fetch the elevator
 * list, 290 and 292 fetch details with type 2, 293 fetches unlock info, and 294 sends an unlock
 * request. Each request's callback writes back into this page's elevatorListResult, sipNumber,
 * result or loading fields. After a list arrives, ElevatorListCallback calls broadcastElevatorTip.
 * That method picks the nearest elevator and sends an UPDATE_ACTION broadcast, but only when the
 * "key.elevator.called" setting is true.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.api.request.elevator.ElevatorDetailRequest;
import com.cynonex.weiju.api.request.elevator.ElevatorListRequest;
import com.cynonex.weiju.api.request.elevator.UnlockInfoRequest;
import com.cynonex.weiju.api.request.elevator.UnlockRequest;
import com.cynonex.weiju.api.response.elevator.ElevatorInfo;
import com.cynonex.weiju.api.response.elevator.ElevatorListResult;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;

import java.util.List;
import java.util.Objects;

public class ElevatorTipPage extends BaseLoader {

    /**
     * Both action strings are built from the application's package name when the class is
     * initialised, so WeijuApplication.getInstance() must already return an instance at that
     * point.
     */
    public static String UPDATE_ACTION = WeijuApplication.getInstance().getPackageName()
            + ".UPDATE.ACTION_TIP_ELEVATOR";
    public static  String STOP_ACTION = WeijuApplication.getInstance().getPackageName()
            + ".STOP.ACTION_TIP_ELEVATOR";

    public ElevatorListResult elevatorListResult;
    /**
     * Set by UnlockInfoCallback. unlockElevator does not use this field; it reads its own sip
     * number from arguments.
     */
    public String sipNumber;

    private static final String TAG = ElevatorTipPage.class.getCanonicalName();

    public ElevatorTipPage(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    public void onLoad(int id) {
        switch (id) {
            case 289:
            case 291:
                fetchElevatorList();
                break;
            case 290:
            case 292:
                fetchElevatorDetail(2);
                break;
            case 293:
                fetchUnlockInfo();
                break;
            case 294:
                unlockElevator();
                break;
            default:
                break;
        }
    }

    public void fetchElevatorList() {
        ElevatorListRequest request = new ElevatorListRequest();
        request.setCallback(new ElevatorListCallback(this, Objects.requireNonNull(request)));
        start(request);
    }

    /**
     * Sends nothing unless the cached called flag is true and findNearestElevator returns an
     * elevator. The broadcast carries that elevator's name, direction and current floor.
     */
    public void broadcastElevatorTip(List<ElevatorInfo> list) {
        boolean hasCalled = (Boolean) AccountSettings.get(context, "key.elevator.called");
        if (hasCalled) {
            ElevatorInfo elevatorItem = findNearestElevator(list);
            if (elevatorItem == null) {
                return;
            }
            Intent updateIntent = new Intent(UPDATE_ACTION);
            updateIntent.putExtra("extra.elevator_item_name", elevatorItem.getName());
            updateIntent.putExtra("extra.elevator_item_direction", elevatorItem.getDirection());
            updateIntent.putExtra("extra.elevator_item_curfloor", elevatorItem.getFloor());
            context.sendBroadcast(updateIntent);
        }

    }

    /**
     * Integer.valueOf throws NumberFormatException if the account floor or an elevator floor is
     * not a decimal integer. An elevator on the current floor with direction 0 is returned at
     * once. Otherwise the strictly closest elevator wins, and ties keep the earlier one. For
     * example, with current floor 5 and floors 7 then 3, both are 2 away, so 7 is returned.
     */
    public ElevatorInfo findNearestElevator(List<ElevatorInfo> data) {
        int currentFloor = Integer.valueOf(AccountSettings.getAccount(context).getFloor());
        // Starting at 100 means an elevator 100 or more floors away is never chosen.
        int diff = 100;
        int pos = -1;
        for (int i = 0; i < data.size(); i++) {
            int floor = Integer.valueOf(data.get(i).getFloor());
            if (floor == currentFloor && data.get(i).getDirection() == 0) {
                pos = i;
                // found elevator at current floor
                break;
            } else {

                // otherwise remember the closest elevator seen so far
                if (Math.min(Math.abs(currentFloor - floor), diff) < diff) {

                    diff = Math.abs(currentFloor - floor);
                    pos = i;
                }
            }

        }
        // Pos stays -1 when the list is empty or every elevator is at least 100 floors away, so
        // the method returns null.
        if (pos >= 0 && pos < data.size()) {
            return data.get(pos);
        } else {
            return null;
        }
    }

    /**
     * The type value is passed straight to the request constructor; onLoad always passes 2.
     */
    public void fetchElevatorDetail(int type) {
        ElevatorDetailRequest request = new ElevatorDetailRequest(type);
        request.setCallback(new ElevatorDetailCallback(this, Objects.requireNonNull(request)));
        start(request);
    }

    public void fetchUnlockInfo() {
        UnlockInfoRequest request = new UnlockInfoRequest();
        request.setCallback(new UnlockInfoCallback(this, Objects.requireNonNull(request)));
        start(request);
    }

    /**
     * Missing arguments produce NULL_BUNDLE, and a missing "extra.unlock.sipnum" key produces
     * ERROR_EXTRAS. In either case no request is started. This method never changes loading.
     */
    private void unlockElevator() {
        if (arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
        } else {
            if (!arguments.containsKey("extra.unlock.sipnum")) {
                result = new ServiceException(ServiceException.ResultCode.ERROR_EXTRAS, "no sip number.");
            } else {
                String sipNumber = arguments.getString("extra.unlock.sipnum");
                UnlockRequest request = new UnlockRequest(sipNumber);
                request.setCallback(new UnlockCallback(this, Objects.requireNonNull(request)));
                start(request);
            }
        }
    }
}
