package com.velsalor.driver;

/**
 * Otto event; carries no data, subscribers reload their order lists on it.
 */
public class IntentServiceResult {
}
