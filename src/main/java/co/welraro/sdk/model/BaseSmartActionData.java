package co.welraro.sdk.model;

/*
    Marker interface for the data carried by a BaseSmartActionModel.
 */
public interface BaseSmartActionData {
}
