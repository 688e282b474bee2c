/*
 * Room table row pairing an order id with a renew count; unlike IapEvent, the order id cannot be
 * null.
 */
package com.pelririx.android.stats.events

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class SubEvent(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "order_id") val orderId: String = "",
    @ColumnInfo(name = "renew_count") val renewCount: Int = 0
)
