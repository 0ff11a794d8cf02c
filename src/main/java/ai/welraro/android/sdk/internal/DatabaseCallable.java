package ai.welraro.android.sdk.internal;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Keep;

/**
 * Encapsulates work to be run against a database.
 *
 * @param <T> type of the result returned by {@link #call(SQLiteDatabase)}.
 */
@Keep
public abstract class DatabaseCallable<T> {
    /**
     * Receives the database to work on and returns the result.
     */
    public abstract T call(SQLiteDatabase sqLiteDatabase);
}
