package welbemex.kurogo.activity

import activityresult.ActivityResultEvent

import android.Manifest
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.activity.SystemBarStyle
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope

import coordinator.ModuleSharedState
import coordinator.NavigationRequest

import databinding.ModuleActivityBinding

import kgourl.KgoUrl
import kgourl.KgoUrlCreator

import kotlinx.coroutines.launch

import logging.AppLog

import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.cookies.AppExitCookieCleanupService

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.getViewModel

import page.PageInfo

import permissions.PermissionCallback
import permissions.PermissionRequester

import screen.OverlayType
import screen.ScreenOverlay

import systembars.WindowBars

import viewbinding.BinderFactory
import viewbinding.ViewBinder

import viewmodel.ModuleViewModel

class ModuleActivity : AppCompatActivity() {

    companion object {
        const val MODE_DEFAULT = 0
    }

    /**
     * NONE skips locking; these lazies are read only from lifecycle callbacks on the main thread.
     */
    val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) { getViewModel<ModuleViewModel>() }

    val binderRegistryLazy = lazy {
        // Get the binder factory from Koin
        getKoinScope().get<BinderFactory>(BinderFactory::class, null)
    }

    val sharedStateLazy = lazy(LazyThreadSafetyMode.NONE) { getViewModel<ModuleSharedState>() }

    val insetsControllerLazy = lazy(LazyThreadSafetyMode.NONE) { WindowInsetsControllerCompat(window, window.decorView) }

    //---- Accessors

    val viewModel: ModuleViewModel get() = viewModelLazy.value

    //------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        //-- Route BACK presses to the module's screen

        onBackPressedDispatcher.addCallback(this) {
            viewModel.screen().onBackPressed()
        }

        //-- Need notification permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip
            // the request.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.request(this, Manifest.permission.POST_NOTIFICATIONS, PermissionCallback())
            }
        }

        //-- Start up the coordinator for this module

        val moduleCoordinator = viewModel.coordinator()

        //-- Start the coordinator's flows; only the first call has an effect

        moduleCoordinator.wireUp()

        //-- Create the view binder registered for the screen's view model type

        val screenViewModel = viewModel.screen()
        val registry = binderRegistryLazy.value
        val vmClass = screenViewModel.javaClass
        // The lookup uses the exact runtime class, so a subclass needs its own registered binder.
        val createBinder = registry.binders[vmClass]
            ?: throw Exception("Unhandled ViewModel type: ${vmClass}, actual ViewModel: $screenViewModel")
        val binder = createBinder() as ViewBinder

        //-- Initialize Edge to Edge

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        )

        //-- Follow the screen view model while the activity lives

        lifecycleScope.launch {
            screenViewModel.collectNavigation(this@ModuleActivity)
        }

        lifecycleScope.launch {
            screenViewModel.collectDialogs(this@ModuleActivity)
        }

        //-- Extra window setup on Android 10 and later

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowBars.configure(window)
        }

        //-- Inflate the content view

        val activityBinding: ModuleActivityBinding = ModuleActivityBinding.inflate(layoutInflater)

        //-- Bind the screen view model to the views

        binder.bind(lifecycleScope, activityBinding, screenViewModel)

        //-- Set the new content view

        setContentView(activityBinding.root)

        //-- Observe events from the shared state

        val sharedState = sharedStateLazy.value
        // Events arrive only while this activity is at least started.
        sharedState.events.observe(this) { event -> event.applyTo(this) }

        lifecycleScope.launch {
            ViewCompat.requestApplyInsets(activityBinding.root)
        }

        //-- Handle intent

        handleIntent(intent)

    }

    /**
     * Resolves a KgoUrl from the intent's data, or else from its "url" extra, and opens it in this module.
     */
    fun handleIntent(intent: Intent) {

        //-- KgoUrlCreator must be initialized before URLs can be created

        val host = KgoUrlCreator.host
        val scheme = KgoUrlCreator.scheme

        // Throws rather than returning, so an uninitialized creator fails both onCreate and
        // onNewIntent.
        if (host == null || scheme == null) {
            throw Exception("KgoUrlCreator.init() must be called before calling create()")
        }

        val action: String? = intent.action
        val data: Uri? = intent.data

        //-- Only an intent with both an action and data carries a URL in its data

        val fromData: KgoUrl? = if (action != null && data != null) {
            KgoUrlCreator.create(data.toString())?.also {

                //-- URLs that are not external are marked as internal

                if (it.isExternal() == false) {

                    // This is a substring test on the raw query, so an existing _kgourl_type of
                    // any value is kept.
                    if ((it.query?.contains("_kgourl_type") != true)) {
                        it.setParameter("_kgourl_type", "internal")
                    }

                    //-- A missing, empty or "current" navigation parent becomes "internal"

                    val navParent = it.parameters()["_kgourl_navigationparent"]?.lastOrNull()

                    if ((navParent == null || navParent.isEmpty() || navParent == "current")) {
                        it.setParameter("_kgourl_navigationparent", "internal")
                    }

                }
            }
        }
        else null

        val kgoUrl = fromData ?:
            when (val url = intent.extras?.getString("url")) {
                null -> null
                else -> KgoUrlCreator.create(url)
            }

        if (kgoUrl != null) {

            //-- Open the URL through the module's navigation

            val moduleCoordinator = viewModel.navigation()

            val request = NavigationRequest(
                kgoUrl,
                PageInfo(kgoUrl.pageName().orEmpty())
            )

            // Runs in the navigation coordinator's scope, not this activity's lifecycleScope.
            moduleCoordinator.scope.launch {
                moduleCoordinator.open(kgoUrl, request)
            }
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, whatever its request code.
        viewModel.activityResults().post(ActivityResultEvent(requestCode, resultCode, data))
    }

    /**
     * Handles intents delivered to the already running activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent is not called, so getIntent keeps returning the original launch intent.
        handleIntent(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionRequester.handleResult(grantResults, requestCode)
    }

    override fun onResume() {
        super.onResume()

        val metaData = try {
            val packageInfo = KurogoApplication.appContext.packageManager.getApplicationInfo(KurogoApplication.appContext.packageName, PackageManager.GET_META_DATA)
            packageInfo.metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

        // A missing key yields null, which the check below treats the same as false.
        val enableCookieClearance = if (metaData?.containsKey("IsEnabledAggressiveSessionCookieClearance") == true) {

            //-- Get String or Boolean with more forgiving conversion than getBoolean
            // A String value is trimmed and parsed with toBoolean, so " TRUE " enables clearance
            // and any other text disables it. getString gives null for a non-String value, which
            // falls back to getBoolean.
            val value = metaData.getString("IsEnabledAggressiveSessionCookieClearance")
                ?.trim()
            when {
                value != null -> value.toBoolean()
                else -> metaData.getBoolean("IsEnabledAggressiveSessionCookieClearance")
            }
        }
        else {
            null
        }

        if (enableCookieClearance == true) {

            AppLog.debug("Starting AppExitCookieCleanupService")

            val activityManager = getSystemService(ActivityManager::class.java)

            // The first running process listed is taken as this app's own.
            val appProcess = activityManager
                ?.runningAppProcesses
                ?.firstOrNull()

            // Only start while the app's process is in the foreground
            val inForeground = appProcess != null &&
                appProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND

            val isAlreadyRunning = AppExitCookieCleanupService.isRunning
            if (inForeground && !isAlreadyRunning) {
                startService(Intent(this, AppExitCookieCleanupService::class.java))
            }
            // Returns here even when the service was not started, so the "Not starting" log below
            // appears only when clearance is disabled.
            return
        }

        AppLog.debug("Not starting AppExitCookieCleanupService")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        val screenViewModel = viewModel.screen()
        screenViewModel.overlay.value =
            when {
                // Regaining focus, or a view model that does not hide content, clears the overlay.
                !hasFocus && viewModel.hidesContentWhenUnfocused() -> ScreenOverlay(OverlayType.FocusLost)
                else -> null
            }
    }

}
