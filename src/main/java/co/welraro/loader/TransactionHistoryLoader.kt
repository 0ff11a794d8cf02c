/*
 * Supplies pages of transaction history to the paging loader base class, starting from index zero
 * and turning a null fetch result into an empty list.
 */
package co.welraro.loader

import ai.welraro.android.sdk.pagination.WelraroAsyncTaskLoader
import android.content.Context
import co.welraro.payment.Transaction
import co.welraro.payment.TransactionRequestor

class TransactionHistoryLoader(context: Context) : WelraroAsyncTaskLoader<Transaction>(context) {
    private var startIndex = 0

    override fun getInitialStartIndex(): Int {
        return startIndex
    }

    override fun fetchResult(offset: Int, limit: Int): List<Transaction> {
        return TransactionRequestor().fetchHistory(offset, limit) ?: emptyList()

    }
}
