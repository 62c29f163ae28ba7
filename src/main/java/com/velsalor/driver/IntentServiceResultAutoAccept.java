package com.velsalor.driver;

/**
 * Otto event for an auto-accepted order; carries no data, subscribers reload their order lists.
 */
public class IntentServiceResultAutoAccept {
}
