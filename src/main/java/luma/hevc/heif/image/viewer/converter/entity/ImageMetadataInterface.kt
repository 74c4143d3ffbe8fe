/*
 * Defines metadata shown as numbered rows. itemCount bounds the indexes that callers pass to
 * describeItem and getItemType, and each row gives a label and its text.
 */
package luma.hevc.heif.image.viewer.converter.entity

import android.content.Context

interface ImageMetadataInterface {
    val itemCount: Int
    fun describeItem(index: Int, ctx: Context): Pair<CharSequence, String>

    enum class ItemType(val value: Int) {
        SIMPLE(0), COMPOSITE(
            1
        );

        companion object {
            /**
             * Searches entries one by one, and a value that matches no entry gives null.
             */
            fun fromValue(value: Int): ItemType? {
                for (item in entries) {
                    if (item.value == value) {
                        return item
                    }
                }
                return null
            }
        }
    }

    fun getItemType(index: Int): ItemType?
}
