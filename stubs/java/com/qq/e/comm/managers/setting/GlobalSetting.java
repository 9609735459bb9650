// Stand-in for the GDT ad SDK's GlobalSetting: keeps the personalised-ads switch the app sets
// (0 personalised, 1 not).
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {
    private static int personalizedState;

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }

    public static int getPersonalizedState() {
        return personalizedState;
    }
}
