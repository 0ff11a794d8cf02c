package co.welraro.sdk.utils;

import ai.welraro.android.sdk.util.SimpleTextWatcher;

/**
 * The older SDK's name for the program's TextWatcher with empty methods; subclasses override the
 * callbacks they need.
 */
public class BaseTextWatcher extends SimpleTextWatcher {
}
