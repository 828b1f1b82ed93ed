package welbemex.kurogo.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import welbemex.kurogo.R

@RunWith(RobolectricTestRunner::class)
class ModuleActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun launch(intent: Intent): ModuleActivity {
        val activity = Robolectric.buildActivity(ModuleActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun deepLinkShowsItsPageAndIsMarkedInternal() {
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("kurogo://module.app/news/home?x=1")))

        assertEquals("home", activity.findViewById<android.widget.TextView>(R.id.page_name)!!.text.toString())
        val parameters = activity.viewModel.screen().currentPage.value!!.url.parameters()
        assertEquals(listOf("internal"), parameters["_kgourl_type"])
        assertEquals(listOf("internal"), parameters["_kgourl_navigationparent"])
    }

}
