package com.ss.berris.configs.instantrun

import com.chad.library.adapter.base.MultiItemEntity
import indi.shinado.piping.pipes.impl.action.text.InstantEntity

/**
 * A row of the instant-run lists: an entity, or (type 0) the row that adds one.
 */
class InstantRunItem private constructor(private val entity: InstantEntity?, private val viewType: Int) : MultiItemEntity {

    constructor(entity: InstantEntity) : this(entity, 1)

    constructor(viewType: Int) : this(null, viewType)

    override fun itemType() = viewType

    fun getEntity(): InstantEntity = entity!!

    fun title() = entity?.title ?: ""

    fun type() = entity?.type ?: ""

    fun markSelected() = getEntity().save()

    fun detach() = getEntity().delete()

    /**
     * Setting it saves the entity with its new position.
     */
    var position: Int
        get() = getEntity().position
        set(value) {
            getEntity().position = value
            getEntity().save()
        }
}
