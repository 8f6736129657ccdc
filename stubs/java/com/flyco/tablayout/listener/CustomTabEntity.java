// Stand-in for FlycoTabLayout's CustomTabEntity (com.flyco.tablayout.listener); the served FlycoTabLayout
// is built on androidx, which the app's support-library screens can't use. One tab's title and icons.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
