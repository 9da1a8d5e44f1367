/*
 * Builds four view models from the application's repositories and shows a Compose UI whose root is
 * a NavHost. Its start destination "main_pager" holds a four-page horizontal pager for home, logs,
 * progress and settings, and a bottom navigation bar that is shown only on that destination keeps
 * in step with it. Routes for creating or editing a routine, running a workout and listing
 * exercises are pushed on top by id, and each one's back callback pops it. The Health Connect
 * permission request is registered in the activity and passed down as a callback to the settings
 * page, and its result makes the settings view model check the status again.
 */
package com.torterex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import com.torterex.app.data.preferences.UserPreferencesRepository
import com.torterex.app.data.repository.ExerciseRepository
import com.torterex.app.data.repository.WorkoutRepository
import com.torterex.app.ui.exercise.ExerciseListScreen
import com.torterex.app.ui.home.HomeScreen
import com.torterex.app.ui.home.HomeViewModel
import com.torterex.app.ui.logs.LogsScreen
import com.torterex.app.ui.logs.LogsViewModel
import com.torterex.app.ui.navigation.ExpressiveNavigationBar
import com.torterex.app.ui.navigation.Screen
import com.torterex.app.ui.progress.ProgressScreen
import com.torterex.app.ui.progress.ProgressViewModel
import com.torterex.app.ui.routine.CreateRoutineScreen
import com.torterex.app.ui.routine.CreateRoutineViewModel
import com.torterex.app.ui.settings.SettingsScreen
import com.torterex.app.ui.settings.SettingsViewModel
import com.torterex.app.ui.theme.OverloadTheme
import com.torterex.app.ui.workout.WorkoutScreen
import com.torterex.app.ui.workout.WorkoutViewModel

import kotlinx.coroutines.launch

/**
 * The app's one activity: it takes the repositories and the health manager from
 * OverloadApplication and shows MainAppContent in the app's theme.
 */
class MainActivity : ComponentActivity() {

    /**
     * A getter, so the cast runs on every read. It is read only inside the view model factories,
     * the permission lambda and onCreate, and all of these run once the activity has its
     * application.
     */
    private val app get() = application as OverloadApplication

    // Created through the activity's ViewModelProvider, so they outlive recompositions and
    // configuration changes, and are cleared with the activity.
    private val homeViewModel by appViewModel { HomeViewModel(it.workoutRepository) }
    private val logsViewModel by appViewModel { LogsViewModel(it.workoutRepository, it.exerciseRepository) }
    private val progressViewModel by appViewModel { ProgressViewModel(it.workoutRepository, it.exerciseRepository, it.userPreferencesRepository) }
    /**
     * The settings view model is the only one of the four that also gets the health sync manager.
     */
    private val settingsViewModel by appViewModel { SettingsViewModel(it.workoutRepository, it.userPreferencesRepository, it.healthSyncManager) }

    // On the answer the settings page checks the Health Connect status again.
    private val healthPermissionRequest =
        registerForActivityResult(PermissionController.createRequestPermissionResultContract()) {
            // The granted set passed to this callback is ignored, so the status is checked again
            // whether the user granted all, some or none of the permissions.
            settingsViewModel.checkHealthConnectStatus()
        }
    /**
     * The launcher above is registered as a property initializer, which runs during construction,
     * because registerForActivityResult must be called before the activity starts. This lambda
     * lets composables start the request without holding the launcher, and it reads the permission
     * set at each launch.
     */
    private val requestHealthPermissions: () -> Unit = {
        healthPermissionRequest.launch(app.healthSyncManager.getRequiredPermissions())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // rememberNavController keeps the controller across recompositions and saves its back
        // stack, so the open route is restored after a configuration change.
        setContent {
            OverloadTheme {
                MainAppContent(
                    navController = rememberNavController(),
                    homeViewModel = homeViewModel,
                    logsViewModel = logsViewModel,
                    progressViewModel = progressViewModel,
                    settingsViewModel = settingsViewModel,
                    workoutRepository = app.workoutRepository,
                    exerciseRepository = app.exerciseRepository,
                    preferencesRepository = app.userPreferencesRepository,
                    onRequestHealthPermissions = requestHealthPermissions
                )
            }
        }
    }

    /**
     * The reified type is what viewModels needs to look up the instance. The factory's single
     * initializer runs only when the activity's ViewModelProvider has no instance of VM yet. Later
     * reads, and the recreated activity after a rotation, get the stored instance back.
     */
    private inline fun <reified VM : ViewModel> appViewModel(crossinline create: (OverloadApplication) -> VM) =
        viewModels<VM> { viewModelFactory { initializer { create(app) } } }
}

/**
 * When onRequestHealthPermissions is null it is passed on unchanged to the settings page.
 */
@Composable
fun MainAppContent(
    navController: NavHostController,
    homeViewModel: HomeViewModel,
    logsViewModel: LogsViewModel,
    progressViewModel: ProgressViewModel,
    settingsViewModel: SettingsViewModel,
    workoutRepository: WorkoutRepository,
    exerciseRepository: ExerciseRepository,
    preferencesRepository: UserPreferencesRepository,
    onRequestHealthPermissions: (() -> Unit)? = null
) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // The back stack entry is null before NavHost has set its graph, and the fallback keeps the
    // bottom bar visible on the first frame. Routes that take arguments report their pattern, such
    // as "workout/{workoutId}", so only the pager destination matches.
    val currentRoute = navBackStackEntry?.destination?.route ?: "main_pager"
    val isTopLevelScreen = currentRoute == "main_pager"
    
    // The page count of 4 must agree with the four branches in the pager's when and with both
    // route-to-index mappings below.
    val pagerState = rememberPagerState(initialPage = 0) { 4 }
    val scope = rememberCoroutineScope()

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            if (isTopLevelScreen) {
                // Maps the visible page to the route the bar highlights. Page 2, for example,
                // gives Screen.Progress.route. Any index outside 0 to 3 falls back to Home.
                val currentScreenRoute = when(pagerState.currentPage) {
                    0 -> Screen.Home.route
                    1 -> Screen.Logs.route
                    2 -> Screen.Progress.route
                    3 -> Screen.Settings.route
                    else -> Screen.Home.route
                }
                
                // Keyed on scope and pagerState, so the bar receives the same lambda on every
                // recomposition. An unknown route scrolls to page 0. The launch is needed because
                // animateScrollToPage suspends. Tapping settings from home animates from page 0
                // across to page 3.
                val onNavigate: (String) -> Unit = remember(scope, pagerState) {
                    { route: String ->
                        val index = when(route) {
                            Screen.Home.route -> 0
                            Screen.Logs.route -> 1
                            Screen.Progress.route -> 2
                            Screen.Settings.route -> 3
                            else -> 0
                        }
                        scope.launch {
                            pagerState.animateScrollToPage(index)
                        }
                    }
                }
                
                ExpressiveNavigationBar(
                    currentRoute = currentScreenRoute,
                    onNavigate = onNavigate
                )
            }
        }
    ) { paddingValues ->
        val enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = remember { { fadeIn(animationSpec = tween(220)) } }
        // Both 220 ms fades are remembered once with no keys, and NavHost applies them to every
        // destination as its defaults.
        val exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = remember { { fadeOut(animationSpec = tween(220)) } }

        // Remembering the builder keeps the same instance across recompositions as long as none of
        // the listed values change, so NavHost is handed an identical builder each time.
        val navGraphBuilder: NavGraphBuilder.() -> Unit = remember(pagerState, homeViewModel, logsViewModel, progressViewModel, settingsViewModel, navController, workoutRepository, exerciseRepository, preferencesRepository, onRequestHealthPermissions) {
            {
                composable("main_pager") {
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxSize()
                    ) { page ->
                        when(page) {
                            0 -> {
                                // The id is put into the route, so workout 5 opens "workout/5" and
                                // matches the "workout/{workoutId}" destination below.
                                val onWorkoutClick = remember(navController) { { workoutId: Int -> navController.navigate("workout/$workoutId") } }
                                val onEditClick = remember(navController) { { workoutId: Int -> navController.navigate("edit_routine/$workoutId") } }
                                // Creating a routine needs no id, so its route has no argument.
                                val onCreateClick = remember(navController) { { navController.navigate("create_routine") } }
                                
                                HomeScreen(
                                    viewModel = homeViewModel,
                                    onWorkoutClick = onWorkoutClick,
                                    onEditClick = onEditClick,
                                    onCreateClick = onCreateClick
                                )
                            }
                            1 -> LogsScreen(viewModel = logsViewModel)
                            2 -> ProgressScreen(viewModel = progressViewModel)
                            // The permission callback may be null here, and it is passed through
                            // as is.
                            3 -> SettingsScreen(viewModel = settingsViewModel, onRequestHealthPermissions = onRequestHealthPermissions)
                        }
                    }
                }
                composable("create_routine") {
                    val context = LocalContext.current
                    // The null id marks a new routine. The instance is held by remember rather
                    // than a ViewModelStore, so it lasts only while this destination stays in
                    // composition. LocalContext here gives the activity's context.
                    val viewModel = remember { CreateRoutineViewModel(null, workoutRepository, exerciseRepository, context) }
                    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                    // onBack and onClose both pop this entry, so the two actions leave the same
                    // back stack.
                    val onClose: () -> Unit = remember(navController) { { navController.popBackStack() } }
                    CreateRoutineScreen(viewModel, onBack, onClose)
                }
                composable(
                    "edit_routine/{workoutId}",
                    arguments = listOf(navArgument("workoutId") { type = NavType.IntType })
                ) { backStackEntry ->
                    val workoutId = backStackEntry.arguments?.getInt("workoutId")
                    val context = LocalContext.current
                    // workoutId is null only when the entry has no arguments bundle, and then the
                    // view model gets null just as on the create route. Keying on the id gives a
                    // new view model if the id changes.
                    val viewModel = remember(workoutId) { CreateRoutineViewModel(workoutId, workoutRepository, exerciseRepository, context) }
                    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                    val onClose: () -> Unit = remember(navController) { { navController.popBackStack() } }
                    CreateRoutineScreen(viewModel, onBack, onClose)
                }
                composable(
                    "workout/{workoutId}",
                    arguments = listOf(navArgument("workoutId") { type = NavType.IntType })
                ) { backStackEntry ->
                    val workoutId = backStackEntry.arguments?.getInt("workoutId") ?: 0
                    // The id falls back to 0 when the arguments are missing, and keying on it ties
                    // each view model to one workout.
                    val viewModel = remember(workoutId) { WorkoutViewModel(workoutId, workoutRepository, exerciseRepository, preferencesRepository) }
                    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                    // Keyed on workoutId as well, so the lambda always sends the current workout's
                    // id. Workout 7 opens "exercise_list/7".
                    val onExerciseList = remember(navController, workoutId) { { navController.navigate("exercise_list/$workoutId") } }
                    WorkoutScreen(viewModel, onBack, onExerciseList)
                }
                composable(
                    "exercise_list/{workoutId}",
                    arguments = listOf(navArgument("workoutId") { type = NavType.IntType })
                ) { backStackEntry ->
                    // A workout id of 0 means no workout is attached
                    val workoutId = backStackEntry.arguments?.getInt("workoutId")?.takeIf { it != 0 }
                    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
                    // The repositories go to the screen directly rather than through a view model.
                    // A workout opened with the fallback id of 0 reaches this screen with
                    // workoutId null.
                    ExerciseListScreen(workoutId, exerciseRepository, workoutRepository, onBack)
                }
            }
        }

        // The Scaffold padding keeps content clear of the bottom bar. On the pushed routes the bar
        // is absent, and the padding is computed without it.
        NavHost(
            navController = navController,
            startDestination = "main_pager",
            modifier = Modifier.padding(paddingValues),
            enterTransition = enterTransition,
            exitTransition = exitTransition,
            builder = navGraphBuilder
        )
    }
}
