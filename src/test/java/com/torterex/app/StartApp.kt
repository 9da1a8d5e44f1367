package com.torterex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here: launches MainActivity under Robolectric (with the Health Connect stand-in
 * of stubs/), logs one workout so that every page has something to show, and writes a screenshot
 * of each of the four pages to target/screenshots. Run with `mvn -B test -Dtest=StartApp`; the
 * ordinary test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val push = awaitSeed().first()
        io { app.workoutRepository.startWorkout(push) }
        io { app.workoutRepository.updateSet(push.id, 1, 0, completed = true) }
        io { app.workoutRepository.logWorkout(app.workoutRepository.getWorkout(push.id).await()!!) }
        val dir = File(System.getProperty("screenshots.dir", "target/screenshots")).apply { mkdirs() }
        listOf("Entrenar" to "Racha semanal", "Historial" to "1. 40.0 kg x 8 ✓", "Progreso" to "Carga de la semana", "Ajustes" to "Temporizador de Descanso")
            .forEachIndexed { index, (page, content) ->
                if (index > 0) rule.openPage(page)
                rule.waitForText(content)
                rule.waitForIdle()
                val view = rule.activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                rule.runOnUiThread { view.draw(Canvas(bitmap)) }
                File(dir, "${index + 1}-$page.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
    }
}
