package com.velsalor.driver.interfaces;

/**
 * Row clicks of the navigation address-type list, with the row index.
 */
public interface NavigationAddressTypeClick {
    void onNavigationAddressTypeClick(int position);
}
