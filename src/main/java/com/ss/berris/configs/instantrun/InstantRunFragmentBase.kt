/*
 * Runs a settings screen with two lists of instant-run entries: below "unselected" are candidates,
 * below "selected" are the entries already added. onViewCreated builds the candidates from
 * subclass defaults plus any entries passed in arguments, minus those already added, and ends that
 * list with one add row. Tapping a candidate moves it into the selected list, and its delete
 * button moves it back. Tapping the add row calls the subclass dialog. Subclasses supply the data
 * and the add dialog. The selected list can be reordered by dragging, and subclasses read
 * selectedAdapter to add entries or read the final order.
 */
package com.ss.berris.configs.instantrun

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.hacker.launcher.matrix2.R
import com.ss.aris.open.pipes.pri.PRI
import com.ss.common.base.BaseFragment
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.impl.action.text.InstantEntity
import java.io.UnsupportedEncodingException

abstract class InstantRunFragmentBase : BaseFragment() {

    private var unselectedAdapter: BaseQuickAdapter<InstantRunItem, BaseViewHolder>? = null
    /**
     * Readable by subclasses so they can append entries or read the order, but assigned only in
     * setupSelectedList, so it is null until the view is created.
     */
    var selectedAdapter: BaseItemDraggableAdapter<InstantRunItem, BaseViewHolder>? = null
        private set
    /**
     * View types for ItemAdapter: TYPE_ADD marks the single add row and TYPE_OTHERS every real
     * entry.
     */
    private val TYPE_OTHERS = 1
    private val TYPE_ADD = 0
    /**
     * Assigned in onViewCreated before either adapter exists, because DragAdapter.convert reads it
     * for each bound row.
     */
    lateinit var configs: InternalConfigs

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_config_instant_run, container, false)
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        configs = InternalConfigs(context, context!!.packageName)
        val hasAdded = loadInstantRuns()
        val defaults = ArrayList<InstantEntity>()
        try {
            val defs = loadDefaults()
            // Drops defaults that are already selected, so an entry never shows in both lists.
            defs.removeAll(hasAdded)
            defaults.addAll(defs)

            val arguments = arguments
            // Entries passed by openSettings under "instantRuns" are filtered the same way; an
            // UnsupportedEncodingException from loadDefaults also skips them, since both share the
            // try block.
            if (arguments != null && arguments.containsKey("instantRuns")) {
                val instantRuns = arguments.getSerializable("instantRuns") as ArrayList<InstantEntity>
                instantRuns.removeAll(hasAdded)
                defaults.addAll(instantRuns)
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val list = defaults.toItems()
        // The add row goes last, so it stays below every candidate.
        list.add(InstantRunItem(TYPE_ADD))
        setupUnselectedList(view, list)
        setupSelectedList(view, hasAdded.toItems())
    }

    abstract fun showAddDialog()

    abstract fun loadInstantRuns(): List<InstantEntity>

    @Throws(UnsupportedEncodingException::class)
    abstract fun loadDefaults(): MutableList<InstantEntity>

    /**
     * Wraps each entity in an InstantRunItem, keeping order, in a new mutable list the adapters
     * can change.
     */
    private fun List<InstantEntity>.toItems(): MutableList<InstantRunItem> {
        return arrayListOf<InstantRunItem>().apply {
            this@toItems.forEach {
                this.add(InstantRunItem(it))
            }
        }
    }

    private fun setupUnselectedList(view: View?, arrayList: List<InstantRunItem>) {
        val list = view!!.findViewById<RecyclerView>(R.id.unselected)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        unselectedAdapter = ItemAdapter(arrayList)
        list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
            ) {
                // The position comes from the click and is looked up in the unselected adapter
                // itself; the null check covers a position with no item.
                val item = unselectedAdapter!!.getItem(position)
                if (item != null) {
                    if (item.itemType() == TYPE_ADD) {
                        showAddDialog()
                    } else {
                        // Marks the item before handing it over, then removes it from the source
                        // list so it lives in one list at a time.
                        item.markSelected()

                        selectedAdapter!!.addData(item)
                        unselectedAdapter!!.remove(position)
                    }
                }
            }
        })
        list.adapter = unselectedAdapter
    }

    private fun setupSelectedList(
            view: View,
            hasAdded: List<InstantRunItem>
    ) {
        val list = view.findViewById<RecyclerView>(R.id.selected)
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        selectedAdapter = DragAdapter(hasAdded, this)
        val helper = ItemTouchHelper(
                ItemDragCallback(selectedAdapter!!)
        )
        helper.attachToRecyclerView(list)
        // Dragging starts only from the btn_drag handle; the false flag turns off long-press
        // dragging.
        selectedAdapter!!.enableDragItem(helper, R.id.btn_drag, false)
        selectedAdapter!!.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragMoving(
                    source: RecyclerView.ViewHolder,
                    from: Int,
                    target: RecyclerView.ViewHolder,
                    to: Int
            ) {
                // Only logs the titles at the two positions; the reorder itself is done by the
                // adapter and read in onDestroyView.
                log("from: " + selectedAdapter!!.getItem(from)!!.title() + " to " + selectedAdapter!!.getItem(to)!!.title())
            }

            override fun onItemDragStart(
                    viewHolder: RecyclerView.ViewHolder,
                    pos: Int
            ) {
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            }

            override fun onItemDragging(
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    pos: Boolean
            ) {
            }
        })
        list.adapter = selectedAdapter
    }

    /**
     * Nested rather than inner, so it reaches configs, createMoreMenu and unselectedAdapter
     * through the fragment passed in.
     */
    class DragAdapter(
            list: List<InstantRunItem>,
            private val fragment: InstantRunFragmentBase
    ) :
            BaseItemDraggableAdapter<InstantRunItem, BaseViewHolder>(
                    R.layout.item_config_instant_run,
                    list
            ) {
        override fun convert(
                helper: BaseViewHolder,
                item: InstantRunItem
        ) {
            helper.setText(R.id.title, item.title())
            helper.setText(R.id.type, item.type())


            // the more button is only shown when a default is stored for the pipe's host
            val pri = PRI.parse(item.getEntity().executable)
            // With no parsable PRI the host is empty and the key is just "asDefault$"; with host
            // "example.com" the key is "asDefault$example.com".
            val host = if (pri != null) Uri.parse(pri.executable).host else ""
            val key = "asDefault$" + host
            helper.setVisible(R.id.btn_more, fragment.configs.getString(key, null) != null)

            helper.setOnClickListener(R.id.btn_more) {
                fragment.createMoreMenu(key, helper.itemView).show()
            }

            helper.setVisible(R.id.btn_delete, true)
            helper.setOnClickListener(R.id.btn_delete) {
                // Detaches and removes the item here, then inserts it at index 0 of the
                // candidates, ahead of the others and still above the trailing add row.
                item.detach()
                remove(item)
                fragment.unselectedAdapter!!.addData(0, item)
            }
        }


    }

    /**
     * Builds, but does not show, a popup anchored on the row's more button.
     */
    private fun createMoreMenu(key: String, view: View): PopupMenu {
        val more = PopupMenu(context!!, view.findViewById(R.id.btn_more))
        more.menuInflater.inflate(R.menu.menu_instant_run_item, more.menu)
        more.setOnMenuItemClickListener {
            // Any menu item clears the stored default for this key and hides the button at once;
            // returning false leaves the click unconsumed.
            configs[key] = null
            view.findViewById<View>(R.id.btn_more).visibility = View.GONE
            false
        }
        return more
    }

    /**
     * Inner class so it can use the fragment's TYPE_ constants; it registers one layout per type.
     */
    inner class ItemAdapter(
            arrayList: List<InstantRunItem>
    ) : BaseMultiItemQuickAdapter<InstantRunItem, BaseViewHolder>(arrayList) {

        init {
            addItemType(TYPE_OTHERS, R.layout.item_config_instant_run)
            addItemType(TYPE_ADD, R.layout.item_config_instant_run_add)

        }

        override fun convert(
                helper: BaseViewHolder,
                item: InstantRunItem
        ) {
            // The add row needs no binding. Entry rows share the selected list's layout, so the
            // drag and delete buttons are hidden here.
            if (item.itemType() == TYPE_OTHERS) {
                helper.setVisible(R.id.btn_drag, false)
                helper.setVisible(R.id.btn_delete, false)
                helper.setText(R.id.title, item.title())
                helper.setText(R.id.type, item.type())
            }
        }

    }

}
