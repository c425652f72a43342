/*
 * Holds one drawer entry's id, name and Int image value, defaulting to empty or zero.
 */
package com.welratec.logytrak.model

class DrawerItem(
    val drawerId: String = "",
    val drawerName: String = "",
    val drawerImage: Int = 0
)
