package com.torterex.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = forgetDatabase()

    @Test
    fun firstLaunchSeedsTheDatabaseAndTheHomePageListsThePplRoutines() {
        awaitSeed()
        listOf("Push", "Pull", "Legs").forEach { rule.scrollTo(it) }
    }

    @Test
    fun eachBarEntryBringsItsPage() {
        rule.openPage("Historial")
        rule.waitForText("Aún no hay entrenamientos registrados.")
        rule.openPage("Progreso")
        rule.waitForText("Carga de la semana")
        rule.openPage("Ajustes")
        rule.waitForText("Temporizador de Descanso")
        rule.openPage("Entrenar")
        rule.waitForText("Racha semanal")
    }

    @Test
    fun aRoutineOpensItsWorkoutAndTheCreateActionOpensTheEditor() {
        awaitSeed()
        rule.scrollTo("Pull")
        rule.onNodeWithText("Pull").performClick()
        rule.waitForText("Dominadas")
        rule.onNodeWithText("FINALIZAR").assertExists()
        rule.onNodeWithContentDescription("Volver").performClick()

        rule.scrollTo("Crear Rutina")
        rule.onNodeWithText("Crear Rutina").performClick()
        rule.waitForText("Nueva Rutina")
    }
}
