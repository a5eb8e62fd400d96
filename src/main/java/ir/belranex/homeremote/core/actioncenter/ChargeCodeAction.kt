/*
 * Action whose command starts as the single character "#", before any add method changes it.
 */
package ir.belranex.homeremote.core.actioncenter

class ChargeCodeAction : Action("#", "دستگاه شارژ را دریافت کرد") {
}
