/*
 * Empty event class with no fields or methods to carry data.
 */
package co.welraro.sdk.events;

public class FatalError {

}
