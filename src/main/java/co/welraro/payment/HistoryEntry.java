package co.welraro.payment;

/**
 * Empty marker type with no methods; Transaction implements it.
 */
public interface HistoryEntry {

}
