/*
 * Callback interface that reports the position of the item the user selected.
 */
package ai.welraro.android.sdk.messaging;

public interface ItemSelectListener {
    void onItemSelected(int position);

}
