/*
 * Sets up process-wide state when the application starts: the static context, the URL scheme and
 * host for KgoUrlCreator, and the Koin module that supplies the view models and the binder
 * factory.
 */
package welbemex.kurogo.application

import android.app.Application
import android.content.Context

import app.webbridge.BridgeViewBinder
import app.webbridge.BridgeViewModel

import coordinator.ModuleSharedState

import kgourl.KgoUrlCreator

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

import viewbinding.BinderFactory

import viewmodel.ModuleViewModel

import welbemex.kurogo.R

class KurogoApplication : Application() {

    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        // This runs before any activity, so KgoUrlCreator.create always resolves against the
        // configured scheme and host.
        KgoUrlCreator.init(getString(R.string.url_scheme), getString(R.string.url_host))
        // Koin allows one start per process, which is why the tests call stopKoin after each case,
        // since every new application runs this again.
        startKoin {
            androidContext(this@KurogoApplication)
            modules(module {
                viewModel { ModuleViewModel(androidContext().resources) }
                viewModel { ModuleSharedState() }
                // There is one factory for the whole app, and each call of the mapped function
                // makes a new BridgeViewBinder.
                single { BinderFactory(mapOf(BridgeViewModel::class.java to { BridgeViewBinder() })) }
            })
        }
    }

}
