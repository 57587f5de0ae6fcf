/*
 * Open base class that gives subclasses a mutable selection flag, unselected by default.
 */
package com.syvobex.kinderparents.model.home

open class SelectableItem {
    var isSelected: Boolean = false
}
