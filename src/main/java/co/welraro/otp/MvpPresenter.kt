/*
 * Marker interface tying a presenter to its view type V; it declares no members.
 */
package co.welraro.otp

interface MvpPresenter<V>
