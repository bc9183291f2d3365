/*
 * Screen that lists promoted apps. onCreate sets up the action bar and the list, then follows
 * ZennonixCrossPromotion.promoLiveData. It shows a spinner while RUNNING, fills the list on
 * SUCCESS, and closes itself on ERROR or null.
 */
package com.zoho.zennonix.crosspromotion

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.healthgrid.medscribe.R
import promosupport.PromoItemDecoration

class ZennonixCrossPromotionActivity : AppCompatActivity() {

    /**
     * These lazies must be first read after setContentView in onCreate. A lookup before the layout
     * is set finds nothing, and lazy would cache that result.
     */
    @JvmField
    val toolbar: Lazy<Toolbar> = lazy { findViewById(R.id.toolbar) }
    @JvmField
    val progressBar: Lazy<ProgressBar> = lazy { findViewById(R.id.progress_bar) }
    @JvmField
    val recyclerView: Lazy<RecyclerView> = lazy { findViewById(R.id.recycler_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cross_promo_activity)
        val actionBar = supportActionBar
        // If the theme already provides an action bar, setSupportActionBar would throw
        // IllegalStateException. In that case the layout's toolbar is hidden instead.
        if(actionBar == null)
            setSupportActionBar(toolbar.value)
        else
            toolbar.value.visibility = View.GONE
        supportActionBar?.apply {
            title = getString(R.string.recommended_apps)
            setDisplayHomeAsUpEnabled(true)
            show()
        }
        // The spinner stays visible until a SUCCESS arrives. If the LiveData has never been set,
        // the observer is not called and the spinner stays.
        progressBar.value.visibility = View.VISIBLE
        recyclerView.value.layoutManager = LinearLayoutManager( applicationContext,RecyclerView.VERTICAL,false)
        recyclerView.value.addItemDecoration(PromoItemDecoration())
        ZennonixCrossPromotion.promoLiveData.observe(this) {
            // A null value and a null state both land in the null branch and finish the screen.
            when(it?.state) {
                CrossPromoData.DataState.RUNNING -> progressBar.value.visibility = View.VISIBLE
                CrossPromoData.DataState.SUCCESS -> {
                    progressBar.value.visibility = View.GONE
                    // Each SUCCESS replaces the adapter with a new PromoAdapter for the new data.
                    recyclerView.value.adapter = PromoAdapter(it.data,applicationContext)
                }
                CrossPromoData.DataState.ERROR -> {
                    finish()
                }
                null -> {
                    finish()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation closes the screen. Returning true for every item means no item reaches the
        // superclass handling.
        if(item.itemId == android.R.id.home)
            finish()
        return true
    }
}
