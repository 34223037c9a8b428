/*
 * Keeps instant-run entities as one JSON array string under a single key in InternalConfigs,
 * opened from the recorded app context on every call. Reads parse every object and sort by
 * position. Save and delete load the whole list, change it in memory, and write all of it back.
 */
package indi.shinado.piping.pipes.impl.action.text

import indi.shinado.piping.config.InternalConfigs
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * An instant run: a pipe script that runs the text typed into the console. Equal by executable.
 */
class InstantEntity(val executable: String, val title: String, val type: String) : Serializable {

    /**
     * Sort key for getInstantRun; it is not part of equality.
     */
    var position = 0

    fun save() = InstantRunFactory.save(this)

    fun delete() = InstantRunFactory.delete(this)

    override fun equals(other: Any?) = other is InstantEntity && other.executable == executable

    override fun hashCode() = executable.hashCode()
}

class InstantRunChangeEvent

/**
 * The saved instant runs, kept through the recorded application context.
 */
object InstantRunFactory {

    private const val KEY = "instant_runs"

    private fun configs() = InternalConfigs(InternalConfigs.getAppContext())

    /**
     * The saved entities by position.
     */
    fun getInstantRun(): List<InstantEntity> {
        // An absent key reads as "[]", which gives an empty list.
        val array = JSONArray(configs().getString(KEY, "[]"))
        return (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            InstantEntity(json.getString("executable"), json.getString("title"), json.getString("type"))
                .apply { position = json.getInt("position") }
        }.sortedBy { it.position }
    }

    fun save(entity: InstantEntity) {
        val list = getInstantRun().toMutableList()
        val index = list.indexOf(entity)
        // Equality is by executable, so saving a new title for a stored executable replaces that
        // entry in place, while a new executable is appended.
        if (index < 0) list.add(entity) else list[index] = entity
        store(list)
    }

    fun delete(entity: InstantEntity) = store(getInstantRun() - entity)

    private fun store(list: List<InstantEntity>) {
        val array = JSONArray()
        list.forEach {
            array.put(JSONObject().put("executable", it.executable).put("title", it.title).put("type", it.type).put("position", it.position))
        }
        configs().set(KEY, array.toString())
    }
}
