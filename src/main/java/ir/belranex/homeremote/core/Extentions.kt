/*
 * Small helpers: a length-only phone check, digit filtering, and callbacks that run on a null or
 * non-null receiver.
 */
package ir.belranex.homeremote.core

fun String.validatePhoneNumber(): Boolean = length > 5

fun String.getDigits(): String {
    var digits = ""
    this.toCharArray().forEach { if (it.isDigit()) digits += it }
    return digits
}


fun Any?.isNull(f: () -> Unit) {
    if (this == null) {
        f()
    }
}

fun Any?.isNotNull(f: () -> Unit) {
    if (this != null) {
        f()
    }
}
