/*
 * Marker interface with no methods, extended by the screen callback interfaces ActionListener and
 * ViewListener.
 */
package co.welraro.ui.listeners;

public interface BaseListener {}
