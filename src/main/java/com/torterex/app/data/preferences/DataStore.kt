package com.torterex.app.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences file, read and written by UserPreferencesRepository. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")
