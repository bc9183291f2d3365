/*
 * Stand-in (README: Stand-ins): appcompat's menu builder and its callback.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package menus

import android.view.MenuItem

typealias MenuModel = androidx.appcompat.view.menu.MenuBuilder

interface MenuCallback {
    fun onMenuChanged(menu: MenuModel)
    fun onToolbarItemSelected(menu: MenuModel, item: MenuItem): Boolean
}
