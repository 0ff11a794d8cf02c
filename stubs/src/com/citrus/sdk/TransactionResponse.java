// Stand-in for the Citrus payment SDK's transaction result (com.citrus.sdk.TransactionResponse).
package com.citrus.sdk;

public class TransactionResponse {
}
