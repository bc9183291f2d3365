package promosupport

import androidx.recyclerview.widget.RecyclerView

/** The recommended apps' item decoration: the plain list, nothing drawn between items. */
class PromoItemDecoration : RecyclerView.ItemDecoration()
