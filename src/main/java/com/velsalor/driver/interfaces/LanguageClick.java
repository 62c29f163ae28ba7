package com.velsalor.driver.interfaces;

/**
 * Row clicks of the language and navigation-app lists, with the row index.
 */
public interface LanguageClick {
    void onLanguageClick(int position);
}
