/*
 * Adds no fields, so these replies are read as a plain standard response.
 */
package com.velsalor.driver.service;

public class UpdatepropicResponse extends StandardResponse {
}
