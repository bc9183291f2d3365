/*
 * Stand-in (README: Stand-ins): appcompat's menu builder callback.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package menus

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder

interface MenuCallback {
    fun onMenuChanged(menu: MenuBuilder)
    fun onToolbarItemSelected(menu: MenuBuilder, item: MenuItem): Boolean
}
