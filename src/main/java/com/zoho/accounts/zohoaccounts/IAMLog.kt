/*
 * Holds device details as a JSON object with an optional throwable and renders both into one
 * string.
 */
package com.zoho.accounts.zohoaccounts

import org.json.JSONObject

class IAMLog {
    var jsonObject : JSONObject? = null
    var  th : Throwable? = null
    constructor(jsonObject: JSONObject,th: Throwable){
        this.jsonObject = jsonObject
        this.th = th
    }
    constructor()

    override fun toString(): String {
        return "Device Details =$jsonObject"+"Throwable = $th"
    }
}
