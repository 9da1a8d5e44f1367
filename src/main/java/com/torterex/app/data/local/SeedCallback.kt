/*
 * Room callback that seeds a new database. onCreate launches prepopulateDatabase on the IO
 * dispatcher in the supplied scope, so seeding finishes after onCreate returns, possibly after the
 * first queries have run.
 */
package com.torterex.app.data.local

import android.content.Context
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SeedCallback(
    private val scope: CoroutineScope,
    private val context: Context
) : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        scope.launch(Dispatchers.IO) {
            AppDatabase.prepopulateDatabase(context.applicationContext)
        }
    }
}
