package com.ss.testing

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import billing.BillingManager
import com.ss.common.ads.StandInAds
import com.ss.terminal.A3isTerminalHome
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Launches the launcher for a test, records the events posted, and resets what tests may set:
 * the launched activities, the ad and billing stand-ins.
 */
class LauncherRule : ExternalResource() {

    private val controllers = mutableListOf<ActivityController<*>>()
    val events = mutableListOf<Any>()

    @Subscribe
    fun onEvent(event: Any) {
        events.add(event)
    }

    override fun before() {
        EventBus.getDefault().register(this)
    }

    override fun after() {
        EventBus.getDefault().unregister(this)
        controllers.forEach { it.pause().stop().destroy() }
        StandInAds.failToLoad = false
        StandInAds.failRewardVideo = false
        BillingManager.setTestPurchase(null)
        BillingManager.setTestPrice(null)
    }

    fun <T : android.app.Activity> track(controller: ActivityController<T>) = controller.also { controllers.add(it) }

    /**
     * Starts the launcher; with animate false, as a restart (no start animation, no tutorial).
     */
    fun launch(animate: Boolean = false): A3isTerminalHome {
        val controller = track(Robolectric.buildActivity(A3isTerminalHome::class.java))
        if (animate) controller.setup() else controller.setup(android.os.Bundle())
        return controller.get()
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    inline fun <reified T> posted(): List<T> = events.filterIsInstance<T>()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Lays the list out on a large screen, so that its rows have view holders.
     */
    fun lay(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1000, 4000) }

    /**
     * Taps the row at the position, as a finger would.
     */
    fun tap(list: RecyclerView, position: Int) {
        idle(200)
        val row = lay(list).findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }
}
