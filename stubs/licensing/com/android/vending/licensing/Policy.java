package com.android.vending.licensing;

/**
 * Stand-in for Android's licensing library (LVL): the reasons a licence answer carries.
 */
public interface Policy {

    int LICENSED = 0x0100;

    int NOT_LICENSED = 0x0231;

    /** The licence server could not be reached. */
    int RETRY = 0x0123;
}
