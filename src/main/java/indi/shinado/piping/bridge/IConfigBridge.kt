/*
 * Holds the Status enum of load, ad, reward and purchase states.
 */
package indi.shinado.piping.bridge

interface IConfigBridge {
    enum class Status {
        NONE, LOADING, LOADED, FAILED, WATCHED, REWARDED, APPLIED, PURCHASED, CAMPAIGN_DISPLAYED, AD_DISABLED, AD_NOT_DISPLAYED
    }
}
